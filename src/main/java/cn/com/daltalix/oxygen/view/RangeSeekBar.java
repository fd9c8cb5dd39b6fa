/*
 * A custom view that draws a track with two thumbs. It maps values linearly to pixels between the
 * absolute bounds, inset by padding so the thumbs never overflow the edges. Changes go through
 * changeMinValue and changeMaxValue, which clamp each thumb so it cannot pass the other, convert
 * back to the bounds' number type and redraw. Setters notify the listener at once on a change. A
 * drag notifies once on release, and only if some step changed a value.
 */
package cn.com.daltalix.oxygen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider with two thumbs that select a range between an absolute minimum and maximum. Values are
 * reported as the number type of the bounds (Integer bounds give Integer values, rounded).
 */
public class RangeSeekBar<T extends Number> extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    /**
     * The bounds are kept as doubles for the arithmetic; toType converts results back to T.
     */
    private final double absoluteMin;
    private final double absoluteMax;
    /**
     * With bounds given in order, absolute min ≤ selected min ≤ selected max ≤ absolute max always
     * holds, because only the change methods assign these fields.
     */
    private T selectedMinValue;
    private T selectedMaxValue;
    /**
     * The radius is 12dp and the padding adds 4dp: at density 2 the radius is 24px and the padding
     * 32px.
     */
    private final float thumbRadius;
    private final float padding;
    private boolean minThumbPressed;
    private boolean maxThumbPressed;
    /**
     * Set when any step of the current drag changed a value, and reset on each ACTION_DOWN.
     */
    private boolean draggedValueChanged;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        absoluteMin = absoluteMinValue.doubleValue();
        absoluteMax = absoluteMaxValue.doubleValue();
        selectedMinValue = absoluteMinValue;
        selectedMaxValue = absoluteMaxValue;
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        padding = thumbRadius + 4 * density;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Clamped to the absolute minimum and the selected maximum; the listener hears of it only
     * when the value changes.
     */
    public void setSelectedMinValue(T value) {
        if (changeMinValue(value.doubleValue())) {
            notifyListener();
        }
    }

    /**
     * Clamped to the selected minimum and the absolute maximum; the listener hears of it only
     * when the value changes.
     */
    public void setSelectedMaxValue(T value) {
        if (changeMaxValue(value.doubleValue())) {
            notifyListener();
        }
    }

    private boolean changeMinValue(double value) {
        // Example with Integer bounds 0 to 100 and selected max 60: a value of 72.4 clamps to 60,
        // so the min thumb stops at the max. A value of 10.6 rounds to 11.
        T newValue = toType(Math.max(absoluteMin, Math.min(value, selectedMaxValue.doubleValue())));
        // Equal boxed values mean no change, so no redraw and no notification.
        if (newValue.equals(selectedMinValue)) {
            return false;
        }
        selectedMinValue = newValue;
        invalidate();
        return true;
    }

    private boolean changeMaxValue(double value) {
        // Mirrors changeMinValue: the value is clamped up to the selected minimum, then down to
        // the absolute maximum, then converted.
        T newValue = toType(Math.min(absoluteMax, Math.max(value, selectedMinValue.doubleValue())));
        if (newValue.equals(selectedMaxValue)) {
            return false;
        }
        selectedMaxValue = newValue;
        invalidate();
        return true;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeValuesChanged(this, selectedMinValue, selectedMaxValue);
        }
    }

    @SuppressWarnings("unchecked")
    private T toType(double value) {
        // The type is chosen from the runtime class of the absolute minimum. Math.round rounds
        // halves up, so 10.5 becomes 11.
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float valueToScreen(double value) {
        double range = absoluteMax - absoluteMin;
        // Equal bounds give a zero range, which maps every value to the left padding instead of
        // dividing by zero.
        double normalized = range == 0 ? 0 : (value - absoluteMin) / range;
        // Example: width 300, padding 32, bounds 0 to 100 and value 25 give 32 + 0.25 × 236 = 91.
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    private double screenToValue(float x) {
        float width = getWidth() - 2 * padding;
        // Touches past either end clamp to 0 or 1, pinning the thumb to a bound. A track width of
        // 0 or less, as before layout, maps to the minimum. Example: x = 91 gives (91 − 32) / 236
        // = 0.25, so the value is 25.
        double normalized = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - padding) / width));
        return absoluteMin + normalized * (absoluteMax - absoluteMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width falls back to 200dp; AT_MOST and EXACTLY both take the given size.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(widthMeasureSpec);
        // The default height of 2 × padding fits a thumb and its margin; only an EXACTLY spec
        // replaces it.
        int height = (int) (2 * padding);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // The track is a third of the thumb radius thick.
        float lineHeight = thumbRadius / 3;
        float minX = valueToScreen(selectedMinValue.doubleValue());
        float maxX = valueToScreen(selectedMaxValue.doubleValue());

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        // The whole track is drawn between the paddings, and the selected part is drawn over it
        // between the thumbs.
        canvas.drawRect(padding, centerY - lineHeight / 2, getWidth() - padding, centerY + lineHeight / 2, paint);
        paint.setColor(Color.parseColor("#43bfb9"));
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        // The thumbs come last so they sit on top of the track.
        drawThumb(canvas, minX, centerY, minThumbPressed);
        drawThumb(canvas, maxX, centerY, maxThumbPressed);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? Color.parseColor("#2e8f8a") : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius, paint);
        // The outline is drawn after the fill, with a stroke one fifth of the radius.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thumbRadius / 5);
        paint.setColor(Color.parseColor("#43bfb9"));
        canvas.drawCircle(x, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes no touches, so they reach the parent.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer to the touch is taken. When both sit on one spot, the one that
                // has room to move is: the minimum in the right half, the maximum in the left.
                float minX = valueToScreen(selectedMinValue.doubleValue());
                float minDistance = Math.abs(x - minX);
                float maxDistance = Math.abs(x - valueToScreen(selectedMaxValue.doubleValue()));
                // Example with width 300 and both thumbs at 100: minX is 268, which is past 150,
                // so the min thumb is taken and can move left. With both thumbs at 0 the max thumb
                // is taken.
                if (minDistance < maxDistance
                        || (minDistance == maxDistance && minX > getWidth() / 2f)) {
                    minThumbPressed = true;
                } else {
                    maxThumbPressed = true;
                }
                setPressed(true);
                draggedValueChanged = false;
                if (getParent() != null) {
                    // This stops a scrolling parent from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb also jumps to the touch point on press.
                trackTouch(x);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied before the flags are cleared, because trackTouch
                // moves only a pressed thumb.
                trackTouch(x);
                minThumbPressed = false;
                maxThumbPressed = false;
                setPressed(false);
                invalidate();
                // At most one notification per gesture, and only when a value changed.
                if (draggedValueChanged) {
                    notifyListener();
                }
                break;
        }
        // Every action returns true while the bar is enabled, so the view keeps receiving the rest
        // of the gesture.
        return true;
    }

    /**
     * Moves the pressed thumb; the listener hears of a drag once, on release.
     */
    private void trackTouch(float x) {
        if (minThumbPressed) {
            // The |= keeps the flag set once any step changed a value, so dragging from 20 to 30
            // and back to 20 still notifies on release.
            draggedValueChanged |= changeMinValue(screenToValue(x));
        } else if (maxThumbPressed) {
            draggedValueChanged |= changeMaxValue(screenToValue(x));
        }
        invalidate();
    }

    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * bar is the view that sent the change; minValue and maxValue are the new selection.
         */
        void onRangeValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
