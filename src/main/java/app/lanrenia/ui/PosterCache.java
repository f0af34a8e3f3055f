/*
 * Loads poster bitmaps into image views: loadPoster answers from a memory cache shared by every
 * instance when it can and otherwise queues an ImageLoadTask on the decode pool. posterFile names
 * on-disk JPEG copies by a SHA-256 of the URL, and saveBitmap writes them and trims the folder.
 * shutdown marks the cache released and stops both pools; released is volatile so tasks on other
 * threads see the change.
 */
package app.lanrenia.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PosterCache {
    /**
     * Being static, one memory cache serves every instance; 12_582_912 equals 12 × 1024 × 1024.
     */
    public static final BitmapMemoryCache memoryCache = new BitmapMemoryCache(12_582_912, 1);
    public final ThreadPoolExecutor decodePool;
    public final ThreadPoolExecutor downloadPool;
    public volatile boolean released;

    public PosterCache() {
        // Four decode threads with a 96-slot queue; when the queue is full DiscardPolicy drops the
        // new task silently, so that poster is not loaded unless requested again.
        decodePool = new ThreadPoolExecutor(
                4,
                4,
                0,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(96),
            new ThreadPoolExecutor.DiscardPolicy());
        // Two download threads with a 36-slot queue, also dropping overflow silently.
        downloadPool = new ThreadPoolExecutor(
            2,
            2,
                0,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(36),
                new ThreadPoolExecutor.DiscardPolicy()
        );
    }

    public static File posterFile(Activity activity, String url)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        File directory = new File(activity.getCacheDir(), "posters-v1");
        directory.mkdirs();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes("UTF-8"));
        StringBuilder safeName = new StringBuilder();
        for (byte value : digest) {
            // Each of the 32 digest bytes becomes two hex digits, giving a fixed 64-character name
            // for any URL.
            safeName.append(String.format(Locale.ROOT, "%02x", value & 255));
        }
        return new File(directory, safeName + ".jpg");
    }

    /**
     * Synchronized on the class so two saves never trim the folder at the same time.
     */
    public static synchronized void saveBitmap(File target, Bitmap bitmap) {
        try {
            try (FileOutputStream output = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
            }
            File[] files = target.getParentFile().listFiles();
            // Trimming starts only above 160 files and cuts back to 150, e.g. 161 files delete the
            // 11 oldest, so most saves skip the sort.
            if (files == null || files.length <= 160) {
                return;
            }
            // Oldest files go first until 150 remain.
            Arrays.sort(files, Comparator.comparingLong(new FileModifiedTime()));
            for (int index = 0; index < files.length - 150; index++) {
                files[index].delete();
            }
        } catch (Exception ignored) {
        }
    }

    public static void setRating(TextView label, double value) {
        // NaN, zero, negatives and values above 10 hide the label; e.g. 7.26 shows as "★ 7.3".
        if (Double.isNaN(value) || value <= 0.0 || value > 10.0) {
            label.setVisibility(View.GONE);
            return;
        }
        label.setText("★ " + String.format(Locale.ROOT, "%.1f", value));
        label.setVisibility(View.VISIBLE);
    }

    /**
     * released is set before the pools stop; shutdownNow interrupts running tasks and drops queued
     * ones.
     */
    public final void shutdown() {
        released = true;
        downloadPool.shutdownNow();
        decodePool.shutdownNow();
    }

    public final void loadPoster(Activity activity, ImageView image, String url, boolean preserveCurrent) {
        // preserveCurrent keeps the old image visible while the new one loads; otherwise the view
        // is cleared at once.
        if (!preserveCurrent) {
            image.setImageDrawable(null);
        }
        // The tag is set before any early return, so a late result for an earlier URL fails
        // BitmapSetTask's tag check.
        image.setTag(url);
        // URLs not starting with http load nothing after the view is tagged.
        if (!url.startsWith("http")) {
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            image.setImageBitmap(cached);
            return;
        }
        decodePool.execute(new ImageLoadTask(this, activity, url, image, 1));
    }
}
