package app.lanrenia.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.lanrenia.ui.BitmapLoader;
import app.lanrenia.ui.PosterCache;

import java.lang.ref.WeakReference;

/**
 * UI-thread end of an image load, selected by mode. 1 sets a channel logo decoded by
 * {@link BitmapLoader}; 2 swaps a catalogue card to its larger TMDB poster through
 * {@link PosterCache}. Both drop the result when the view was rebound to another URL meanwhile.
 */
public final class ImageUpdateTask implements Runnable {
    public final int mode;
    /** BitmapLoader for mode 1, PosterCache for mode 2. */
    public final Object loader;
    public final Activity activity;
    /** Mode 1: the URL that was decoded. Mode 2: the URL the card was bound to. */
    public final String url;
    /** Mode 1: a WeakReference to the ImageView. Mode 2: the poster ImageView. */
    public final Object target;
    /** Mode 1: the decoded Bitmap. Mode 2: the larger poster URL. */
    public final Object value;

    public ImageUpdateTask(BitmapLoader loader, WeakReference<ImageView> viewRef, Activity activity,
                           String url, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.loader = loader;
        this.activity = activity;
        this.url = url;
        this.target = viewRef;
        this.value = bitmap;
    }

    public ImageUpdateTask(PosterCache cache, Activity activity, String tag, ImageView posterView,
                           String hiresUrl, int mode) {
        this.mode = mode;
        this.loader = cache;
        this.activity = activity;
        this.url = tag;
        this.target = posterView;
        this.value = hiresUrl;
    }

    /**
     * Runs on the UI thread. In both modes url is the receiver of equals, so it must not be null;
     * a view tagged with null or another URL is left alone.
     */
    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                BitmapLoader bitmapLoader = (BitmapLoader) loader;
                // The weak reference lets the view be collected while its decode runs; null here
                // means the view is gone and the bitmap is dropped.
                ImageView view = (ImageView) ((WeakReference<?>) target).get();
                // BitmapLoader.load tags the view with the latest URL it asked for.
                if (view != null && !bitmapLoader.cancelled && !activity.isFinishing()
                        && url.equals(view.getTag())) {
                    view.setImageBitmap((Bitmap) value);
                }
                return;
            }
            case 2: {
                PosterCache cache = (PosterCache) loader;
                // Unlike mode 1 the view is held directly; released and isFinishing stop the swap
                // on a closed screen.
                ImageView view = (ImageView) target;
                // preserveCurrent keeps the small poster on screen until the large one arrives.
                if (!cache.released && !activity.isFinishing() && url.equals(view.getTag())) {
                    cache.loadPoster(activity, view, (String) value, true);
                }
                return;
            }
            default:
                return;
        }
    }
}
