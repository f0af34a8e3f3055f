/*
 * A ListView that, after drawing its rows, paints a fade toward half-opaque black over one edge to
 * show that more rows can be scrolled. When the list can scroll down, the fade covers the bottom;
 * when it can only scroll up, it covers the top; when it cannot scroll, nothing is drawn. One
 * Paint is reused for every frame, with a new shader each time.
 */
package app.lanrenia.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ListView;

import app.lanrenia.rebuild.TvActivity;

public final class GradientListView extends ListView
{
    public final Paint fadePaint;

    public GradientListView(TvActivity activity)
    {
        super(activity);
        fadePaint = new Paint();
        // Keeps the overlay inside the view's outline.
        setClipToOutline(true);
    }

    @Override
    public final void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        boolean canScrollForward = canScrollVertically(1);
        boolean canScrollBack = canScrollVertically(-1);
        if (!canScrollForward && !canScrollBack)
            return;
        int h = getHeight();
        // A third of the height, capped at 110 dp; e.g. a 300 px list whose 110 dp is more than
        // 100 px gets a 100 px fade.
        float fade = Math.min((float)h / 3F, AppUtils.toDp(getContext(), 110));
        float top;
        float bottom;
        int startColor;
        int endColor;
        if (canScrollForward)
        {
            top = (float)h - fade;
        } else
        {
            top = 0.0F;
        }
        if (canScrollForward)
        {
            bottom = h;
        } else
        {
            bottom = fade;
        }
        // The gradient is transparent on the inner side and 0x80 alpha black at the faded edge.
        if (canScrollForward)
        {
            startColor = 0;
        } else
        {
            startColor = 0x80000000;
        }
        if (canScrollForward)
        {
            endColor = 0x80000000;
        } else
        {
            endColor = 0;
        }
        fadePaint.setShader(new LinearGradient(
                0.0F, top, 0.0F, bottom,
                startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0.0F, top, getWidth(), bottom, fadePaint);
    }
}
