package app.lanrenia.animation;

import android.animation.ValueAnimator;

import app.lanrenia.ui.PosterCarousel;

/**
 * Frame callback of the poster carousel slide. Mode 1 lays the cards out at the animator's
 * progress (0 at rest, 1 when the next card is centred).
 */
public final class CarouselUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PosterCarousel carousel;
    public final int mode;

    public CarouselUpdateListener(PosterCarousel carousel, int mode) {
        this.carousel = carousel;
        this.mode = mode;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (mode) {
            case 1:
                // The animated value must be a Float, as from a float animator running 0 to 1; any
                // other type fails this cast.
                carousel.layoutCards((Float) animation.getAnimatedValue());
                return;
            default:
                return;
        }
    }
}
