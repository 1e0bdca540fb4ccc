/*
 * Loads a list-item thumbnail for a note image in the background and passes it to a callback on
 * the UI thread. The thumbnail is stored under the original file name prefixed with "listitem_".
 * If that thumbnail already exists it is decoded directly; otherwise it is first generated from
 * the original image in the image directory and then decoded. Both paths target a square of 181
 * density-scaled pixels. A missing path, a missing original or a failed generation gives the
 * callback a null bitmap.
 */
package com.example.android.notepad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

public class ImageAsyncTask extends AsyncTask<Void, File, Bitmap> {

    private static final String TAG = "ImageAsyncTask";

    private String targetFileName = null;

    private String originFileName = null;

    private ImageAsyncTaskCallback callback;

    private android.content.Context context;

    /**
     * Only logged; the target size does not depend on it.
     */
    private boolean isGrid = false;

    public ImageAsyncTask(Context context, String fileName, boolean isGrid, ImageAsyncTaskCallback callback) {
        this.context = context;
        this.targetFileName = "listitem_" + fileName;
        this.originFileName = fileName;
        this.callback = callback;
        this.isGrid = isGrid;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        String path = NotesUtils.getThumbFileByName(context, targetFileName);
        // Null when no thumbnail location can be resolved, and the callback then receives null.
        if (path == null) {
            Log.e(TAG, "path is null");
            return null;
        }
        File destFile = new File(path);
        Bitmap dest = null;

        final float density = NotesUtils.getApplication(context).getDensity();

        Log.i(TAG, "doInBackground isGrid = " + isGrid);

        // The cast truncates, so density 2.0 gives 362 by 362 and density 1.5 gives 271 by 271.
        int newDestWidth = (int) (181 * density);
        int newDestHeight = (int) (181 * density);
        if (destFile.exists()) {
            dest = BitmapUtil.decodeSampledBitmapFromFile(path, newDestWidth, newDestHeight);
        } else {
            File originalDir = NotesUtils.getImageFileDir(context);
            File originalFile = new File(originalDir, originFileName);
            if (originalFile.exists()) {
                boolean genResult = NotesUtils.generateThumbnail(context, originalFile.getAbsolutePath(), targetFileName,
                        newDestWidth, newDestHeight);
                Log.i(TAG, "genResult = " + genResult);
                if (genResult) {
                    // Reads back from path, which was resolved from the same targetFileName that
                    // generateThumbnail was given.
                    dest = BitmapUtil.decodeSampledBitmapFromFile(path, newDestWidth, newDestHeight);
                }
            } else {
                Log.w(TAG, "invalid status! the original image not exists now,path=" + originalFile);
            }
        }

        return dest;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null callback is allowed, and the bitmap is then dropped; AsyncTask skips this method
        // when the task was cancelled.
        if (callback != null) {
            callback.onFinished(bitmap);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
