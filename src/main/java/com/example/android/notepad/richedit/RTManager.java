/*
 * Static entry points that route editor events and toolbar actions to the tab, size and list span
 * helpers, so callers deal with one class only.
 */
package com.example.android.notepad.richedit;

import android.text.Editable;
import android.widget.EditText;

import com.example.android.notepad.richedit.helper.BulletSpanHelper;
import com.example.android.notepad.richedit.helper.RelativeSizeSpanHelper;
import com.example.android.notepad.richedit.helper.TabSpanHelper;

/**
 * Entry point of the rich-text editing: keeps list, indent and size spans aligned to the lines
 * while text is typed or deleted, and applies the toolbar actions.
 */
public class RTManager {

    /**
     * Call before the characters from start to end are removed; only tab spans are adjusted at
     * this point.
     */
    public static void beforeDeleteText(Editable text, int start, int end) {
        TabSpanHelper.beforeDeleteText(text, start, end);
    }

    public static void inputText(EditText editText, int start, int end, int before) {
        if (editText == null) {
            return;
        }
        // Tab spans are adjusted before size spans.
        TabSpanHelper.inputText(editText, start, end, before);
        RelativeSizeSpanHelper.inputText(editText.getText(), start, end);
    }

    /**
     * Call after the deletion with the offset where it happened; tab spans are again handled
     * first.
     */
    public static void afterDeleteText(Editable text, int start) {
        TabSpanHelper.afterDeleteText(text, start);
        RelativeSizeSpanHelper.afterDeleteText(text, start);
    }

    public static void setRTTextSize(EditText editText, int index) {
        RelativeSizeSpanHelper.setRTTextSizeTab(editText, index);
    }

    public static <T> void setBulletSpan(Class<T> bulletSpan, EditText editText) {
        BulletSpanHelper.setBulletSpan(bulletSpan, editText);
    }

    public static void addTabSpan(EditText editText) {
        TabSpanHelper.setTabSpan(editText);
    }

    public static void deleteTabSpan(EditText editText) {
        TabSpanHelper.deleteTabSpan(editText);
    }
}
