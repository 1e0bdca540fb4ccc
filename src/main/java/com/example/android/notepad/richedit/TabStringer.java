/*
 * Builds and parses the compact tab style text "type:N,level:N,number:N". A write call appends the
 * three pairs for a TabSpan or an HwTab, and toString returns the text. toHwTab splits the text
 * back into an HwTab.
 */
package com.example.android.notepad.richedit;

import com.example.android.notepad.richedit.HwBaseHtmlToSpannedConverter.HwTab;
import com.example.android.notepad.richedit.helper.HtmlHelper;
import com.example.android.notepad.richedit.span.TabSpan;

/**
 * Tab Stringer converts HwTab or TabSpan to String.
 */
public class TabStringer {
    /**
     * Accumulates output. Writes are never cleared, so each style string needs a new instance.
     */
    final StringBuilder out = new StringBuilder();

    public void write(TabSpan tab) {
        if (tab == null) return;

        // A TabSpan's type code comes from HtmlHelper, not from the span itself.
        keyValue("type", HtmlHelper.getTabSpanType(tab));
        out.append(',');
        keyValue("level", tab.getLevel());
        out.append(',');
        keyValue("number", tab.getNumber());
    }
    public void write(HwTab tab) {
        if (tab == null) return;
        keyValue("type", tab.mType);
        out.append(',');
        keyValue("level", tab.mLevel);
        out.append(',');
        keyValue("number", tab.mNumber);
    }

    public TabStringer keyValue(String key, int value) {
        key(key);
        out.append(':');
        value(value);
        return this;
    }

    public TabStringer key(String key) {
        out.append(key);
        return this;
    }
    public TabStringer value(int value) {
        out.append(value);
        return this;
    }

    /**
     * Tab span style { type,level,number} to {@link HwTab}.
     * @param style Style.
     * @return return {@link HwTab}.
     */
    public static HwTab toHwTab(String style) {
        HwTab tab = null;
        int type = 0;
        int level = 0;
        int number = 0;

        // Each entry is split at ':' and its value parsed as an int. Unknown keys are ignored, and
        // missing keys stay 0. Example: "type:2,level:1,number:3" gives HwTab(2, 1, 3).
        String[] entrys = style.split(",");
        if (entrys.length == 0) {
            return tab;
        }
        for (String entry : entrys) {
            String[] keyValue = entry.split(":");
            String key = keyValue[0];
            int value = Integer.parseInt(keyValue[1]);
            if ("type".equals(key)) {
                type = value;
            }

            if ("level".equals(key)) {
                level = value;
            }

            if ("number".equals(key)) {
                number = value;
            }
        }
        tab =  new HwTab(type, level, number);
        return tab;
    }
    @Override
    public String toString() {
        return out.toString();
    }
}
