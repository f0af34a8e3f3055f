/*
 * Draws one of five outline icons on a 24 by 24 grid scaled to the drawable's bounds, picked by
 * iconType: 0 to 3 each have their own shape and any other value draws a circle with a line and a
 * dot. Every stroke uses one antialiased paint whose alpha and color filter come from setAlpha and
 * setColorFilter, each of which asks for a redraw.
 */
package app.lanrenia.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class IconDrawable extends Drawable  {
    public final int iconType;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconDrawable(int iconType) {
        this.iconType = iconType;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect b = getBounds();
        // Saving lets restoreToCount undo the translate and scale at the end, leaving the caller's
        // canvas as it was.
        int save = canvas.save();
        canvas.translate(b.left, b.top);
        // Grid units become pixels here: with 48 by 48 bounds each unit is 2 px, so the 1.6 stroke
        // draws 3.2 px wide.
        canvas.scale(b.width() / 24.0f, b.height() / 24.0f);
        Paint p = this.paint;
        // setColor makes the paint opaque, so the alpha set through setAlpha is put back.
        int alpha = p.getAlpha();
        p.setColor(-3425597);
        p.setAlpha(alpha);
        p.setStrokeWidth(1.6f);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        int t = this.iconType;
        if (t == 0) {
            canvas.drawRoundRect(2.0f, 5.0f, 22.0f, 19.0f, 3.0f, 3.0f, p);
            canvas.drawLine(8.0f, 22.0f, 16.0f, 22.0f, p);
            canvas.drawLine(8.0f, 2.0f, 12.0f, 5.0f, p);
            canvas.drawLine(16.0f, 2.0f, 12.0f, 5.0f, p);
        } else if (t == 1) {
            canvas.drawRoundRect(3.0f, 2.0f, 21.0f, 22.0f, 2.0f, 2.0f, p);
            canvas.drawLine(7.0f, 2.0f, 7.0f, 22.0f, p);
            canvas.drawLine(17.0f, 2.0f, 17.0f, 22.0f, p);
            // Marks go at y = 6, 11, 16 and 21 on both side strips; y = 26 fails the bound.
            for (int y = 6; y < 22; y += 5) {
                canvas.drawLine(3.0f, y, 7.0f, y, p);
                canvas.drawLine(17.0f, y, 21.0f, y, p);
            }
        } else if (t == 2) {
            canvas.drawRoundRect(2.0f, 7.0f, 20.0f, 22.0f, 2.0f, 2.0f, p);
            canvas.drawLine(6.0f, 3.0f, 22.0f, 3.0f, p);
            canvas.drawLine(22.0f, 3.0f, 22.0f, 18.0f, p);
            Path arrow = new Path();
            arrow.moveTo(9.0f, 11.0f);
            arrow.lineTo(14.0f, 14.5f);
            arrow.lineTo(9.0f, 18.0f);
            // Closing the path adds the edge back to the start, completing the triangle outline.
            arrow.close();
            canvas.drawPath(arrow, p);
        } else if (t == 3) {
            canvas.drawCircle(12.0f, 7.0f, 4.0f, p);
            // Sweeping 180° from 180° draws only the top half of the oval, whose centre is at y
            // 20.5, so the curve stays between y 13 and 20.5 inside the grid.
            canvas.drawArc(4.0f, 13.0f, 20.0f, 28.0f, 180.0f, 180.0f, false, p);
        } else {
            canvas.drawCircle(12.0f, 12.0f, 10.0f, p);
            canvas.drawLine(12.0f, 11.0f, 12.0f, 17.0f, p);
            // The round stroke cap makes the point a dot as wide as the stroke.
            canvas.drawPoint(12.0f, 7.0f, p);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public final int getOpacity() {
        // The icon has transparent areas.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter filter) {
        this.paint.setColorFilter(filter);
        invalidateSelf();
    }
}
