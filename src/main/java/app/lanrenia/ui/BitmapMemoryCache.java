/*
 * Each cached bitmap counts toward the limit by its byte count, so the maxSize passed in is a
 * budget in bytes.
 */
package app.lanrenia.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LRU memory cache for decoded bitmaps, sized by their byte count.
 */
public final class BitmapMemoryCache extends LruCache<String, Bitmap> {
    public final int kind;

    public BitmapMemoryCache(int maxSize, int kind) {
        super(maxSize);
        this.kind = kind;
    }

    @Override
    public final int sizeOf(String key, Bitmap value) {
        switch (kind) {
            case 0:
                return value.getByteCount();
            default:
                return value.getByteCount();
        }
    }
}
