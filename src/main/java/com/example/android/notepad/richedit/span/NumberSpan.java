/*
 * Draws a numbered-list marker such as "3." in a paragraph's leading margin. In left-to-right text
 * the marker is right-aligned against the indent, and in right-to-left text it is mirrored as ".3"
 * and left-aligned. checkNumber keeps the number at 1 or more, and drawing shows it wrapped into
 * 1..99.
 */
package com.example.android.notepad.richedit.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;

import com.example.android.notepad.util.Utils;

public class NumberSpan extends TitleSpan {
    private static final int PADDING = 3;
    private static final int MAX_NUMBER = 99;
    private static final int MIN_NUMBER = 1;
    private int mPadding;

    public NumberSpan() {
        mNumber = MIN_NUMBER;
        mPadding = getDimens(PADDING);
    }

    @Override
    protected void checkNumber() {
        // Only a lower bound is enforced here; large values are kept and wrapped only when drawn.
        mNumber = mNumber >= MIN_NUMBER ? mNumber : MIN_NUMBER;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
            int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        // The marker is painted only on the span's first line; later lines of the paragraph get
        // the margin but no number.
        if (start == ((Spanned) text).getSpanStart(this)) {
            // The Paint is shared with text drawing, so its style, color and alignment are saved
            // here and restored after the marker is drawn.
            Paint.Style style = p.getStyle();
            int oldColor = p.getColor();
            Paint.Align align = p.getTextAlign();
            p.setStyle(Paint.Style.FILL);
            p.setTextAlign(Paint.Align.RIGHT);
            p.setColor(mHwColor);
            String number;
            if (Utils.isNumStringNeedTransFormat()) {
                // Wraps into 1..99: mNumber 100 gives (99 % 99) + 1 = 1, while 5 stays 5.
                number = Utils.formatNumberWithLocale(((mNumber - 1) % MAX_NUMBER) + 1);
            } else {
                number = String.valueOf(((mNumber - 1) % MAX_NUMBER) + 1);
            }
            if (dir > 0) {
                p.setTextAlign(Paint.Align.RIGHT);
                // Example: at level 2 with gap 28 and padding 3, the text's right edge falls at x
                // + 53.
                c.drawText(number + ".", mLevel * dir * mGapWidth + x - mPadding, baseline, p);
            } else {
                p.setTextAlign(Paint.Align.LEFT);
                c.drawText("." + number, (mLevel * mGapWidth - mPadding) * dir + x, baseline, p);
            }
            p.setStyle(style);
            p.setColor(oldColor);
            p.setTextAlign(align);
        }
    }
}
