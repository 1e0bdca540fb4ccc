package com.example.android.notepad.richedit.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;

import com.example.android.notepad.R;

/**
 * Todo line of a grid card: draws the checked or unchecked icon (over an optional background) in
 * a leading margin of the given width; a checked line is struck through and greyed.
 */
public class GridTodoSpan implements LeadingMarginSpan {
    /**
     * Used to load the done text colour and the icon drawables. The icons are looked up again on
     * every draw.
     */
    private Context mContext;
    private SpannableStringBuilder mText;
    private int mCheckedIcon;
    private int mUncheckedIcon;
    private int mWidth;
    /**
     * Half the side of the square box the icon and background are drawn in.
     */
    private int mRadius;
    private Drawable mBackground;
    private boolean mChecked;
    /**
     * The strike and colour spans this object last added. They are kept so the next setChecked
     * call can remove exactly these spans.
     */
    private StrikethroughSpan mStrikeSpan;
    private ForegroundColorSpan mColorSpan;

    public GridTodoSpan(Context context, SpannableStringBuilder text, int checkedIcon,
            int uncheckedIcon, int index, int width, int radius) {
        this(context, text, checkedIcon, uncheckedIcon, index, width, radius, null);
    }

    public GridTodoSpan(Context context, SpannableStringBuilder text, int checkedIcon,
            int uncheckedIcon, int index, int width, int radius, Drawable bg) {
        mContext = context;
        mText = text;
        mCheckedIcon = checkedIcon;
        mUncheckedIcon = uncheckedIcon;
        mWidth = width;
        mRadius = radius;
        mBackground = bg;
    }

    /**
     * Sets the state; the span must already be set on the text, whose line range then gets or
     * loses the done style.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        // Removing the previous style spans first means repeated calls never stack duplicate spans
        // on the line.
        if (mStrikeSpan != null) {
            mText.removeSpan(mStrikeSpan);
            mText.removeSpan(mColorSpan);
            mStrikeSpan = null;
            mColorSpan = null;
        }
        int start = mText.getSpanStart(this);
        int end = mText.getSpanEnd(this);
        // If this span is not on mText, getSpanStart returns -1, so only mChecked changes and no
        // style is added. Exclusive bounds keep text typed at either edge from picking up the done
        // style.
        if (checked && start >= 0 && end > start) {
            mStrikeSpan = new StrikethroughSpan();
            mColorSpan = new ForegroundColorSpan(
                    mContext.getResources().getColor(R.color.text_todo_done));
            mText.setSpan(mStrikeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mText.setSpan(mColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return mWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
            int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // Each line of the paragraph calls this method. Comparing the line start with the span
        // start limits drawing to the first line.
        if (!(text instanceof Spanned) || start != ((Spanned) text).getSpanStart(this)) {
            return;
        }
        Drawable icon = mContext.getDrawable(mChecked ? mCheckedIcon : mUncheckedIcon);
        int size = 2 * mRadius;
        // For right-to-left text (dir < 0), x is the margin edge on the text side, so the box is
        // placed to its left.
        int left = dir > 0 ? x : x - size;
        // ascent is negative, so this is the middle of the lower-case letters. For example,
        // baseline 100, ascent -30 and descent 8 give centerY 89, and with radius 12 the box spans
        // rows 77 to 101.
        int centerY = (int) (baseline + (p.ascent() + p.descent()) / 2);
        int iconTop = centerY - mRadius;
        if (mBackground != null) {
            mBackground.setBounds(left, iconTop, left + size, iconTop + size);
            mBackground.draw(c);
        }
        if (icon != null) {
            icon.setBounds(left, iconTop, left + size, iconTop + size);
            icon.draw(c);
        }
    }
}
