/*
 * Parses tag markup into a SpannableStringBuilder in one left-to-right pass. Plain characters and
 * decoded entities collect in a buffer, and each tag first flushes that buffer, so the start and
 * end handlers see the builder at the tag's exact text offset. Open tags are kept by name in
 * mOpenTags; an end tag closes the most recent open tag of that name, and stray end tags are
 * dropped.
 */
package com.example.android.notepad.richedit;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import org.xml.sax.helpers.AttributesImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the markup written by {@link Html#toHtml}: the text is taken as written (entities
 * decoded), every tag goes to HwBaseHtmlToSpannedConverter, and tags that are never closed end
 * with the text. Tags of one kind pair up innermost first; tags of different kinds may overlap.
 */
class HtmlToSpannedConverter extends HwBaseHtmlToSpannedConverter {
    private final String mSource;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * Names of tags opened and not yet closed, oldest first; the same name may occur more than
     * once.
     */
    private final List<String> mOpenTags = new ArrayList<String>();

    HtmlToSpannedConverter(String source) {
        // A null source is read as empty text.
        mSource = source == null ? "" : source;
    }

    /**
     * Returns the most recently set span of the given kind, or null.
     */
    static <T> T getLast(Spanned text, Class<T> kind) {
        T[] objs = text.getSpans(0, text.length(), kind);
        if (objs.length == 0) {
            return null;
        }
        return objs[objs.length - 1];
    }

    Spanned convert() {
        int length = mSource.length();
        int i = 0;
        StringBuilder chars = new StringBuilder();
        while (i < length) {
            char c = mSource.charAt(i);
            // A '<' with no later '>', or one not followed by a tag start, is kept as a plain
            // character; for example "a < b" stays text.
            int close = (c == '<' && isTagStart(i + 1)) ? mSource.indexOf('>', i + 1) : -1;
            if (close < 0) {
                if (c == '&') {
                    i = readEntity(i, chars);
                } else {
                    chars.append(c);
                    i++;
                }
                continue;
            }
            // Flushes the buffered text before the tag so that spans start and end at the right
            // offsets.
            mBuilder.append(chars);
            chars.setLength(0);
            readTag(mSource.substring(i + 1, close));
            i = close + 1;
        }
        mBuilder.append(chars);
        // Tags still open are closed at the end of the text, last opened first.
        for (int t = mOpenTags.size() - 1; t >= 0; t--) {
            handleEndTag(mOpenTags.get(t), mBuilder);
        }
        mOpenTags.clear();
        return mBuilder;
    }

    /**
     * A '<' starts a tag only when a name, '/', '!' or '?' follows it.
     */
    private boolean isTagStart(int index) {
        if (index >= mSource.length()) {
            return false;
        }
        char c = mSource.charAt(index);
        return Character.isLetter(c) || c == '/' || c == '!' || c == '?';
    }

    private int readEntity(int start, StringBuilder chars) {
        // With no ';' after the '&', or with a name that is not known, the '&' is kept as text and
        // reading resumes right after it. For example "&#x41;" and "&#65;" both yield "A", while
        // "&foo;" stays as written.
        int semi = mSource.indexOf(';', start);
        String name = semi > start ? mSource.substring(start + 1, semi) : "";
        String value = null;
        if ("lt".equals(name)) {
            value = "<";
        } else if ("gt".equals(name)) {
            value = ">";
        } else if ("amp".equals(name)) {
            value = "&";
        } else if ("quot".equals(name)) {
            value = "\"";
        } else if ("apos".equals(name)) {
            value = "'";
        } else if (name.startsWith("#") && name.length() > 1) {
            // Bad digits and out-of-range code points both throw IllegalArgumentException, and the
            // '&' is then kept as text.
            try {
                int code = name.charAt(1) == 'x' || name.charAt(1) == 'X'
                        ? Integer.parseInt(name.substring(2), 16)
                        : Integer.parseInt(name.substring(1));
                value = new String(Character.toChars(code));
            } catch (IllegalArgumentException e) {
                value = null;
            }
        }
        if (value == null) {
            chars.append('&');
            return start + 1;
        }
        chars.append(value);
        return semi + 1;
    }

    private void readTag(String body) {
        // Comments, declarations and processing instructions are skipped.
        if (body.startsWith("!") || body.startsWith("?")) {
            return;
        }
        boolean end = body.startsWith("/");
        int pos = end ? 1 : 0;
        int nameEnd = pos;
        // The name ends at whitespace or '/' and is lowercased, so tag names match regardless of
        // case.
        while (nameEnd < body.length() && !Character.isWhitespace(body.charAt(nameEnd))
                && body.charAt(nameEnd) != '/') {
            nameEnd++;
        }
        String name = body.substring(pos, nameEnd).toLowerCase();
        if (name.isEmpty()) {
            return;
        }
        if (end) {
            // lastIndexOf pairs the end tag with the innermost open tag of that name.
            int open = mOpenTags.lastIndexOf(name);
            if (open >= 0) {
                mOpenTags.remove(open);
                handleEndTag(name, mBuilder);
            }
            return;
        }
        handleStartTag(name, readAttributes(body, nameEnd), mBuilder);
        // A body ending in '/', as in "br/", opens and closes at once and is never kept open.
        if (body.endsWith("/")) {
            handleEndTag(name, mBuilder);
        } else {
            mOpenTags.add(name);
        }
    }

    /**
     * Reads name="value", name='value', name=value and bare names; spaces around '=' are allowed.
     */
    private static AttributesImpl readAttributes(String body, int from) {
        AttributesImpl attributes = new AttributesImpl();
        int i = from;
        int length = body.length();
        while (i < length) {
            // Whitespace and stray '/' between attributes are skipped; an empty name ends the
            // loop.
            while (i < length && (Character.isWhitespace(body.charAt(i)) || body.charAt(i) == '/')) {
                i++;
            }
            int nameStart = i;
            while (i < length && body.charAt(i) != '=' && !Character.isWhitespace(body.charAt(i))
                    && body.charAt(i) != '/') {
                i++;
            }
            if (i == nameStart) {
                break;
            }
            // Attribute names are lowercased, while values keep their case.
            String name = body.substring(nameStart, i).toLowerCase();
            while (i < length && Character.isWhitespace(body.charAt(i))) {
                i++;
            }
            String value = "";
            if (i < length && body.charAt(i) == '=') {
                i++;
                while (i < length && Character.isWhitespace(body.charAt(i))) {
                    i++;
                }
                // A quoted value runs to the matching quote, or to the end of the body if none
                // follows. For example, size = "1.5" gives size and 1.5, and a bare name gets an
                // empty value.
                if (i < length && (body.charAt(i) == '"' || body.charAt(i) == '\'')) {
                    int quoteEnd = body.indexOf(body.charAt(i), i + 1);
                    if (quoteEnd < 0) {
                        quoteEnd = length;
                    }
                    value = body.substring(i + 1, quoteEnd);
                    i = quoteEnd + 1;
                } else {
                    int valueStart = i;
                    while (i < length && !Character.isWhitespace(body.charAt(i))) {
                        i++;
                    }
                    value = body.substring(valueStart, i);
                }
            }
            attributes.addAttribute("", name, name, "CDATA", value);
        }
        return attributes;
    }
}
