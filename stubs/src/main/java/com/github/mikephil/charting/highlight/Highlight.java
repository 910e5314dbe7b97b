/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no served registry has.
 * Written from the app's calls (ui/status/MonitorFragment.java); only those members and what the
 * chart needs to draw are here.
 */
package com.github.mikephil.charting.highlight;

/**
 * Passed to OnChartValueSelectedListener with the selected entry; the app reads nothing from it.
 */
public class Highlight {
}
