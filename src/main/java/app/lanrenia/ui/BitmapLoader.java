/*
 * Starts asynchronous thumbnail loads into ImageViews, backed by a process-wide 4 MiB bitmap cache
 * and a two-thread pool. The view is tagged with its URL and shows a placeholder at once. A cache
 * hit is shown directly; otherwise an ImageLoadTask of kind 0 downloads and decodes the image in
 * the background.
 */
package app.lanrenia.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BitmapLoader {

    public static final BitmapMemoryCache memoryCache =
        new BitmapMemoryCache(4194304, 0);
    /**
     * Up to 20 loads can wait in the queue; when it is full, the oldest waiting load is dropped to
     * make room for the new one.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 0L,
        TimeUnit.SECONDS, new ArrayBlockingQueue<>(20),
        new ThreadPoolExecutor.DiscardOldestPolicy());

    public volatile boolean cancelled;

    public final void load(final Activity activity, ImageView imageView, final String url) {
        imageView.setTag(url);
        imageView.setImageDrawable(new PlaceholderDrawable());
        if (url == null || (!url.startsWith("https://") && !url.startsWith("http://"))) return;
        Bitmap cached = memoryCache.get(url);
        if (cached != null) { imageView.setImageBitmap(cached); return; }
        WeakReference<ImageView> imageRef = new WeakReference<>(imageView);
        executor.execute(new ImageLoadTask(this, url, activity, imageRef, 0));
    }

}
