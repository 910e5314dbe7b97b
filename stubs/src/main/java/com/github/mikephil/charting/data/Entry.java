/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no served registry has.
 * Written from the app's calls (ui/status/MonitorFragment.java); only those members and what the
 * chart needs to draw are here.
 */
package com.github.mikephil.charting.data;

/**
 * One point of a data set.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
