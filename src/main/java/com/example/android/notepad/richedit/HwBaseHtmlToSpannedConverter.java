/*
 * Turns three custom tags met while parsing HTML into spans: hw_font, tab_span and element. Each
 * start tag puts a zero-length marker at the current end of the builder, holding the tag's
 * attribute. The matching end tag finds the latest marker of that kind, removes it, and covers the
 * text appended since with the real span: a RelativeSizeSpan, a TabSpan subclass or an
 * ElementSpan. The handlers must be called in document order while text is appended, because the
 * span range comes from the builder's length at each call.
 */
package com.example.android.notepad.richedit;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.example.android.notepad.richedit.helper.BulletSpanHelper;
import com.example.android.notepad.richedit.span.CellSpan;
import com.example.android.notepad.richedit.span.ElementSpan;
import com.example.android.notepad.richedit.span.HwBulletSpan;
import com.example.android.notepad.richedit.span.LetterSpan;
import com.example.android.notepad.richedit.span.NumberSpan;
import com.example.android.notepad.richedit.span.TabSpan;
import com.example.android.notepad.util.Log;

import org.xml.sax.Attributes;

/**
 * Handles the custom tags when converting HTML to spanned text.
 */
public class HwBaseHtmlToSpannedConverter {
    public static final String TAG_HW_FONTSIZE = "hw_font";
    public static final String TAG = "HwBaseHtmlToSpanned";

    protected void handleStartTag(String tag, Attributes attributes,
            SpannableStringBuilder mSpannableStringBuilder) {
        if ((tag == null) || (attributes == null) || (mSpannableStringBuilder == null)) {
            return;
        }

        Log.i(TAG, "handleStartTag  tag = " + tag);
        // font size:
        if (tag.equalsIgnoreCase(TAG_HW_FONTSIZE)) {
            startFontSize(mSpannableStringBuilder, attributes);
        } else if (tag.equals("tab_span")) {
            startTabSpan(mSpannableStringBuilder, attributes);
        } else if (tag.equals("element")) {
            startElementSpan(mSpannableStringBuilder, attributes);
        }
    }

    protected void handleEndTag(String tag, SpannableStringBuilder mSpannableStringBuilder) {
        if ((tag == null) || (mSpannableStringBuilder == null)){
            return;
        }
        Log.i(TAG, "handleEndTag  tag = " + tag);
        if (tag.equalsIgnoreCase(TAG_HW_FONTSIZE)) {
            endFontSize(mSpannableStringBuilder);
        } else if (tag.equals("tab_span")) {
            endTabSpan(mSpannableStringBuilder);
        } else if (tag.equals("element")) {
            endElementSpan(mSpannableStringBuilder);
        }
    }

    /**
     * Temporary marker that holds the raw size string until the end tag.
     */
    public static class FontSize {
        public String mSize;

        public FontSize(String size) {
            mSize = size;
        }
    }

    public static void startFontSize(SpannableStringBuilder mSpannableStringBuilder,
             Attributes attributes) {
        if ((mSpannableStringBuilder == null) || (attributes == null)) {
            return;
        }
        // The attribute is looked up with no namespace.
        String size = attributes.getValue("", "size");
        int len = mSpannableStringBuilder.length();
        // A zero-length marker at the current end records where the sized text starts.
        mSpannableStringBuilder.setSpan(new FontSize(size), len, len, Spanned.SPAN_MARK_MARK);
    }

