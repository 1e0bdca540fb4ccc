/*
 * Base leading-margin span that indents a paragraph by its level times a gap width, with the level
 * held between 1 and 5. Each setter and step method changes its field first and then calls a check
 * method. checkLevel clamps the level, while checkNumber is an empty hook that subclasses override
 * to bound the number. This class reserves margin space but draws nothing into it.
 */
package com.example.android.notepad.richedit.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import com.example.android.notepad.richedit.RTUtils;

public class TabSpan implements LeadingMarginSpan {
    public static final int MAX_LEVEL = 5;
    public static final int MIN_LEVEL = 1;
    public static final int STANDARD_GAP_WIDTH = 28;

    private static final float STANDAR_FONT_SCALE = 1.0f;

    protected int mNumber;
    protected int mLevel = MIN_LEVEL;
    protected int mGapWidth;

    public TabSpan() {
        float currentFontScale = RTUtils.getContext().getResources().getConfiguration().fontScale;
        // The gap grows with the system font scale only above 1.0. If getDimens(28) returns 28,
        // scale 1.3 gives (int) 36.4 = 36, and smaller scales keep the unscaled gap.
        if (currentFontScale > STANDAR_FONT_SCALE) {
            mGapWidth = (int) (getDimens(STANDARD_GAP_WIDTH) * currentFontScale);
        } else {
            mGapWidth = getDimens(STANDARD_GAP_WIDTH);
        }
    }

    public final int getDimens(int dpValue) {
        return RTUtils.getDimens(dpValue);
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
        checkNumber();
    }

    public void addNumber() {
        mNumber++;
        checkNumber();
    }

    public void deleteNumber() {
        mNumber--;
        checkNumber();
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
        checkLevel();
    }

    public void addLevel() {
        mLevel++;
        checkLevel();
    }

    public void removeLevel() {
        mLevel--;
        checkLevel();
    }

    private void checkLevel() {
        // Out-of-range levels are clamped, not rejected: 0 becomes 1 and 7 becomes 5.
        mLevel = mLevel >= MIN_LEVEL ? mLevel : MIN_LEVEL;
        mLevel = mLevel > MAX_LEVEL ? MAX_LEVEL : mLevel;
    }

    protected void checkNumber() {

    }

    @Override
    public int getLeadingMargin(boolean first) {
        // First and later lines get the same width; for example, level 3 reserves three gap
        // widths.
        return mLevel * mGapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
            int bottom, CharSequence text, int start, int end, boolean first, Layout l) {

    }

}
