package com.example.android.notepad.richedit.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;

import com.example.android.notepad.R;
import com.example.android.notepad.richedit.RTUtils;

/**
 * A list line ("title") that TabSpanHelper numbers per level; subclasses draw the marker in
 * the leading margin with the shared marker colour.
 */
public abstract class TitleSpan extends TabSpan {
    /**
     * Static: every list marker shares one colour.
     */
    protected static int mHwColor;

    private static boolean sColorSet = false;

    public TitleSpan() {
        super();
        // Only the first span built reads the resource colour, unless setColor ran before it.
        if (!sColorSet) {
            Context context = RTUtils.getContext();
            mHwColor = context.getResources().getColor(R.color.text_todo_default);
            sColorSet = true;
        }
    }

    /**
     * Sets the colour every list marker is drawn with (e.g. a print colour).
     */
    public static void setColor(int color) {
        mHwColor = color;
        // Marks the colour as set so a later constructor does not replace it with the resource
        // colour.
        sColorSet = true;
    }

    @Override
    public abstract void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top,
            int baseline, int bottom, CharSequence text, int start, int end, boolean first,
            Layout l);
}
