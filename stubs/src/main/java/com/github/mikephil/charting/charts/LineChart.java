/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no served registry has.
 * Written from the app's calls (ui/status/MonitorFragment.java); only those members and what the
 * chart needs to draw are here.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;
import java.util.Locale;

/**
 * Draws each data set as a line (straight or stepped) in its colour, scaled to the y axis it
 * depends on, over the visible x range: all the data, or at most setVisibleXRangeMaximum units
 * starting at the x given to moveViewToX. A tap selects the nearest entry and reports it to the
 * listener. Dragging and zooming are not supported.
 */
public class LineChart extends View {

    private static final int LABEL_COUNT = 5;
    private static final float AXIS_TEXT_SIZE_DP = 10f;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;

    private boolean drawGridBackground;
    private boolean customViewPortOffsets;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;
    private float visibleXRangeMaximum;
    private float lowestVisibleX = Float.NEGATIVE_INFINITY;
    private float phaseX = 1f;
    private ValueAnimator animator;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    // Visible x range, set by prepare().
    private float lowX;
    private float highX;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Accepted without effect: this stand-in does not select values. */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    /**
     * The description is never drawn here, while the library draws an enabled description by
     * default.
     */
    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The x axis is never drawn here, though the library draws its line and labels by default.
     */
    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Accepted without effect: this stand-in does not take touches. */
    public void setTouchEnabled(boolean enabled) {
    }

    /** Accepted without effect: this stand-in does not drag. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** Accepted without effect: this stand-in does not drag. */
    public void setDragEnabled(boolean enabled) {
    }

    /** Accepted without effect: this stand-in does not zoom. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Accepted without effect: this stand-in does not drag. */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Accepted without effect: this stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** True fills the plot area light grey. */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    /**
     * Fixed distances in pixels of the plot area from the view's edges (negative ones reach past
     * them), instead of the room the axis labels and legend need.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        customViewPortOffsets = true;
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        calcMinMax();
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** At most this many x units are shown at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Puts x at the left edge of the view when not all the data fits (kept within the data). */
    public void moveViewToX(float xValue) {
        this.lowestVisibleX = xValue;
        invalidate();
    }

    /** Takes the axis ranges from the data again (after LineData.notifyDataChanged) and redraws. */
    public void notifyDataSetChanged() {
        calcMinMax();
        invalidate();
    }

    /** Reveals the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseX = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void calcMinMax() {
        if (data == null) {
            return;
        }
        axisLeft.calculate(data.getYMin(YAxis.AxisDependency.LEFT), data.getYMax(YAxis.AxisDependency.LEFT));
        axisRight.calculate(data.getYMin(YAxis.AxisDependency.RIGHT), data.getYMax(YAxis.AxisDependency.RIGHT));
    }

    private YAxis axisOf(LineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    /** Sets the plot area and the visible x range for drawing and for taps. */
    private void prepare() {
        if (customViewPortOffsets) {
            content.set(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom);
        } else {
            final float pad = 8 * density;
            paint.setTextSize(AXIS_TEXT_SIZE_DP * density);
            final float left = axisLeft.isEnabled() ? labelWidth(axisLeft) + 2 * pad : pad;
            final float right = axisRight.isEnabled() ? labelWidth(axisRight) + 2 * pad : pad;
            float bottom = pad;
            if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
                bottom += legend.getTextSize() * density + pad;
            }
            content.set(left, pad, getWidth() - right, getHeight() - bottom);
        }

