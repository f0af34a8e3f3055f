/*
 * Puts a bitmap into an image view only while the view still wants it: the poster cache must not
 * be released, the activity must not be finishing, and the view's tag must still equal the URL the
 * bitmap belongs to.
 */
package app.lanrenia.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapSetTask implements Runnable {
    public final int mode;
    public final PosterCache cache;
    public final Activity activity;
    public final String url;
    public final ImageView imageView;
    public final Bitmap bitmap;

    public BitmapSetTask(
            PosterCache cache, Activity activity, String url, ImageView imageView, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.cache = cache;
        this.activity = activity;
        this.url = url;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // Both branches run the same check and assignment, so every mode value behaves alike.
        switch (mode) {
            case 0: {
                PosterCache pc = cache;
                Activity act = activity;
                String u = url;
                ImageView iv = imageView;
                Bitmap bmp = bitmap;
                // The tag test drops stale results: PosterCache.loadPoster tags the view with the
                // newest URL, so a view rebound to another poster while this bitmap loaded no
                // longer matches and keeps its new content.
                if (!pc.released && !act.isFinishing() && u.equals(iv.getTag())) {
                    iv.setImageBitmap(bmp);
                }
                break;
            }
            default: {
                PosterCache pc = cache;
                Activity act = activity;
                String u = url;
                ImageView iv = imageView;
                Bitmap bmp = bitmap;
                if (!pc.released && !act.isFinishing() && u.equals(iv.getTag())) {
                    iv.setImageBitmap(bmp);
                }
                break;
            }
        }
    }
}
