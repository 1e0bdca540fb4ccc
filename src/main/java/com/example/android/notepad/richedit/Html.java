package com.example.android.notepad.richedit;

import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;

import com.example.android.notepad.richedit.span.TabSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Converts note text to the stored markup and back. Only the note's own styles are written:
 * TabSpan as tab_span and RelativeSizeSpan as hw_font (HwBaseHtml); the text itself is kept
 * exactly, newlines and spaces included, with only &lt;, &gt; and &amp; escaped.
 * Tags are written at the exact offsets of their spans, so a size span that runs over several
 * list lines stays one span; HtmlToSpannedConverter reads each tag kind on its own.
 */
public class Html extends HwBaseHtml {

    private Html() {
    }

    /**
     * Returns the text with its spans, as read from markup written by {@link #toHtml}.
     */
    public static Spanned fromHtml(String source) {
        return new HtmlToSpannedConverter(source).convert();
    }

    /**
     * Returns the markup of the text and its tab and size spans.
     */
    public static String toHtml(Spanned text) {
        StringBuilder out = new StringBuilder();
        List<Tag> tags = new ArrayList<Tag>();
        // Only TabSpan, as a paragraph tag, and CharacterStyle spans are written. Any other span
        // is dropped.
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            boolean paragraph = span instanceof TabSpan;
            if (!paragraph && !(span instanceof CharacterStyle)) {
                continue;
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Empty spans have no text to wrap and are skipped.
            if (start < end) {
                tags.add(new Tag(span, start, end, paragraph));
            }
        }
        // Opened in order of start; at one offset the longer span (then the paragraph) opens
        // first, so it closes last.
        Collections.sort(tags, new Comparator<Tag>() {
            @Override
            public int compare(Tag a, Tag b) {
                if (a.mStart != b.mStart) {
                    return a.mStart - b.mStart;
                }
                if (a.mEnd != b.mEnd) {
                    return b.mEnd - a.mEnd;
                }
                return (a.mParagraph == b.mParagraph) ? 0 : (a.mParagraph ? -1 : 1);
            }
        });

        List<Tag> open = new ArrayList<Tag>();
        int next = 0;
        // Runs up to and including text.length(), so spans that end at the end of the text still
        // close.
        for (int i = 0; i <= text.length(); i++) {
            // At each offset, tags close before new ones open, last opened first. Example: A over
            // [0,5) and B over [2,8) give open A at 0, open B at 2, close A at 5, close B at 8.
            for (int j = open.size() - 1; j >= 0; j--) {
                Tag tag = open.get(j);
                if (tag.mEnd == i) {
                    writeEnd(out, tag);
                    open.remove(j);
                }
            }
            // The sort puts every tag that starts at offset i together, beginning at next.
            while (next < tags.size() && tags.get(next).mStart == i) {
                Tag tag = tags.get(next++);
                writeStart(out, tag);
                open.add(tag);
            }
            if (i < text.length()) {
                withinEscape(out, text.charAt(i));
            }
        }
        return out.toString();
    }

    private static void writeStart(StringBuilder out, Tag tag) {
        if (tag.mParagraph) {
            machParagraphStyleStart(out, (ParagraphStyle) tag.mSpan);
        } else {
            machCharacterStyleStart(out, (CharacterStyle) tag.mSpan);
        }
    }

    private static void writeEnd(StringBuilder out, Tag tag) {
        if (tag.mParagraph) {
            machParagraphStyleEnd(out, (ParagraphStyle) tag.mSpan);
        } else {
            machCharacterStyleEnd(out, (CharacterStyle) tag.mSpan);
        }
    }

    /**
     * Only these three characters are escaped. Newlines and spaces pass as they are, which
     * readEntity undoes on reading.
     */
    private static void withinEscape(StringBuilder out, char c) {
        if (c == '<') {
            out.append("&lt;");
        } else if (c == '>') {
            out.append("&gt;");
        } else if (c == '&') {
            out.append("&amp;");
        } else {
            out.append(c);
        }
    }

    private static class Tag {
        final Object mSpan;
        final int mStart;
        final int mEnd;
        final boolean mParagraph;

        Tag(Object span, int start, int end, boolean paragraph) {
            mSpan = span;
            mStart = start;
            mEnd = end;
            mParagraph = paragraph;
        }
    }
}
