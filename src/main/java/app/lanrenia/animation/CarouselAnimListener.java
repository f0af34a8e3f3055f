package app.lanrenia.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.lanrenia.ui.PosterCarousel;

/**
 * End of the poster carousel slide. Mode 6 makes the incoming card the centre one, rebinds the
 * posters at rest and schedules the next slide.
 */
public final class CarouselAnimListener extends AnimatorListenerAdapter {
    public final int mode;
    public final PosterCarousel carousel;

    public CarouselAnimListener(int mode, PosterCarousel carousel) {
        this.mode = mode;
        this.carousel = carousel;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        PosterCarousel pc = carousel;
        switch (mode) {
            case 6:
                // stop() clears autoPlay before cancelling the animator, and cancel also ends it,
                // so a stopped or destroyed carousel neither advances nor reschedules.
                if (!pc.autoPlay || pc.done || pc.items.isEmpty()) {
                    return;
                }
                // Wraps to the first card after the last: with 3 items, position 2 becomes 0. The
                // empty check above keeps the modulo away from a size of zero.
                pc.position = (pc.position + 1) % pc.items.size();
                // bindPosters also lays the cards out at rest (progress 0).
                pc.bindPosters();
                // Each completed slide queues the next one, which is what keeps autoplay going.
                pc.scheduleNext();
                return;
            default:
                return;
        }
    }
}
