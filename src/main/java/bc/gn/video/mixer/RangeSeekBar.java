/*
 * Draws a two-thumb range bar and turns touches into a selected range. Thumb positions are kept as
 * fractions from 0 to 1. toScreen and toNormalized convert between those fractions and pixel x,
 * leaving one thumb radius of margin at each end, and valueOf maps a fraction back onto the
 * absolute range in the type of the minimum. A touch-down picks a thumb, then each move or release
 * goes through drag, which clamps against the other thumb, redraws and reports the new range.
 */
package bc.gn.video.mixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that a user drags between an absolute minimum and maximum. While a thumb
 * is dragged, the listener gets the selected (min, max); the lower thumb never passes the upper
 * one.
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * Which thumb the current touch is dragging. NONE means no drag is in progress, and move or up
     * events are then not consumed.
     */
    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;
    private final T absoluteMin;
    /**
     * The bounds are kept as doubles so fraction arithmetic works for any Number type; absoluteMin
     * is kept only to choose the result type.
     */
    private final double min;
    private final double max;
    /** Thumb positions as fractions of the bar, 0 at the left end and 1 at the right. */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private int pressedThumb = NONE;
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekBarChangeListener<T> listener;

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.min = absoluteMin.doubleValue();
        this.max = absoluteMax.doubleValue();
        // The radius is 12 density-independent pixels, for example 24 px at density 2. It also
        // sets the end margins and the bar's height.
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        // This is a linear map: with min 0 and max 10000, a fraction of 0.25 gives 2500. Integer
        // and Long minimums round to the nearest whole value, and any other Number type comes back
        // as a Double.
        double value = min + normalized * (max - min);
        if (absoluteMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMin instanceof Long) return (T) Long.valueOf(Math.round(value));
        return (T) Double.valueOf(value);
    }

    private float toScreen(double normalized) {
        // With width 500 and radius 12 the usable span is 476, so fraction 0 sits at x 12 and
        // fraction 1 at x 488.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        double usable = getWidth() - 2 * thumbRadius;
        // A view that is not laid out yet, or is narrower than two radii, maps every x to 0
        // instead of dividing by zero or by a negative span.
        if (usable <= 0) return 0d;
        // Touches past either end clamp to 0 or 1, so a thumb never leaves the bar.
        return Math.min(1d, Math.max(0d, (x - thumbRadius) / usable));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit from the parent the bar asks for twenty radii. Its height is always
        // three radii, which leaves half a radius above and below a thumb.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (20 * thumbRadius) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (3 * thumbRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float left = toScreen(normalizedMin);
        float right = toScreen(normalizedMax);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        // The full track is drawn in gray first, so the blue selected segment drawn next lies on
        // top of it.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0, 128, 255));
        canvas.drawLine(left, y, right, y, paint);
        // The thumb being dragged is drawn darker than the one at rest.
        paint.setColor(pressedThumb == MIN_THUMB ? Color.rgb(27, 94, 32) : Color.rgb(102, 187, 106));
        canvas.drawCircle(left, y, thumbRadius, paint);
        paint.setColor(pressedThumb == MAX_THUMB ? Color.rgb(183, 28, 28) : Color.rgb(239, 83, 80));
        canvas.drawCircle(right, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; where both sit together, a touch left of them moves
                // the lower one.
                float toMin = Math.abs(x - toScreen(normalizedMin));
                float toMax = Math.abs(x - toScreen(normalizedMax));
                // Otherwise the upper thumb is taken, so with both thumbs stacked, a touch at them
                // or to their right drags the upper one.
                pressedThumb = toMin < toMax || (toMin == toMax && x < toScreen(normalizedMin))
                        ? MIN_THUMB : MAX_THUMB;
                // Once a thumb is grabbed, this stops a scrolling parent from taking over the
                // gesture.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // The thumb jumps to the touch point at once, and the listener is told on
                // touch-down as well.
                drag(x);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Move or up events after a cancel, or without a preceding down, are left
                // unconsumed.
                if (pressedThumb == NONE) return false;
                drag(x);
                // Up still applies its final x before the drag ends, so the last position is the
                // one reported.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) pressedThumb = NONE;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NONE;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void drag(float x) {
        double value = toNormalized(x);
        if (pressedThumb == MIN_THUMB) {
            // Clamping against the other thumb keeps normalizedMin at or below normalizedMax. For
            // example, with the upper thumb at 0.6, dragging the lower one to 0.8 leaves both at
            // 0.6.
            normalizedMin = Math.min(value, normalizedMax);
        } else {
            normalizedMax = Math.max(value, normalizedMin);
        }
        // The bar redraws and reports on every drag step, even when clamping left the position
        // unchanged.
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, valueOf(normalizedMin), valueOf(normalizedMax));
        }
    }
}
