/*
 * Decorative dot for the home screen: a white radial halo with a solid core. Its view alpha rests
 * at .2 or loops between .18 and 1. setPulsing starts or stops one stored ObjectAnimator, and
 * detaching from the window stops it.
 */
package app.lanrenia.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import app.lanrenia.rebuild.HomeActivity;

public final class PulseView extends View {
    /** Pincel reutilizado para dibujar el halo y el punto. */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Animación de pulso activa, o null. */
    public ObjectAnimator pulseAnimator;

    public PulseView(HomeActivity activity) {
        super(activity);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        setAlpha(.2f);
    }

    public final void setPulsing(boolean active) {
        if (active) {
            if (pulseAnimator != null) return;
            // Animates the view's own alpha property, not the paint, so the halo and the core fade
            // together.
            pulseAnimator = ObjectAnimator.ofFloat(this, "alpha", .18f, 1f);
            pulseAnimator.setDuration(1300);
            // INFINITE with REVERSE runs .18 to 1 and back, taking 1.3 s in each direction.
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.start();
        } else {
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
                pulseAnimator = null;
            }
            // Brings back the resting alpha, because cancel leaves alpha wherever the animation
            // stopped.
            setAlpha(.2f);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops the infinite animator so it does not keep running after the view leaves the
        // window.
        setPulsing(false);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float cx = getWidth() / 2f, cy = getHeight() / 2f;
        final float r = Math.min(cx, cy);
        // r is zero before layout, and RadialGradient rejects a radius that is not positive, so
        // drawing is skipped.
        if (r <= 0) return;
        paint.setShader(new RadialGradient(cx, cy, r,
                new int[]{0x78FFFFFF, 0x28FFFFFF, 0x00FFFFFF},
                new float[]{0f, .45f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setShader(null);
        paint.setColor(0xFFFFFFFF);
        // The solid core's radius is 31% of the halo's radius.
        canvas.drawCircle(cx, cy, r * .31f, paint);
    }
}
