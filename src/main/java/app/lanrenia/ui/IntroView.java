/*
 * Custom view that paints each frame of the intro from IntroActivity.progress. Every stage maps
 * that one value onto its own time window through IntroActivity.normalize. Over a dark fill it
 * draws a pulsing red radial glow, then the logo growing and being revealed from the left, then a
 * light spot moving across the logo. After that come a line widening from the center, the tagline
 * and an optional status text. The out factor fades the glow, logo, line and tagline near the end
 * of progress.
 */
package app.lanrenia.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.lanrenia.rebuild.IntroActivity;
import app.lanrenia.rebuild.R;

public final class IntroView extends View {
    /** Actividad propietaria que utiliza este componente visual. */
    public final IntroActivity activity;
    /** Pincel compartido para fondo, logo, línea y textos. */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** Logo de la intro. */
    public final Drawable icon;

    public IntroView(IntroActivity activity) {
        super(activity); this.activity = activity;
        // mutate() gives this drawable its own state, so the setAlpha call below does not change
        // other uses of the logo resource.
        icon = activity.getDrawable(R.drawable.logo).mutate();
        setContentDescription("Bienvenido a LanreNia");
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float width = getWidth(), height = getHeight();
        final float centerX = width / 2f, centerY = height * .46f;
        final IntroActivity a = activity; final float t = a.progress;
        /* Fondo oscuro */
        canvas.drawColor(0xFF07070A);
        // scene drives the logo's entry over progress .04 to .30. out is one minus the value for
        // .86 to 1 and scales the alpha of the faded elements.
        float scene = IntroActivity.normalize(t, .04f, .30f), out = 1f - IntroActivity.normalize(t, .86f, 1f);
        // A sine over half a period rises to 1 mid-window and falls back to 0, so the glow swells
        // and fades, with an alpha of at most 75.
        float pulse = (float) Math.sin(IntroActivity.normalize(t, .06f, .80f) * Math.PI);
        paint.setShader(new RadialGradient(centerX, centerY, Math.max(width, height) * .52f, new int[]{Color.argb((int)(pulse * 75 * out),150,9,43), 0x00100010}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint); paint.setShader(null);
        float size = Math.min(width * .42f, height * .65f);
        // Cubic ease-out, so size goes from 91% to 100% of its base. For example, scene .5 gives
        // eased .875 and a scale of .91 + .09 × .875 ≈ .989.
        float eased = 1f - (float) Math.pow(1f - scene, 3.0); size *= .91f + .09f * eased;
        int left = (int)(centerX - size / 2f), top = (int)(centerY - size / 2f), right = (int)(left + size), bottom = (int)(top + size);
        icon.setBounds(left, top, right, bottom); icon.setAlpha((int)(scene * 255 * out));
        // The clip's right edge grows over progress .04 to .29, which wipes the logo in from the
        // left. save and restore keep the clip away from the later drawing.
        canvas.save(); canvas.clipRect(left, top, left + size * IntroActivity.normalize(t, .04f, .29f), top + size); icon.draw(canvas); canvas.restore();
        float light = IntroActivity.normalize(t, .25f, .48f);
        // The spot is drawn only while its window is strictly in progress. It moves inside the
        // logo box from (.648, .202) to (.421, .641) of its size.
        if (light > 0f && light < 1f) {
            float lx = left + size * (.648f - .227f * light), ly = top + size * (.202f + .439f * light), radius = size * .10f;
            paint.setShader(new RadialGradient(lx, ly, radius, new int[]{0x99FF6376, 0x33EC1235, 0x00EC1235}, null, Shader.TileMode.CLAMP));
            canvas.drawCircle(lx, ly, radius, paint); paint.setShader(null);
        }
        float line = IntroActivity.normalize(t, .38f, .58f);
        float halfLine = size * .38f;
        // Transparent at both ends, with a red center whose alpha fades with out.
        paint.setShader(new LinearGradient(centerX - halfLine, 0, centerX + halfLine, 0, new int[]{0x00D71034, Color.argb((int)(160 * out), 239, 35, 69), 0x00D71034}, null, Shader.TileMode.CLAMP));
        // lineY sits size × .38 below the logo center, and the drawn half-length grows from 0 to
        // halfLine as line rises.
        paint.setStrokeWidth(CatalogUtils.toDp(a, 1)); float lineY = centerY + halfLine;
        canvas.drawLine(centerX - halfLine * line, lineY, centerX + halfLine * line, lineY, paint); paint.setShader(null);
        paint.setTypeface(CatalogUtils.loadTypeface(a)); paint.setTextAlign(Paint.Align.CENTER);
        /* Lema y estado bajo la línea */
        paint.setTextSize(CatalogUtils.toDp(a, 12)); paint.setColor(Color.argb((int)(IntroActivity.normalize(t, .46f, .64f) * 190 * out), 224, 211, 218));
        canvas.drawText("TU ENTRETENIMIENTO A TU MANERA", centerX, lineY + CatalogUtils.toDp(a, 30), paint);
        // The status text is drawn 60 dp below the line only when it is not empty, and it is fully
        // opaque, so it ignores out.
        if (!a.statusText.isEmpty()) {
            paint.setTextSize(CatalogUtils.toDp(a, 13)); paint.setColor(0xFFDDD6DA);
            canvas.drawText(a.statusText, centerX, lineY + CatalogUtils.toDp(a, 60), paint);
        }
    }
}
