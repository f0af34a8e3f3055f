/*
 * Runs background image work, picking the branch by kind. Each download is capped in size,
 * measured with a bounds-only decode, subsampled by powers of two, decoded, stored in the matching
 * memory cache and then handed to the UI thread through ImageUpdateTask or BitmapSetTask. Poster
 * loads first try a file on disk and write newly downloaded posters back to it. Any exception in
 * the two loading branches ends the task without a UI update.
 */
package app.lanrenia.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import app.lanrenia.images.ImageUpdateTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Background work selected by kind: 0 loads a thumbnail for {@link BitmapLoader}, 1 loads a poster for
 * {@link PosterCache}, 2 shows a rating.
 */
public final class ImageLoadTask implements java.lang.Runnable {
    public final Object owner;
    public final Object host;
    public final Object argument;
    public final Object extra;
    public final int kind;

    /**
     * When the first two arguments are statically a PosterCache and an Activity, Java picks this
     * more specific constructor, so the activity lands in host. BitmapLoader passes its own type
     * and gets the other constructor.
     */
    public ImageLoadTask(PosterCache cache, Activity activity, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.owner = cache;
        this.host = activity;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int i = this.kind;
        switch (i) {
            case 0: {
                final BitmapLoader loader = (BitmapLoader) this.owner;
                String url = (String) this.argument;
                final Activity activity = (Activity) this.host;
                WeakReference weakReference = (WeakReference) this.extra;
                // If the loader is cancelled, the task does nothing at all, including no UI
                // update.
                if (!loader.cancelled) {
                    HttpURLConnection connection = null;
                    try {
                        // Checked again because another queued task for the same URL may have
                        // filled the cache after load() looked.
                        Bitmap bitmap = BitmapLoader.memoryCache.get(url);
                        if (bitmap == null) {
                            connection = (HttpURLConnection) new URL(url).openConnection();
                            connection.setConnectTimeout(3000);
                            connection.setReadTimeout(4000);
                            connection.setRequestProperty("User-Agent", "Mozilla/5.0");

                            try (InputStream input = connection.getInputStream();
                                 ByteArrayOutputStream raw = new ByteArrayOutputStream()) {

                                byte[] chunk = new byte[4096];
                                int read;
                                while ((read = input.read(chunk)) != -1) {
                                    // Stops once the body would exceed 512 KiB (524288 bytes); the
                                    // return still closes both streams and disconnects.
                                    if (raw.size() + read > 512 * 1024) {
                                        return;
                                    }
                                    raw.write(chunk, 0, read);
                                }

                                byte[] bytes = raw.toByteArray();
                                BitmapFactory.Options bounds = new BitmapFactory.Options();
                                bounds.inJustDecodeBounds = true;
                                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                                // Rejects data whose header could not be read, which leaves the
                                // sizes at or below zero, and images wider or taller than 4096
                                // pixels.
                                if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || bounds.outWidth > 4096 || bounds.outHeight > 4096) {
                                    return;
                                }
                                // Doubles inSampleSize until the longer side, after integer
                                // division, is at most 160. A 1200x800 image steps through 1200,
                                // 600, 300 and 150, ending at 8.
                                for (bounds.inSampleSize = 1; Math.max(bounds.outWidth, bounds.outHeight) / bounds.inSampleSize > 160; bounds.inSampleSize *= 2) {
                                }
                                bounds.inJustDecodeBounds = false;
                                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                                if (bitmap == null) return;
                                BitmapLoader.memoryCache.put(url, bitmap);
                            }
                        }
                        // This also runs on a cache hit, so an already cached URL still reaches
                        // the view through the UI thread.
                        activity.runOnUiThread(new ImageUpdateTask(loader, weakReference, activity, url, bitmap, 1));
                    } catch (Exception e) {
                    } finally {
                        if (connection != null) connection.disconnect();
                    }
                }
                return;
            }
            case 1: {
                Bitmap loaded;
                PosterCache poster = (PosterCache) this.owner;
                Activity dest = (Activity) this.host;
                String src = (String) this.argument;
                ImageView image = (ImageView) this.extra;
                HttpURLConnection http = null;
                try {
                    // A poster already saved on disk is decoded and shown with no network access;
                    // decodeFile returns null when the file is missing or unreadable.
                    File f = PosterCache.posterFile(dest, src);
                    loaded = BitmapFactory.decodeFile(f.getPath());
                    if (loaded != null) {
                        PosterCache.memoryCache.put(src, loaded);
                        dest.runOnUiThread(new BitmapSetTask(poster, dest, src, image, loaded, 0));
                        return;
                    }
                    http = (HttpURLConnection) new URL(src).openConnection(); http.setConnectTimeout(4000); http.setReadTimeout(5000);
                    ByteArrayOutputStream raw = new ByteArrayOutputStream();
                    try (InputStream input = http.getInputStream()) {
                        byte[] chunk = new byte[8192]; int read;
                        // Posters may be up to 1 MiB (1048576 bytes); a larger body ends the task.
                        while ((read = input.read(chunk)) != -1) { if (raw.size() + read > 1048576) return; raw.write(chunk, 0, read); }
                    }
                    byte[] source = raw.toByteArray(); BitmapFactory.Options options = new BitmapFactory.Options(); options.inJustDecodeBounds = true;
                    // The same power-of-two search with a 400-pixel limit: a 3000x2000 poster
                    // steps through 3000, 1500, 750 and 375 and decodes at inSampleSize 8. With no
                    // header check here, unreadable data gives -1 sizes, the loop stops at 1 and
                    // the decode returns null.
                    BitmapFactory.decodeByteArray(source, 0, source.length, options); options.inSampleSize = 1; while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 400) options.inSampleSize *= 2;
                    // RGB_565 stores two bytes per pixel with no alpha channel, half the size of
                    // the default ARGB_8888.
                    options.inJustDecodeBounds = false; options.inPreferredConfig = Bitmap.Config.RGB_565;
                    loaded = BitmapFactory.decodeByteArray(source, 0, source.length, options);
                    // Nothing is cached, saved or shown once the PosterCache has been released.
                    if (loaded != null && !poster.released) { PosterCache.memoryCache.put(src, loaded); PosterCache.saveBitmap(f, loaded); dest.runOnUiThread(new BitmapSetTask(poster, dest, src, image, loaded, 1)); }
                } catch (Exception e) { } finally { if (http != null) http.disconnect(); }
                return;
            }
            case 2: {
                PosterCache p = (PosterCache) this.owner;
                Activity activity = (Activity) this.host;
                TextView text = (TextView) this.argument;
                JSONObject detail = (JSONObject) this.extra;
                // optDouble yields NaN when vote_average is absent, and setRating receives that
                // value as it is.
                if (!p.released && !activity.isFinishing()) { PosterCache.setRating(text, detail.optDouble("vote_average")); }
                return;
            }
        }
    }

    // Unlike the constructor above, the second argument goes to argument and the third to host.
    public ImageLoadTask(Object owner, Object argument, Object host, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.host = host;
        this.extra = extra;
    }
}
