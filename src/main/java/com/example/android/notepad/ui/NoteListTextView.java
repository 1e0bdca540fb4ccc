/*
 * Builds a one-line search-result snippet. From the note text and the search keyword it cuts a
 * window around the first match, trims each side with an ellipsis so the keyword fits within the
 * view's maximum width, and colors the result. setCustomTextNoGenerate and setRegex only store
 * input. genarateText, also reached through the Generator interface's generate, does the work and
 * returns the SpannableString for the caller to display.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.cachepool.Generator;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

import java.util.Locale;

public class NoteListTextView extends TextView implements Generator<SpannableString> {
    private static final String TAG = "NoteListTextView";

    // full text to display
    private String mText = "";

    // keyword to be highlighted
    private String mRegex = "";

    /**
     * Initialized before the constructor body runs; the constructor replaces it with the control
     * color when that color is nonzero.
     */
    private int color = getContext().getApplicationContext().getResources().getColor(
            R.color.search_text_color);

    public NoteListTextView(Context context) {
        this(context, null);
    }

    public NoteListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int colorFul = Utils.getControlColor(context);
        setRangeInThai(context);
        if (colorFul != 0) {
            color = colorFul;
        }
        
    }

    /**
     * Sets the custom text
     * 
     * @param text
     *            the custom text
     */
    public void setCustomTextNoGenerate(String text) {
        mText = (TextUtils.isEmpty(text)) ? "" : text;
    }

    public void setRegex(String regex) {
        // A null or empty keyword is ignored, so the previous keyword stays in place.
        if (regex == null || "".equals(regex)) {
            return;
        }
        mRegex = regex;
    }

    public String getRegex() {
        return mRegex;
    }

    private void setRangeInThai(Context context) {
        if (!Locale.getDefault().getCountry().equals("TH")) {
            setPadding(getPaddingStart(), 0, getPaddingRight(), 0);
            return;
        }
        // The cast applies to density before the multiplication, so a density of 2.75 gives 2 * 4
        // = 8 pixels of top and bottom padding.
        int paddingTB = (int) context.getResources().getDisplayMetrics().density * 4;
        setPaddingRelative(getPaddingStart(), paddingTB, getPaddingRight(), paddingTB);
    }

    /**
     * add color span to text.
     */
    private SpannableString addColorSpan(String title, boolean isNeedfill) {
        // When only the keyword is kept, the whole string is colored. Otherwise
        // NotesUtils.setSelect receives the snippet, the unlowered keyword and the color.
        if (isNeedfill) {
            SpannableString spannableTitle = new SpannableString(title);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spannableTitle.setSpan(colorSpan, 0, title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableTitle;
        } else {
            return NotesUtils.setSelect(title, mRegex, color);
        }
    }

    public SpannableString genarateText() {
        // the full text
        String text = this.mText;

        // replace final sigma with sigma
        String regula = NotesUtils.lowerSameLength(mRegex).replace(
                "\u03c2", "\u03c3");
        // The match index found here is used on the original text below, so this lowering must
        // keep the string length unchanged.
        String realText = NotesUtils.lowerSameLength(text).replace(
                "\u03c2", "\u03c3");
        
        // find the location that the text to be highlighted in the text body.
        int origen = realText.indexOf(regula);
        // No match returns the full text with no coloring. An empty keyword matches at index 0,
        // which gives a snippet built from up to the first 150 characters.
        if (origen < 0) {
            return new SpannableString(text);
        }
        Paint p = getPaint();
        String subLeft = text.substring(0, origen);
        String subRight = text.substring(origen + regula.length());
        // At most 150 characters are kept on each side of the match, those nearest the keyword,
        // before any measuring.
        if (subLeft.length() > 150) {
            subLeft = subLeft.substring(subLeft.length() - 150);

        }
        if (subRight.length() > 150) {
            subRight = subRight.substring(0, 150);
        }

        // width of the keyword and the space left around it
        float keyWidth = p.measureText(regula);
        // Width left for context around the keyword. With a maximum width of 300 px and a keyword
        // 60 px wide, 240 px remain, and each side may use 120 px before it counts as over.
        float leftAndRight = getMaxWidth() - keyWidth;
        // widths of the text on each side of the keyword
        float usedLeft = p.measureText(subLeft);
        float usedRight = p.measureText(subRight);

        boolean isLOver = false;
        boolean isROver = false;
        if (usedLeft > leftAndRight / 2) {
            isLOver = true;
        }

        if (usedRight > leftAndRight / 2) {
            isROver = true;
        }

        String subStringleft = null;
        String subStringRight = null;

        boolean isNeedfill = false;

        // If the keyword is as wide as the maximum or wider, only the keyword is kept and
        // ellipsizing is turned off.
        if (leftAndRight <= 0) {
            setEllipsize(null);
            subStringleft = text.substring(origen, origen + regula.length());
            isNeedfill = true;
        } else {
            // both start and end need to ellipsize then get middle part
            subStringleft = subLeft;
            subStringRight = subRight;
            // Continuing the example, a 200 px left side with a 50 px right side leaves only the
            // left side over, so it is cut from its start to 240 - 50 = 190 px. If both sides were
            // over, each would be cut to 120 px.
            if (isLOver && isROver) {
                subStringleft = TextUtils.ellipsize(subLeft, getPaint(), leftAndRight / 2,
                        TextUtils.TruncateAt.START).toString();
                subStringRight = TextUtils.ellipsize(subRight, getPaint(), leftAndRight / 2,
                        TextUtils.TruncateAt.END).toString();
            } else if (isLOver) {
                // substringLeft needs ellipsize, follow substringRight's length
                subStringleft = TextUtils.ellipsize(subLeft, getPaint(), leftAndRight - usedRight,
                        TextUtils.TruncateAt.START).toString();
            } else if (isROver) {
                // SubstringRight needs ellipsize, follow substringLeft's length
                subStringRight = TextUtils.ellipsize(subRight, getPaint(), leftAndRight - usedLeft,
                        TextUtils.TruncateAt.END).toString();
            }
            subStringleft = subStringleft + text.substring(origen, origen + regula.length())
                    + subStringRight;
        }

        return addColorSpan(subStringleft, isNeedfill);
    }

    @Override
    public SpannableString generate(Object[] keys) {
        return genarateText();
    }

    /**
     * Reports three keys, although generate ignores its keys and builds from the stored text and
     * keyword.
     */
    @Override
    public int getKeysLength() {
        return 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
