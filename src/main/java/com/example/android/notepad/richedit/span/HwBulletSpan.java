package com.example.android.notepad.richedit.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;

/**
 * Bulleted list marker: a filled dot drawn in the leading margin of the item's first line.
 */
public class HwBulletSpan extends TitleSpan {
    private static final int PADDING = 6;
    private static final float RADIUS_RATIO = 0.15f;
    private int mPadding;

    public HwBulletSpan() {
        mNumber = 1;
        mPadding = getDimens(PADDING);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
            int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        // Drawn only on the line where the span starts, so a wrapped item gets one dot.
        if (start == ((Spanned) text).getSpanStart(this)) {
            Paint.Style style = p.getStyle();
            int oldColor = p.getColor();
            p.setStyle(Paint.Style.FILL);
            p.setColor(mHwColor);
            // The dot grows with the text: 40 px text gives a 6 px radius.
            float radius = p.getTextSize() * RADIUS_RATIO;
            // The dot is centred on the middle of the lower-case letters, ending mPadding before
            // the text.
            float cx = x + dir * (mLevel * mGapWidth - mPadding - radius);
            float cy = baseline + (p.ascent() + p.descent()) / 2;
            c.drawCircle(cx, cy, radius, p);
            // The paint is shared with the text drawing, so its style and colour are put back.
            p.setStyle(style);
            p.setColor(oldColor);
        }
    }
}
