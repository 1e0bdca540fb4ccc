package com.example.android.notepad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap decoding helpers.
 */
public final class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    private static final int TIMEOUT_MS = 10000;

    private BitmapUtil() {
    }

    /**
     * Decodes the image file subsampled by a power of two, keeping it at least reqWidth by
     * reqHeight where the image is that large. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Example: a 4000x3000 file with req 1000x1000 gets sample 2, since 3000/4 = 750 is
            // too small; the result is 2000x1500.
            while (options.outWidth / (sample * 2) >= reqWidth
                    && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decode bitmap out of memory");
            return null;
        }
    }

    /**
     * Downloads and decodes the account picture at the URL; blocks, so call it off the main
     * thread. Returns null on any failure.
     */
    public static Bitmap getUserPic(String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 returns before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "getUserPic response " + connection.getResponseCode());
                return null;
            }
            in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException | ClassCastException e) {
            Log.e(TAG, "getUserPic failed " + e.getMessage());
            return null;
        } finally {
            // Runs on every exit, including the early returns: the stream is closed first, then
            // the connection.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "close stream failed");
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
