package com.example.android.notepad.util;

import android.graphics.Bitmap;

/**
 * Receives the bitmap an ImageAsyncTask loaded, or null when loading failed.
 */
public interface ImageAsyncTaskCallback {
    /**
     * Called with null on failure, so check the bitmap before drawing or caching it.
     */
    void onFinished(Bitmap bitmap);
}
