/*
 * Finds a file path or name for the uri. For content uris it queries the provider, and for file
 * uris it uses the path. It then fills a missing MIME type from the file extension. decodeBounds
 * reads the pixel size and, as a last fallback, the decoder's own MIME type. getResizedImageData
 * works on its own from the given sizes: it decodes with a power-of-two subsample, then repeatedly
 * scales and compresses to JPEG. It lowers the quality first and the size second until the bytes
 * fit. Every failure path returns an empty array.
 */
package com.example.android.notepad.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.example.android.notepad.util.IoUtils;
import com.example.android.notepad.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * An image given by uri (content:// or file://): its file path or name, MIME type and pixel size,
 * and a JPEG copy scaled down to given limits.
 */
public class UriImage {
    private static final String TAG = "UriImage";
    private static final int JPEG_QUALITY = 90;
    private static final int MIN_JPEG_QUALITY = 50;
    private static final int QUALITY_STEP = 10;
    private static final float SHRINK_STEP = 0.75f;
    private static final int MAX_ATTEMPTS = 8;

    private final Context mContext;
    private final Uri mUri;
    private String mSrc;
    private String mContentType;
    private int mWidth;
    private int mHeight;

    public UriImage(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
        // Uris with any other scheme leave mSrc null, so only decodeBounds can supply a type.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            initFromContentUri();
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            mSrc = uri.getPath();
        }
        if (mContentType == null && mSrc != null) {
            // Encoding everything but "/" turns the path into URL-safe text, because
            // getFileExtensionFromUrl does not accept characters such as spaces.
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(mSrc, "/"));
            mContentType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
        }
        decodeBounds();
    }

    private void initFromContentUri() {
        ContentResolver resolver = mContext.getContentResolver();
        // The provider's own type is preferred. The extension and the decoder are used only when
        // this is null.
        mContentType = resolver.getType(mUri);
        Cursor cursor = null;
        try {
            cursor = resolver.query(mUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Order of preference: the DATA column path, then the display name, then the uri's
                // last path segment.
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0) {
                    mSrc = cursor.getString(data);
                }
                int name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (TextUtils.isEmpty(mSrc) && name >= 0) {
                    mSrc = cursor.getString(name);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "query image info failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(mSrc)) {
            mSrc = mUri.getLastPathSegment();
        }
    }

    private void decodeBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header, so no pixel memory is allocated. On failure the sizes come
        // back negative and are clamped to 0.
        options.inJustDecodeBounds = true;
        decode(mContext, mUri, options);
        mWidth = Math.max(options.outWidth, 0);
        mHeight = Math.max(options.outHeight, 0);
        if (mContentType == null && options.outMimeType != null) {
            mContentType = options.outMimeType;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            // Returns null when the stream cannot be opened or decoded. The stream is closed on
            // every path.
            return input == null ? null : BitmapFactory.decodeStream(input, null, options);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "open image failed: " + e.getMessage());
            return null;
        } finally {
            IoUtils.closeQuietly(input);
        }
    }

    public String getSrc() {
        return mSrc;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getContentType() {
        return mContentType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Returns the image as JPEG bytes no wider than widthLimit, no higher than heightLimit and no
     * longer than byteLimit (lower quality first, then smaller), or an empty array.
     */
    public static byte[] getResizedImageData(int width, int height, int widthLimit,
            int heightLimit, int byteLimit, Uri uri, Context context) {
        // A zero or negative size or limit returns an empty array straight away.
        if (width <= 0 || height <= 0 || widthLimit <= 0 || heightLimit <= 0) {
            return new byte[0];
        }
        // The scale never goes above 1, so images are never enlarged. For example, 4000×3000 with
        // limits 1000×1000 gives min(0.25, 0.333) = 0.25.
        float scale = Math.min(1.0f, Math.min((float) widthLimit / width,
                (float) heightLimit / height));
        int sampleSize = 1;
        // Picks the largest power of two that keeps the decoded image at least the target size.
        // For 4000×3000 at scale 0.25: 2 gives 2000×1500 and 4 gives 1000×750, both big enough,
        // while 8 gives 500, which is too small. So sampleSize is 4.
        while (width / (sampleSize * 2) >= width * scale
                && height / (sampleSize * 2) >= height * scale) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = null;
        try {
            bitmap = decode(context, uri, options);
            if (bitmap == null) {
                return new byte[0];
            }
            int quality = JPEG_QUALITY;
            // On each failed attempt the quality drops 90, 80, 70, 60, 50. After that the scale is
            // multiplied by 0.75. With eight attempts, the last one runs at about 0.42 of the
            // starting scale.
            for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
                int targetWidth = Math.max(1, Math.round(width * scale));
                int targetHeight = Math.max(1, Math.round(height * scale));
                // Scales only when the decoded bitmap is larger than the target.
                // createScaledBitmap may return the same object, so the old bitmap is recycled
                // only when a new one was made.
                if (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight,
                            true);
                    if (scaled != bitmap) {
                        bitmap.recycle();
                        bitmap = scaled;
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                byte[] bytes = out.toByteArray();
                if (bytes.length <= byteLimit) {
                    return bytes;
                }
                if (quality > MIN_JPEG_QUALITY) {
                    quality -= QUALITY_STEP;
                } else {
                    scale *= SHRINK_STEP;
                }
            }
            Log.w(TAG, "image still too large after resizing");
            return new byte[0];
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "resize image out of memory");
            return new byte[0];
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
