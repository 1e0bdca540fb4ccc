package com.example.android.notepad.reminder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.example.android.notepad.util.Log;

/**
 * Shows one item in the window of a closed flip cover. The cover state comes from the sticky
 * cover broadcast; without a cover (no broadcast) the cover counts as open.
 */
public class CoverItemController {
    private static final String TAG = "CoverItemController";

    private final Context mContext;
    private View mCoverItem;

    private CoverItemController(Context context) {
        mContext = context;
    }

    /** The item is added to the window of this context, so pass the showing activity. */
    public static CoverItemController getInstance(Context context) {
        return new CoverItemController(context);
    }

    /**
     * Reads the sticky broadcast with a null receiver, so nothing stays registered. No broadcast,
     * or one without the extra, counts as open.
     */
    public boolean isCoverOpen() {
        IntentFilter filter = new IntentFilter(ReminderActivity.COVER_STATE_CHANGED_ACTION);
        Intent state;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, registering a receiver requires an explicit export flag.
            state = mContext.registerReceiver(null, filter, Context.RECEIVER_EXPORTED);
        } else {
            state = mContext.registerReceiver(null, filter);
        }
        return state == null || state.getBooleanExtra(ReminderActivity.COVER_STATE, true);
    }

    /**
     * Replaces the shown item by this one, filling the screen.
     *
     * @param showWhenLocked also show it over the lock screen, which a closed cover usually has
     */
    public void addCoverItem(View item, boolean showWhenLocked) {
        // A controller shows at most one item, so any earlier one is removed first.
        removeCoverItem();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        if (showWhenLocked) {
            lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.addView(item, lp);
            mCoverItem = item;
        } catch (WindowManager.BadTokenException e) {
            Log.w(TAG, "cannot show the cover item: " + e.getMessage());
        }
    }

    public void removeCoverItem() {
        if (mCoverItem != null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mCoverItem);
            mCoverItem = null;
        }
    }
}
