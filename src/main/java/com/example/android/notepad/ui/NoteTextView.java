/*
 * A note-body text view built on SpandTextView. The constructor sets its look and input options,
 * and the view hands the input method a wrapped connection. It also raises its measured height to
 * at least a resource minimum. A context-menu paste takes the first clipboard item as text, trims
 * it to 8000 characters on a background thread, then replaces the selection on the main thread.
 * When the view is unfocused, the paste goes at the end of the text. Custom measuring can be
 * switched off through setNeedCutomMeasure, which onMeasure checks on every pass.
 */
package com.example.android.notepad.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LayoutDirection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.internal.inputmethod.EditableInputConnection;
import com.example.android.notepad.R;
import com.example.android.notepad.util.Log;

/**
 * This class is designed for encapsulating after reducing the spand.
 */
public class NoteTextView extends SpandTextView {
    private static final String TAG = "NoteTextView";
    /**
     * Read by onMeasure on each pass; when false, the height the superclass measured is kept
     * unchanged.
     */
    private boolean mIsNeedCutomMeasure = true;

    public NoteTextView(Context context) {
        this(context, null);
    }

    public NoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        setTextSize(15.0F);
        // Halves the top and bottom padding from the style and drops start and end padding
        // entirely.
        setPaddingRelative(0, getPaddingTop() / 2, 0,
                getPaddingBottom() / 2);
        setTextColor(context.getResources().getColor(
                R.color.notecontent_detail_text_color));
        setLinksClickable(false);
        // Keeps the input method from taking over the screen with a full-screen or extracted
        // editor.
        setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setIncludeFontPadding(false);
        // Adds sentence capitalisation to the input type the superclass already set instead of
        // replacing it.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        setLayoutDirection(LayoutDirection.LOCALE);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = super.onTouchEvent(event);
        // An up event is always reported as handled whatever the superclass returned; other
        // actions pass its result through.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return true;
        }
        return res;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The superclass call is kept for the fields it writes into outAttrs; its returned
        // connection is discarded in favour of the wrapper.
        super.onCreateInputConnection(outAttrs);
        InputConnection connection = new NotesInputConnection(this);
        if (outAttrs != null) {
            outAttrs.initialSelStart = getSelectionStart();
            outAttrs.initialSelEnd = getSelectionEnd();
            // Selection and caps mode are taken from the new connection so they describe the
            // editor the input method will actually use.
            outAttrs.initialCapsMode = connection.getCursorCapsMode(getInputType());
        }
        return connection;
    }

    /**
     * Wraps the platform editable connection around the given view, guarding selected-text reads
     * and adding raw delete keys for a backspace at the very start.
     */
    static class NotesInputConnection extends android.view.inputmethod.InputConnectionWrapper {

        /**
         *
         * @param targetView view
         */
        public NotesInputConnection(TextView targetView) {
            super(new EditableInputConnection(targetView), true);
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            try {
                return super.getSelectedText(flags);
            } catch (Exception e) {
                // Any failure while reading the selection is logged and reported as no selected
                // text.
                Log.e(TAG, "occur the error" + e.getMessage());
                return null;
            }
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength,
                                             int afterLength) {
            // Only a one-character backspace is checked. An empty text-before-cursor (cursor at
            // offset 0) sends down and up DEL key events to the view. A null result leaves len at
            // -1 and sends nothing. The normal delete below runs in every case.
            if (beforeLength == 1 && afterLength == 0) {
                CharSequence sBeforeCursor = getTextBeforeCursor(1, 0);
                int len = -1;
                if (sBeforeCursor != null) {
                    len = sBeforeCursor.length();
                }

                // nothing before the cursor: send a raw delete key instead
                if (len == 0) {
                    sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DEL));
                    sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_DEL));
                }
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mIsNeedCutomMeasure) {
            return;
        }
        // The layout is null before the first layout pass; the superclass measurement then stands.
        Layout layout = getLayout();
        if (layout != null) {
            // Height is laid-out text plus extended top and bottom padding, raised to the minimum
            // dimension; e.g. 40px text, 10px padding, 120px minimum gives 120. Width stays as the
            // superclass measured it.
            int height = layout.getHeight() + getExtendedPaddingBottom() + getExtendedPaddingTop();
            int minHeight = getResources().getDimensionPixelSize(R.dimen.notecontent_textview_min_height);
            Log.v(TAG, getMinHeight() + "  " + minHeight);
            if (height < minHeight) {
                height = minHeight;
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /**
     * To unmeasure or remeasure the note.
     * @param isNeedCustomMeasure true is need custom measure, otherwise, not need
     */
    public void setNeedCutomMeasure(boolean isNeedCustomMeasure) {
        this.mIsNeedCutomMeasure = isNeedCustomMeasure;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // Multiple-key events are only logged and reported unhandled, so the superclass handling
        // never runs.
        Log.d(TAG, "onKeyMultiple " + keyCode);
        return false;
    }

    /**
     * One instance per paste: doInBackground stores the range and trims the text, then
     * onPostExecute edits the view; the fields are written on the worker thread and read on the
     * main thread.
     */
    private class NotesPasteAsyncTask extends AsyncTask<Object, Void, CharSequence> {
        private int mMin;
        private int mMax;
        private CharSequence mText;
        Handler mHandler = new Handler(Looper.getMainLooper());
        @Override
        protected CharSequence doInBackground(Object... params) {
            mText = (CharSequence) params[0];
            mMin = (Integer) params[1];
            mMax = (Integer) params[2];
            // Null or empty clip text becomes ""; 8000 characters or more are cut to the first
            // 8000, so 9500 becomes 8000 while 7999 is kept whole.
            CharSequence result = TextUtils.isEmpty(mText) ? "" :
                    ((mText.length() >= 8000) ? mText
                            .subSequence(0, 8000) : mText);
            return result;
        }

        @Override
        protected void onPostExecute(final CharSequence result) {
            // onPostExecute already runs on the main thread; posting defers the edit to a later
            // turn of the main message loop.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Editable e = getText();
                        if (e == null) {
                            return;
                        }
                        // The text may have shrunk since the paste began, so the end is clamped to
                        // the current length; the start is not clamped, and an out-of-range
                        // replace is caught and logged below.
                        if (mMax > e.length()) {
                            mMax = e.length();
                        }
                        e.replace(mMin, mMax, result);
                        // The cursor goes just after the pasted text, e.g. start 5 with 12 pasted
                        // characters gives 17, or to the end if the text is shorter.
                        int index = mMin + result.length();
                        if (e.length() >= index) {
                            NoteTextView.this.setSelection(index);
                        } else {
                            setSelection(e.length());
                        }
                    } catch (IndexOutOfBoundsException e) {
                        if (result != null) {
                            Log.e(TAG, "paste exception: min: " + mMin + " ;max: " + mMax
                                    + " ;result: " + result.toString());
                        } else {
                            Log.e(TAG, "result is null, error!");
                        }
                    } catch (Exception e) {
                        if (result != null) {
                            Log.e(TAG, "paste exception: min: " + mMin + " ;max: " + mMax
                                    + " ;result: " + result.toString());
                        } else {
                            Log.e(TAG, "result is null, error!");
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        int selStart = this.getSelectionStart();
        int selEnd = this.getSelectionEnd();
        CharSequence text = getText() == null ? "" : getText();
        // An unfocused view collapses both ends to the text length, so a paste appends at the end.
        if (!isFocused()) {
            selStart = text.length();
            selEnd = text.length();
        }

        int min = Math.min(selStart, selEnd);
        int max = Math.max(selStart, selEnd);
        // Selection offsets are -1 when there is no selection; clamping to 0 makes such a paste
        // start at the beginning.
        if (min < 0) {
            min = 0;
        }
        if (max < 0) {
            max = 0;
        }
        boolean isTextPasted = false;
        switch (id) {

            case android.R.id.paste:
                ClipboardManager clip = (ClipboardManager) getContext().
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the first clip item is used, coerced to text; a missing clip or zero items
                // means no task is started.
                ClipData clipData = clip.getPrimaryClip();
                CharSequence result = null;
                if (clipData != null) {
                    int count = clipData.getItemCount();
                    if (count > 0) {
                        ClipData.Item item = clipData.getItemAt(0);
                        result = item.coerceToText(getContext());
                    }
                }
                if (result != null) {
                    new NotesPasteAsyncTask().execute(result, min, max);
                }
                InputMethodManager imm = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is requested and the paste reported handled even when the clipboard
                // gave no text; other menu ids go to the superclass.
                imm.showSoftInput(this, 0);
                isTextPasted = true;
                break;
            default:
                break;
        }
        return isTextPasted ? true : super.onTextContextMenuItem(id);
    }

}
