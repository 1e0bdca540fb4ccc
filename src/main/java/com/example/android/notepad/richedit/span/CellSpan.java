/*
 * Draws a filled square list marker beside the first line of its item.
 */
package com.example.android.notepad.richedit.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;

/**
 * Square list marker: a filled square drawn in the leading margin of the item's first line.
 */
public class CellSpan extends TitleSpan {
    private static final int PADDING = 6;
    private static final float HALF_SIDE_RATIO = 0.15f;
    private int mPadding;

    public CellSpan() {
        mNumber = 1;
        mPadding = getDimens(PADDING);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
            int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        // Only the line where the span starts gets the square, so wrapped lines stay bare.
        if (start == ((Spanned) text).getSpanStart(this)) {
            Paint.Style style = p.getStyle();
            int oldColor = p.getColor();
            p.setStyle(Paint.Style.FILL);
            p.setColor(mHwColor);
            // Half the side is 15% of the text size, so 40 px text gives a 12 px square. Its right
            // edge sits mPadding short of mLevel * mGapWidth from x, mirrored when dir is -1.
            float half = p.getTextSize() * HALF_SIDE_RATIO;
            float cx = x + dir * (mLevel * mGapWidth - mPadding - half);
            // ascent is negative, so this is the middle of the glyph box.
            float cy = baseline + (p.ascent() + p.descent()) / 2;
            c.drawRect(cx - half, cy - half, cx + half, cy + half, p);
            // The paint's style and colour are restored for the text drawn afterwards.
            p.setStyle(style);
            p.setColor(oldColor);
        }
    }
}