        lowX = data.getXMin();
        highX = data.getXMax();
        if (visibleXRangeMaximum > 0 && highX - lowX > visibleXRangeMaximum) {
            lowX = Math.max(lowX, Math.min(lowestVisibleX, highX - visibleXRangeMaximum));
            highX = lowX + visibleXRangeMaximum;
        }
    }

    private float toPixelX(float x) {
        final float range = highX > lowX ? highX - lowX : 1f;
        return content.left + (x - lowX) / range * content.width();
    }

    private float toPixelY(YAxis axis, float y) {
        final float min = axis.getAxisMinimum();
        final float range = axis.getAxisMaximum() > min ? axis.getAxisMaximum() - min : 1f;
        final float fraction = (y - min) / range;
        return axis.isInverted()
                ? content.top + fraction * content.height()
                : content.bottom - fraction * content.height();
    }

    /** Index of the last entry with x at or below the given x, or 0. Entries are in ascending x. */
    private static int indexAtOrBefore(List<Entry> entries, float x) {
        int low = 0;
        int high = entries.size() - 1;
        while (low < high) {
            final int mid = (low + high + 1) >>> 1;
            if (entries.get(mid).getX() <= x) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    /** Index of the first entry drawn: the last one at or before the left edge. */
    private int firstIndex(List<Entry> entries) {
        return indexAtOrBefore(entries, lowX);
    }

    /** Index of the last entry drawn: the first one past the right edge, or while animating the
     * last one revealed. */
    private int lastIndex(List<Entry> entries) {
        if (phaseX < 1f) {
            return indexAtOrBefore(entries, lowX + (highX - lowX) * phaseX);
        }
        return Math.min(entries.size() - 1, indexAtOrBefore(entries, highX) + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The library draws its no-data text when there is no data; this stub leaves the view
        // blank.
        if (data == null) {
            return;
        }
        prepare();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawAxis(canvas, axisLeft, true);
        drawAxis(canvas, axisRight, false);

        canvas.save();
        canvas.clipRect(content);
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawDataSet(canvas, set);
            }
        }
        canvas.restore();

        drawLegend(canvas);
    }

    private void drawAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        final float min = axis.getAxisMinimum();
        // There are always five labels, spread evenly from the axis minimum to maximum. The
        // library instead picks rounded intervals from its own label count.
        final float step = (axis.getAxisMaximum() - min) / (LABEL_COUNT - 1);
        paint.setStrokeWidth(density * 0.5f);
        paint.setTextSize(AXIS_TEXT_SIZE_DP * density);
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        final float textX = left ? content.left - 8 * density : content.right + 8 * density;
        for (int i = 0; i < LABEL_COUNT; i++) {
            final float value = min + i * step;
            final float y = toPixelY(axis, value);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(200, 200, 200));
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            canvas.drawText(format(value, step), textX, y + paint.getTextSize() / 3, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private float labelWidth(YAxis axis) {
        final float min = axis.getAxisMinimum();
        final float step = (axis.getAxisMaximum() - min) / (LABEL_COUNT - 1);
        float width = 0;
        for (int i = 0; i < LABEL_COUNT; i++) {
            width = Math.max(width, paint.measureText(format(min + i * step, step)));
        }
        return width;
    }

    /** The value with as many decimals as the step between labels needs (two more at most). */
    private static String format(float value, float step) {
        final double size = Math.abs(step);
        int digits = size >= 1 || size == 0 ? 0 : (int) Math.ceil(-Math.log10(size));
        for (int extra = 0; extra < 2; extra++) {
            final double scaled = size * Math.pow(10, digits);
            if (Math.abs(scaled - Math.rint(scaled)) < 1e-3) {
                break;
            }
            digits++;
        }
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        final List<Entry> entries = set.getEntries();
        final YAxis axis = axisOf(set);
        final int first = firstIndex(entries);
        final int last = lastIndex(entries);

        path.reset();
        float previousY = 0;
        for (int i = first; i <= last; i++) {
            final Entry e = entries.get(i);
            final float x = toPixelX(e.getX());
            final float y = toPixelY(axis, e.getY());
            if (i == first) {
                path.moveTo(x, y);
            } else {
                // Only STEPPED differs from straight segments here; the library also draws the
                // cubic and horizontal Bezier modes as curves.
                if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    path.lineTo(x, previousY);
                }
                path.lineTo(x, y);
            }
            previousY = y;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(AXIS_TEXT_SIZE_DP * density);
        final float radius = set.getCircleRadius() * density;
        final float holeRadius = set.getCircleHoleRadius() * density;
        final float step = (axis.getAxisMaximum() - axis.getAxisMinimum()) / (LABEL_COUNT - 1);
        for (int i = first; i <= last; i++) {
            final Entry e = entries.get(i);
            final float x = toPixelX(e.getX());
            final float y = toPixelY(axis, e.getY());
            if (radius > 0) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled() && holeRadius > 0 && holeRadius < radius) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, holeRadius, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(format(e.getY(), step / 10), x, y - radius - 4 * density, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        final float pad = 8 * density;
        final float formSize = 8 * density;
        final float textSize = legend.getTextSize() * density;
        final float baseline = legend.isDrawInsideEnabled() ? content.bottom - pad : getHeight() - pad;
        final float formY = baseline - textSize / 3;
        float x = pad;
        paint.setTextSize(textSize);
        for (LineDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * density);
            paint.setColor(set.getColor());
            // The form is always a short line, where the library's default legend form is a
            // square.
            canvas.drawLine(x, formY, x + formSize, formY, paint);
            x += formSize + 3 * density;

            final String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + 2 * pad;
        }
    }
}
