/*
 * Draws a letter marker for one list item, using the mNumber, mLevel and mGapWidth values the
 * TitleSpan parent holds. The letter comes from mNumber modulo 26. checkNumber keeps mNumber at 1
 * or above, so the modulo never goes negative. The marker is drawn on the item's first line and
 * ends mPadding short of the item's text indent. The shared Paint is restored afterwards, so the
 * text itself draws unchanged.
 */
package com.example.android.notepad.richedit.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;

/**
 * Lettered list marker "a." "b." ... drawn in the leading margin; after "z." it starts again at
 * "a.".
 */
public class LetterSpan extends TitleSpan {
    private static final int PADDING = 3;
    private static final int LETTER_COUNT = 26;
    private static final int MIN_NUMBER = 1;
    private int mPadding;

    public LetterSpan() {
        mNumber = MIN_NUMBER;
        mPadding = getDimens(PADDING);
    }

    @Override
    protected void checkNumber() {
        // Raises any number below 1 to 1. For example, 0 or -4 becomes 1 and draws "a.".
        mNumber = mNumber >= MIN_NUMBER ? mNumber : MIN_NUMBER;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
            int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        if (start == ((Spanned) text).getSpanStart(this)) {
            Paint.Style style = p.getStyle();
            int oldColor = p.getColor();
            Paint.Align align = p.getTextAlign();
            p.setStyle(Paint.Style.FILL);
            p.setColor(mHwColor);
            // mNumber 3 gives 'c', and mNumber 27 gives (26 % 26) = 0, which is 'a' again.
            String letter = String.valueOf((char) ('a' + (mNumber - 1) % LETTER_COUNT));
            // Left-to-right: the text is right-aligned so it ends mPadding before the indent, at x
            // + level × gap. Right-to-left: the dot leads, and the text is left-aligned at the
            // mirrored point.
            if (dir > 0) {
                p.setTextAlign(Paint.Align.RIGHT);
                c.drawText(letter + ".", mLevel * dir * mGapWidth + x - mPadding, baseline, p);
            } else {
                p.setTextAlign(Paint.Align.LEFT);
                c.drawText("." + letter, (mLevel * mGapWidth - mPadding) * dir + x, baseline, p);
            }
            // The Paint is shared with the layout's own text drawing, so its style, colour and
            // alignment must be put back.
            p.setStyle(style);
            p.setColor(oldColor);
            p.setTextAlign(align);
        }
    }
}
