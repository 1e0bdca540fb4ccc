/*
 * Static helpers that write custom start and end tags into HTML output for two kinds of span. A
 * RelativeSizeSpan becomes hw_font with its size factor, and a TabSpan becomes tab_span with a
 * style string built by HtmlHelper. Any other span, or a null argument, appends nothing. Each
 * start call needs its matching end call for the same span, so the tags stay balanced.
 */
package com.example.android.notepad.richedit;

import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;
import android.text.style.RelativeSizeSpan;

import com.example.android.notepad.richedit.helper.HtmlHelper;
import com.example.android.notepad.richedit.span.TabSpan;

public class HwBaseHtml {

    /**
     * Output a CharacterStyle as HTML start.
     */
    protected static void machCharacterStyleStart(StringBuilder out, CharacterStyle span) {
        if ((out == null) || (span == null)) {
            return;
        }
        if (span instanceof RelativeSizeSpan) {
            out.append("<hw_font size =\"");
            // The float factor is appended as text. For example, 1.5 gives size ="1.5", which the
            // parser reads back with Float.valueOf.
            out.append(((RelativeSizeSpan) span).getSizeChange());
            out.append("\">");
        }
    }

    /**
    * Output a CharacterStyle as HTML end.
    */
    protected static void machCharacterStyleEnd(StringBuilder out, CharacterStyle span) {
        if ((out == null) || (span == null)) {
            return;
        }
        if (span instanceof RelativeSizeSpan) {
            out.append("</hw_font>");
        }
    }

    /**
    * Output a ParagraphStyle as HTML start.
    */
    protected static void machParagraphStyleStart(StringBuilder out, ParagraphStyle span) {
        if ((out == null) || (span == null)) {
            return;
        }
        if (span instanceof TabSpan) {
            TabSpan tabSpan = (TabSpan) span;
            out.append("<tab_span style =\"");
            // The style text is the comma-separated key:value list that TabStringer.toHwTab parses
            // when the HTML is read back.
            out.append(HtmlHelper.toTabSpanString(tabSpan));
            out.append("\">");
        }
    }

    /**
    * Output a ParagraphStyle as HTML end.
    */
    protected static void machParagraphStyleEnd(StringBuilder out, ParagraphStyle span) {
        if ((out == null) || (span == null)) {
            return;
        }
        if (span instanceof TabSpan) {
            out.append("</tab_span>");
        }
    }
}