    public static void endFontSize(SpannableStringBuilder mSpannableStringBuilder) {
        if (mSpannableStringBuilder == null) {
            return;
        }
        int len = mSpannableStringBuilder.length();
        // Taking the latest FontSize marker closes nested hw_font tags innermost first.
        Object obj = HtmlToSpannedConverter.getLast(mSpannableStringBuilder, FontSize.class);
        int where = mSpannableStringBuilder.getSpanStart(obj);

        mSpannableStringBuilder.removeSpan(obj);

        // An empty range drops the size. Example: a marker at length 5 and an end at length 9 give
        // a RelativeSizeSpan over 5 to 9.
        if (where != len) {
            FontSize span = (FontSize) obj;
            if ((TextUtils.isEmpty(span.mSize)) || (span.mSize == null)) {
                return;
            }
            mSpannableStringBuilder.setSpan(new RelativeSizeSpan(
                  Float.valueOf(span.mSize)), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Tab description read from the style attribute. Type 1 is a plain tab, 2 number, 3 letter, 4
     * bullet and 5 cell, as mapped in createFromHwTab.
     */
    public static class HwTab {
        public int mType;
        public int mLevel;
        public int mNumber;
        public HwTab() {
            mType = 1;
            mLevel = 1;
            mNumber = 1;
        }
        public HwTab(int type, int level, int number) {
            this.mType = type;
            this.mLevel = level;
            this.mNumber = number;
        }
    }

    public static void startTabSpan(SpannableStringBuilder mSpannableStringBuilder,
            Attributes attributes) {
        if ((mSpannableStringBuilder == null) || (attributes == null) ){
            return;
        }

        String style = attributes.getValue("", "style");
        int len = mSpannableStringBuilder.length();
        // toHwTab parses a style such as "type:2,level:1,number:3" into the marker object.
        mSpannableStringBuilder.setSpan(TabStringer.toHwTab(style),
                len, len, Spanned.SPAN_MARK_MARK);
    }

    public static void endTabSpan(SpannableStringBuilder mSpannableStringBuilder) {
        if (mSpannableStringBuilder == null) {
            return;
        }
        int len = mSpannableStringBuilder.length();
        Object obj = HtmlToSpannedConverter.getLast(mSpannableStringBuilder, HwTab.class);
        int where = mSpannableStringBuilder.getSpanStart(obj);

        mSpannableStringBuilder.removeSpan(obj);

        // Only a non-empty range gets a TabSpan. The marker is removed either way.
        if (where != len) {
            HwTab tab = (HwTab) obj;
            TabSpan span = createFromHwTab(tab);
            mSpannableStringBuilder.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static TabSpan createFromHwTab(HwTab tab) {
        if (tab == null) {
            return null;
        }
        Class<? extends TabSpan> bulletSpanClass = null;
        // Any type outside 1 to 5 leaves the class null before the call to
        // BulletSpanHelper.getTabSpan.
        switch(tab.mType) {
            case 2:
                bulletSpanClass = NumberSpan.class;
                break;
            case 4:
                bulletSpanClass = HwBulletSpan.class;
                break;
            case 3:
                bulletSpanClass = LetterSpan.class;
                break;
            case 5:
                bulletSpanClass = CellSpan.class;
                break;
            case 1:
                bulletSpanClass = TabSpan.class;
                break;
            default:
                break;
        }
        TabSpan span = BulletSpanHelper.getTabSpan(bulletSpanClass);
            // Level and number are copied onto the new span unchanged.
            span.setLevel(tab.mLevel);
            span.setNumber(tab.mNumber);
        return span;
    }
    public static class Element {
        public String mType;

        public Element(String type) {
            mType = type;
        }
    }
    public static void startElementSpan(SpannableStringBuilder mSpannableStringBuilder,
             Attributes attributes) {
        if ((mSpannableStringBuilder == null) || (attributes == null)) {
            return;
        }
        String type = attributes.getValue("", "type");
        int len = mSpannableStringBuilder.length();
        Log.i(TAG, "startElementSpan the length = " + len);
        mSpannableStringBuilder.setSpan(
                new Element(type), len, len, Spanned.SPAN_MARK_MARK);
    }

    public static void endElementSpan(SpannableStringBuilder mSpannableStringBuilder) {
        if (mSpannableStringBuilder == null) {
            return;
        }
        int len = mSpannableStringBuilder.length();
        Object obj = HtmlToSpannedConverter.getLast(mSpannableStringBuilder, Element.class);
        int where = mSpannableStringBuilder.getSpanStart(obj);

        mSpannableStringBuilder.removeSpan(obj);
        Log.i(TAG, "endElementSpan the length = " + len + " the start = " + where);

        Element span = (Element) obj;
        // Unlike font and tab, an empty element is still kept, as a zero-length mark span at that
        // position.
        if (where < len) {
            mSpannableStringBuilder.setSpan(new ElementSpan(span.mType),
                    where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (where == len) {
            mSpannableStringBuilder.setSpan(new ElementSpan(span.mType),
                    where, len, Spanned.SPAN_MARK_MARK);
        }
    }
}
