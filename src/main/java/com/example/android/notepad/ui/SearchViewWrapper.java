/*
 * A SearchView subclass that, after inflation, finds the framework's query field and close button
 * by their android resource ids. It keeps the view expanded and installs a close listener that
 * consumes the close. A touch-up on the query field reports a search event through
 * NotePadReporter, then calls the optional click listener. setSearchTextEnable turns both
 * looked-up views on or off.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;

import huawei.android.widget.SearchView;

/**
 * To warp the Search view that reference the Search view layout.
 *
 */
public class SearchViewWrapper extends SearchView {
    private static final String TAG = "SearchViewWrapper";

    private View mCloseButton;
    /**
     * Set only in onFinishInflate and may stay null if the id lookup finds nothing;
     * setSearchTextEnable checks for null, the getter does not.
     */
    private EditText mQueryTextView;
    public EditText getQueryTextView()
    {
        return mQueryTextView;
    }

    public SearchViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchTextEnable(boolean isEnable) {
        if (mQueryTextView != null) {
            mQueryTextView.setEnabled(isEnable);
        }
        if (mCloseButton != null) {
            mCloseButton.setEnabled(isEnable);
        }

    }

    public String getQueryText() {
        return getQuery().toString();
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
    }

    @Override
    public void setIconified(boolean isIconified) {
        super.setIconified(isIconified);
    }

    @Override
    public boolean isFocused() {
        return super.isFocused();
    }

    /**
     * Shared by every instance; returning true consumes the close, so SearchView's default
     * clearing and iconifying is skipped.
     */
    static OnCloseListener sSearchViewCloseListener = new OnCloseListener() {

        @Override
        public boolean onClose() {
            Log.d(TAG, "search View close");
            return true;
        }
    };

    /**
     * The interface notify search text view has been clicked.
     */
    public interface OnSearchViewClickedListener {
        void onSearchTextViewClicked();
    }
    private OnSearchViewClickedListener mOnSearchViewClickedListener;

    public void setOnSearchViewClickedListener(OnSearchViewClickedListener listener) {
        this.mOnSearchViewClickedListener = listener;
    }

    OnTouchListener mSearchViewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Acts only on the up action and returns false, so the text field still handles the
            // touch itself.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                NotePadReporter.reportSearchNotesSubscription(
                        SearchViewWrapper.this.getContext());
                if (mOnSearchViewClickedListener != null) {
                    mOnSearchViewClickedListener.onSearchTextViewClicked();
                }
            }
            return false;
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The framework's internal view ids are resolved by name at run time; an unknown name
        // gives no id and leaves the field null.
        this.mQueryTextView = (EditText) findViewById(
                getResources().getIdentifier("search_src_text", "id", "android"));
        this.mCloseButton = findViewById(getResources().getIdentifier("search_close_btn", "id", "android"));
        setOnCloseListener(sSearchViewCloseListener);
        // Keeps the search field expanded instead of collapsing it to an icon.
        setIconifiedByDefault(false);
        if (mQueryTextView != null) {
            mQueryTextView.setOnTouchListener(mSearchViewTouchListener);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back returns false without calling the superclass, so SearchView's own pre-IME back
        // handling is skipped and the key continues to the input method and normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "ignore dispatchKeyEventPreIme keycode back");
            return false;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public IBinder getWindowToken() {
        return super.getWindowToken();
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
    }
}
