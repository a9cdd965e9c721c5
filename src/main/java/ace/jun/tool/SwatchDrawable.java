/*
 * Draws a filled, anti-aliased circle in the colour passed to the constructor. draw sizes the
 * circle from the current bounds on each call, and alpha and colour filter go straight to the
 * single paint.
 */
package ace.jun.tool;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A round swatch of one colour, centred in its bounds with a small margin so neighbouring
 * swatches stay apart.
 */
public class SwatchDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwatchDrawable(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is 45% of the shorter side, so the circle spans 90% of it: in 100 by 60
        // bounds the radius is 27, leaving 3 px above and below.
        float radius = Math.min(bounds.width(), bounds.height()) * 0.45f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
