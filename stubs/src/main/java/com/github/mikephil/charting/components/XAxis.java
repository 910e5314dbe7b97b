/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no served registry has.
 * Written from the app's calls (ui/status/MonitorFragment.java); only those members and what the
 * chart needs to draw are here.
 */
package com.github.mikephil.charting.components;

/**
 * The x axis. The app turns it off on every chart, so this stand-in draws no x-axis labels and
 * has nothing to switch.
 */
public class XAxis {

    /**
     * Ignored here; MPAndroidChart stores it.
     */
    public void setEnabled(boolean enabled) {
    }
}
