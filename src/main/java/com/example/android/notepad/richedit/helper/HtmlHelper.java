/*
 * Supplies the keys and numeric type codes used when TabSpans are written as strings. It maps a
 * span to its code by checking its subclass, and it turns a span into text through a TabStringer.
 */
package com.example.android.notepad.richedit.helper;

import com.example.android.notepad.richedit.TabStringer;
import com.example.android.notepad.richedit.span.CellSpan;
import com.example.android.notepad.richedit.span.HwBulletSpan;
import com.example.android.notepad.richedit.span.LetterSpan;
import com.example.android.notepad.richedit.span.NumberSpan;
import com.example.android.notepad.richedit.span.TabSpan;

/**
 * HtmlHelper.class.
 * Span to Html helper.<br>
 */
public class HtmlHelper {
    /**
     * The Unicode object replacement character.
     */
    public static final String IMAGE_STRING = "\uFFFC";

    public static final String KEY_NUMBER = "number";

    public static final String KEY_LEVEL = "level";

    public static final String KEY_TYPE = "type";

    /**
     * Type codes returned by getTabSpanType; TYPE_DEFAULT is not returned by it.
     */
    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_TAB = 1;

    public static final int TYPE_NUMBER = 2;

    public static final int TYPE_LETTER = 3;

    public static final int TYPE_BULLET = 4;

    public static final int TYPE_CELL = 5;

    public static String toTabSpanString(TabSpan tabSpan) {
        // The output is whatever TabStringer writes for this single span.
        TabStringer stringer = new TabStringer();
        stringer.write(tabSpan);
        return stringer.toString();
    }

    public static int getTabSpanType(TabSpan tabSpan) {
        // A null span gets the same code as a plain TabSpan or any subclass not listed below.
        if (tabSpan == null) {
            return TYPE_TAB;
        } else if (tabSpan instanceof NumberSpan) {
            return TYPE_NUMBER;
        } else if (tabSpan instanceof LetterSpan) {
            return TYPE_LETTER;
        } else if (tabSpan instanceof HwBulletSpan) {
            return TYPE_BULLET;
        } else if (tabSpan instanceof CellSpan) {
            return TYPE_CELL;
        } else {
            return TYPE_TAB;
        }
    }
}
