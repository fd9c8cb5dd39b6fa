/*
 * Draws the image normally into an offscreen layer, then masks that layer with a circle so only
 * the pixels inside the circle remain. A 100×60 view gives a circle of radius 30 centred at (50,
 * 30).
 */
package cn.com.daltalix.oxygen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the already drawn pixels only where the circle is opaque and clears the
        // rest; anti-aliasing softens the edge.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A view with zero width or height has nothing to draw, so the layer is skipped.
        if (width == 0 || height == 0) {
            return;
        }
        // The separate layer limits the mask to this view's pixels; without it the mask would also
        // clear whatever is already drawn on the canvas below.
        int layer = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        // Keeps only the pixels under the circle.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, maskPaint);
        // Restoring composites the masked layer back onto the canvas.
        canvas.restoreToCount(layer);
    }
}
