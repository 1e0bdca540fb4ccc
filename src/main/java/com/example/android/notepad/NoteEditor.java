/*
 * Runs the note editor as a full activity holding a single EditorFragment, which it finds when the
 * fragment attaches during setContentView. Most methods forward to that fragment (reminders, new
 * intents, the back key, activity results), each guarded against a missing fragment. The
 * fragment's CallBacks come back here, where quitting or deleting finishes the activity.
 * Permission results go to CompatManager instead of the fragment.
 */
package com.example.android.notepad;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.util.CompatManager;
import com.example.android.notepad.util.Log;

/**
 * The phone editor screen: hosts one EditorFragment and hands it the calls NotePadActivity
 * hands to its own EditorFragment in split mode.
 */
public class NoteEditor extends Activity implements EditorFragment.CallBacks {
    private static final String TAG = "NoteEditor";
    private EditorFragment mEditorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_editor);
        // By now onAttachFragment has stored the fragment inflated from the layout, so it can be
        // given this activity as its CallBacks.
        if (mEditorFragment != null) {
            mEditorFragment.setBacks(this);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // set before the fragment builds its views in setContentView: a reminder header asks getEditorStats then
        if (fragment instanceof EditorFragment) {
            mEditorFragment = (EditorFragment) fragment;
        }
    }

    public int getEditorStats() {
        // -1 signals that no editor fragment is attached.
        return mEditorFragment != null ? mEditorFragment.getEditorStats() : -1;
    }

    public void deleteReminder() {
        if (mEditorFragment != null) {
            mEditorFragment.deleteReminder();
        }
    }

    public void requestAddOrUpdateReminder(Reminder reminder) {
        if (mEditorFragment != null) {
            mEditorFragment.requestAddOrUpdateReminder(reminder);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one before the fragment
        // handles it.
        setIntent(intent);
        if (mEditorFragment != null) {
            mEditorFragment.onNewIntent(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is routed; the fragment's return value decides whether the event
        // counts as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && mEditorFragment != null) {
            return mEditorFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (mEditorFragment != null) {
            // Super is not called, so back never closes the activity by itself; closing is left to
            // the fragment, and judgeQuit is the callback that finishes the activity.
            mEditorFragment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragment-started requests reach the fragment directly; this covers those started on the
        // activity (the gallery viewer of NotesUtils.viewImagesInGallery).
        if (mEditorFragment != null) {
            mEditorFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        // Empty or missing arrays are ignored; otherwise only the first permission and its result
        // are passed on, and request codes other than the three below are dropped.
        if (permissions == null || permissions.length <= 0 || grantResults == null || grantResults.length <= 0) {
            return;
        }
        switch (requestCode) {
            case CompatManager.REQUEST_CALL_PHONE:
            case CompatManager.REQUEST_CALENDAR:
            case CompatManager.REQUEST_SHARE:
                CompatManager.getInstance().executePermissionCallback(permissions[0], grantResults[0]);
                break;
            default:
        }
    }

    @Override
    public void judgeQuit() {
        finish();
    }

    @Override
    public void openNewEditor(int focusElementIndex) {
        // Already the full-screen editor: only the focus moves.
        if (mEditorFragment != null) {
            mEditorFragment.restoreFocus(focusElementIndex);
        }
    }

    @Override
    public void deleteNotesOnMore() {
        finish();
    }

    /**
     * These three callbacks are no-ops in this activity.
     */
    @Override
    public void refreshLayoutOnFrament() {
    }

    @Override
    public void isFavoriteNoteRefresh() {
    }

    @Override
    public void setQuitPicturePreview() {
    }
}
