package com.example.android.notepad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Root of the note content (layout_notecontent_container): reminder headers, the scrolling list
 * of element views, the date and footer, placed by DisplayPolicy. While covered (split view
 * with no note to edit) it keeps every touch from its children.
 */
public class NoteContentView extends LinearLayout {
    private boolean mIsCover = false;

    public NoteContentView(Context context) {
        super(context);
    }

    public NoteContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmIsCover(boolean isCover) {
        mIsCover = isCover;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting sends the whole gesture to onTouchEvent here, so no child sees it.
        return mIsCover || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event while covered keeps touches from reaching views behind.
        return mIsCover || super.onTouchEvent(event);
    }
}
