package com.example.android.notepad.richedit.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import com.example.android.notepad.R;

/**
 * Indents a text line of a grid card by the width of a todo marker, so text lines line up with
 * the text of todo lines (GridTodoSpan).
 */
public class GridTabSpan implements LeadingMarginSpan {
    private int mWidth;

    public GridTabSpan(Context context) {
        // Read once at construction, so a later change of resources has no effect on an existing
        // span.
        mWidth = context.getResources().getDimensionPixelOffset(R.dimen.list_todo_tab_width);
    }

    /**
     * The same width on the first line and on wrapped lines, so the whole paragraph stays aligned.
     */
    @Override
    public int getLeadingMargin(boolean first) {
        return mWidth;
    }

    /**
     * Draws nothing; the span only reserves the margin.
     */
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
            int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
    }
}
