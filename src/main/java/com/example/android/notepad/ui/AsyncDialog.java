/*
 * Combines a delayed progress dialog with an AsyncTask. runAsync posts mShowProgress to the main
 * looper with a delay, then starts the task. onPostExecute removes that posted show, dismisses the
 * dialog if it already appeared, and then runs the follow-up. A task that ends within the delay
 * therefore never shows the dialog. mProgressDialog and mProgressMsgResId are shared across calls
 * on the same object.
 */
package com.example.android.notepad.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.example.android.notepad.util.Log;

/**
 * Runs a task off the UI thread, then a follow-up on the UI thread. If the task takes longer than
 * a moment, a progress dialog with the given message is shown until it ends.
 */
public class AsyncDialog {
    private static final String TAG = "AsyncDialog";
    /**
     * Milliseconds to wait before showing the dialog.
     */
    private static final long SHOW_PROGRESS_DELAY = 500;

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgressDialog;
    private int mProgressMsgResId;

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            // Showing a dialog on a finishing or destroyed activity would fail, so the show is
            // skipped in that case.
            if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(mActivity.getText(mProgressMsgResId));
            mProgressDialog.show();
        }
    };

    public AsyncDialog(Activity activity) {
        mActivity = activity;
    }

    public void runAsync(final Runnable backgroundTask, final Runnable postExecuteTask,
            final int progressMsgResId) {
        // The message is stored in a field, so a second call made before the dialog appears
        // changes the message it shows.
        mProgressMsgResId = progressMsgResId;
        mHandler.postDelayed(mShowProgress, SHOW_PROGRESS_DELAY);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                backgroundTask.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Cancels a show that has not happened yet, so a fast task never flashes the
                // dialog.
                mHandler.removeCallbacks(mShowProgress);
                if (mProgressDialog != null) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, "progress dialog is not attached: " + e.getMessage());
                    }
                    mProgressDialog = null;
                }
                if (postExecuteTask != null) {
                    postExecuteTask.run();
                }
            }
        }.execute();
    }
}
