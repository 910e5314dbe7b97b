/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no served registry has.
 * Written from the app's calls (ui/status/MonitorFragment.java); only those members and what the
 * chart needs to draw are here.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * One row of entries under the chart: a short line in each data set's colour and its label.
 * Each enum holds only the value the app sets, which is the one layout drawn.
 */
public class Legend {

    public enum LegendForm { LINE }

    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendHorizontalAlignment { LEFT }

    public enum LegendOrientation { HORIZONTAL }

    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private boolean drawInside;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** True draws the legend over the bottom of the plot area instead of below it. */
    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    /**
     * These four setters store nothing; MPAndroidChart keeps each value and lays out the legend by
     * it.
     */
    public void setForm(LegendForm form) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }
}
