/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no served registry has.
 * Written from the app's calls (ui/status/MonitorFragment.java); only those members and what the
 * chart needs to draw are here.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A y axis. Its range is the one set with setAxisMinimum/setAxisMaximum, or else comes from the
 * data of the sets that depend on it, widened by spaceBottom/spaceTop percent of the data range.
 * When enabled it draws value labels and, unless turned off, grid lines.
 */
public class YAxis {

    public enum AxisDependency { LEFT, RIGHT }

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private boolean customAxisMin;
    private boolean customAxisMax;
    private float axisMinimum;
    private float axisMaximum;
    private boolean drawGridLines = true;
    private float spaceBottom = 10f;
    private float spaceTop = 10f;
    private boolean inverted;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Percent of the data range added below the data minimum when the minimum is not set. */
    public void setSpaceBottom(float percent) {
        this.spaceBottom = percent;
    }

    /** Percent of the data range added above the data maximum when the maximum is not set. */
    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    /** True puts the minimum at the top. */
    public void setInverted(boolean enabled) {
        this.inverted = enabled;
    }

    public boolean isInverted() {
        return inverted;
    }

    /** Accepted without effect: the labels here are always five evenly spaced values. */
    public void setGranularityEnabled(boolean enabled) {
    }

    /** Accepted without effect: the labels here always sit at their values. */
    public void setCenterAxisLabels(boolean enabled) {
    }

    /**
     * Sets the range from the data of the sets depending on this axis; a set minimum or maximum
     * is kept.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = customAxisMax ? axisMaximum : dataMax;
        if (Math.abs(max - min) == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        final float range = Math.abs(max - min);
        axisMinimum = customAxisMin ? axisMinimum : min - range / 100f * spaceBottom;
        axisMaximum = customAxisMax ? axisMaximum : max + range / 100f * spaceTop;
    }
}
