package com.example.android.notepad.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of decoded bitmaps (thumbnails, account picture), limited to an eighth of the
 * heap and evicting the least recently used.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> mCache;

    public ImageCache() {
        // The budget is in KB, the same unit as sizeOf. Example: a 256 MB heap gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // At least 1, so bitmaps under 1 KB still count toward the limit.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        return mCache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // LruCache rejects null keys and values, so these are dropped here.
        if (key == null || bitmap == null) {
            return;
        }
        mCache.put(key, bitmap);
    }

    public void remove(String key) {
        if (key == null) {
            return;
        }
        mCache.remove(key);
    }
}
