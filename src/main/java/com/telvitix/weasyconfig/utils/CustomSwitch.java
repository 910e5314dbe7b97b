/*
 * Draws a two-state switch and flips it on tap. performClick changes the checked field, redraws
 * and tells the listener, while setChecked changes the same field and redraws without telling
 * anyone. onDraw reads checked and isEnabled on every frame, so the track colour, thumb position
 * and greyed look always follow those two values. onMeasure asks for 48 by 28 dp plus padding, and
 * the parent's measure spec can override that size.
 */
package com.telvitix.weasyconfig.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A user tap toggles it and reports
 * the new state to the listener; setChecked only shows a state and reports nothing, so a value
 * read from the device is not written back. A disabled switch is greyed and ignores taps.
 */
public class CustomSwitch extends View {

    private static final int TRACK_ON = Color.rgb(0x43, 0xA0, 0x47);
    private static final int TRACK_OFF = Color.rgb(0x9E, 0x9E, 0x9E);
    private static final int TRACK_DISABLED = Color.rgb(0xE0, 0xE0, 0xE0);
    private static final int THUMB = Color.WHITE;
    private static final int THUMB_DISABLED = Color.rgb(0xBD, 0xBD, 0xBD);

    /**
     * One Paint and one RectF are reused on every frame, so onDraw allocates nothing; the paint
     * colour is set again before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without clickable, a touch is not turned into a click, and performClick would never run
        // from a tap.
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setDisabled(boolean disabled) {
        // This inverts into View's own enabled flag, which both performClick and onDraw read, so
        // one call greys the switch and blocks taps.
        setEnabled(!disabled);
    }

    @Override
    public boolean performClick() {
        // When disabled, the state is not flipped and the listener is not called, but
        // super.performClick still runs any OnClickListener set on the view.
        if (isEnabled()) {
            checked = !checked;
            invalidate();
            if (listener != null) {
                // The listener receives the state after the flip, and the redraw has already been
                // requested.
                listener.onCheckedChanged(checked);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, at density 2 with no padding and an UNSPECIFIED spec, this asks for 96 by
        // 56 px; an EXACTLY spec of 200 px wide gives 200.
        final float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(
                resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float left = getPaddingLeft();
        final float top = getPaddingTop();
        final float width = getWidth() - left - getPaddingRight();
        final float height = getHeight() - top - getPaddingBottom();
        // If padding leaves no room, nothing is drawn, which avoids a zero or negative radius.
        if (width <= 0 || height <= 0) {
            return;
        }
        final boolean enabled = isEnabled();
        // A radius of half the content height makes both ends of the track full semicircles.
        final float radius = height / 2;

        track.set(left, top, left + width, top + height);
        // Disabled overrides checked for the track colour, but the thumb below still sits on the
        // side that matches checked.
        paint.setColor(!enabled ? TRACK_DISABLED : checked ? TRACK_ON : TRACK_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);

        final float thumbRadius = radius * 0.8f;
        // The thumb centre is one radius in from the chosen end, so it is concentric with that end
        // cap. For example, height 56 gives radius 28 and thumb radius 22.4, leaving a 5.6 px ring
        // of track around the thumb.
        final float cx = checked ? left + width - radius : left + radius;
        paint.setColor(enabled ? THUMB : THUMB_DISABLED);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }
}
