/*
 * Draws a placeholder outline scaled to its bounds: a rounded rectangle over the middle of the
 * area and a short horizontal line below it, in one stroke color whose alpha comes from setAlpha.
 */
package app.lanrenia.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class PlaceholderDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlaceholderDrawable() {
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width();
        float height = bounds.height();
        Paint p = this.paint;

        // The -7302242 value is an opaque ARGB int, applied before each draw with the alpha set
        // through setAlpha.
        int alpha = p.getAlpha();
        p.setColor(-7302242);
        // setColor also replaces the paint's alpha with the color's own, so the saved value is put
        // back; without this step, setAlpha would be lost on every draw.
        p.setAlpha(alpha);
        p.setStyle(Paint.Style.STROKE);
        // The stroke is a 24th of the width and never under 1 pixel; bounds 96 pixels wide give a
        // 4-pixel stroke and a 5.76-pixel corner radius.
        p.setStrokeWidth(Math.max(1.0f, width / 24.0f));

        float r = width * 0.06f;
        canvas.drawRoundRect(bounds.left + width * 0.19f, bounds.top + height * 0.2f,
                bounds.left + width * 0.81f, bounds.top + height * 0.7f,
                r, r, p);

        canvas.drawLine(bounds.left + width * 0.38f, bounds.top + height * 0.82f,
                bounds.left + width * 0.62f, bounds.top + height * 0.82f, p);
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(android.graphics.ColorFilter color) {
        paint.setColorFilter(color);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
