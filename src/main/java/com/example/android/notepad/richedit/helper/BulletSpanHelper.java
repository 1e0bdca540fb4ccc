/*
 * Changes the list or indent style of the lines covered by an EditText selection by adding,
 * swapping or removing TabSpan subclasses. Line ranges come from TabSpanHelper.getIndexList as a
 * list of boundaries, where each neighbouring pair is one line. setBulletSpan first asks
 * getBulletSpan whether all selected lines already share one span type. If they do, it toggles
 * that type; if not, it converts every line to the requested type. getTabSpan creates the span
 * instances, and deleteSpanIfNeed lowers or removes the span on a single line at the start of the
 * text.
 */
package com.example.android.notepad.richedit.helper;

import android.text.Editable;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.widget.EditText;

import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.richedit.span.CellSpan;
import com.example.android.notepad.richedit.span.HwBulletSpan;
import com.example.android.notepad.richedit.span.LetterSpan;
import com.example.android.notepad.richedit.span.NumberSpan;
import com.example.android.notepad.richedit.span.TabSpan;
import com.example.android.notepad.richedit.span.TitleSpan;
import com.example.android.notepad.util.Log;

/**
 * Rich text tab span helpers, span specific get, set, and so on.<br>
 */
public class BulletSpanHelper {
    private static final String TAG = "BulletSpanHelper";
    /**
     * Line break that setBulletSpan appends when the text has no line range to put a span on.
     */
    public static final char ENTER = '\n';

    /**
     * Get the TitleSpan type shared by all selected lines.
     *
     * @param editText editText
     * @param <T> T
     * @return the common TitleSpan class, or null if there is none
     */
    public static <T> Class<? extends TitleSpan> getBulletSpan(EditText editText) {
        if (editText == null) {
            return null;
        }

        Editable editable = editText.getText();
        // Boundaries pair up into lines: for example {0, 5, 12} means the lines [0, 5) and [5,
        // 12), so exactly two entries means one line.
        Integer[] levels = TabSpanHelper.getIndexList(editText);
        if (levels == null || levels.length < 2) {
            return null;
        }
        if (levels.length == 2) {
            // For a single line, only the first span returned decides the result, even if other
            // TitleSpans overlap that line.
            TitleSpan[] tabSpans = editable.getSpans(levels[0], levels[1], TitleSpan.class);
            if (tabSpans == null || tabSpans.length == 0) {
                return null;
            }
            return tabSpans[0].getClass();
        } else {
            Class tabType = null;
            // A line without a TitleSpan makes the result null. So does a line whose first span's
            // exact class differs from the first line's class, so subclasses count as different
            // types.
            for (int i = 0; i < levels.length - 1; i++) {
                TitleSpan[] tabSpans = editable.getSpans(levels[i], levels[i + 1], TitleSpan.class);
                if (tabSpans == null || tabSpans.length == 0) {
                    return null;
                }
                if (tabType == null) {
                    tabType = tabSpans[0].getClass();
                } else if (tabType != tabSpans[0].getClass()) {
                    return null;
                }
            }
            return tabType;
        }
    }

    /**
     * Set TabSpan.
     *
     * @param bulletSpan BulletSpan.class
     * @param text EditText
     */
    public static <T> void setBulletSpan(Class<T> bulletSpan, EditText text) {
        if (text == null) {
            return;
        }
        Log.i(TAG, "setBulletSpan T = " + bulletSpan);
        Editable editable = text.getText();

        // The selection is read before a possible append, so it can be set back afterwards.
        int start = text.getSelectionStart();
        int end = text.getSelectionEnd();
        Integer[] levels = TabSpanHelper.getIndexList(text);

        // no line to apply the span to yet: append a line break and retry
        if (levels == null || levels.length < 2) {
            editable.append(BulletSpanHelper.ENTER);
            // Restores the selection read earlier, so the appended break does not leave the cursor
            // or selection somewhere else.
            text.setSelection(start, end);
            levels = TabSpanHelper.getIndexList(text);
        }

        // Even after the append there is still no line range, so nothing is changed.
        if (levels == null || levels.length < 2) {
            return;
        }
        if (levels.length == 2) {
            TabSpan[] tabSpans = editable.getSpans(levels[0], levels[1], TabSpan.class);
            if (tabSpans != null && tabSpans.length != 0) {
                // The line already has a span, so it is toggled or converted rather than stacked
                // with a second one.
                replaceSpansIfNeed(bulletSpan, editable, tabSpans, null);
            } else {
                TabSpan tabSpan = getTabSpan(bulletSpan);
                // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge of the line range is
                // not covered by the new span.
                editable.setSpan(tabSpan, levels[0], levels[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TabSpanHelper.checkTabSpan(editable, levels[0]);
        } else {
            // Maps each level to the start offset of the first span seen at that level;
            // checkLevels receives it after all lines are handled.
            SparseIntArray levelOffsets = new SparseIntArray();
            // Null when the lines have no common TitleSpan type, which selects the convert-all
            // branch below.
            Class<? extends TitleSpan> cls = getBulletSpan(text);
            // all selected lines share one span type: toggle or replace it
            if (cls != null) {
                for (int i = 0; i < levels.length - 1; i++) {
                    TabSpan[] tabSpans = editable.getSpans(levels[i], levels[i + 1], TabSpan.class);
                    if (tabSpans != null && tabSpans.length > 0) {
                        replaceSpansIfNeed(bulletSpan, editable, tabSpans, levelOffsets);
                    }
                }
                TabSpanHelper.checkLevels(editable, levelOffsets);
                return;
            }

            // mixed lines: replace existing spans and set spans on lines without one
            for (int i = 0; i < levels.length - 1; i++) {
                TabSpan[] tabSpans = editable.getSpans(levels[i], levels[i + 1], TabSpan.class);
                if (tabSpans != null && tabSpans.length > 0) {
                    replaceSpans(bulletSpan, editable, tabSpans, levelOffsets);
                } else {
                    TabSpan tabSpan = getTabSpan(bulletSpan);
                    editable.setSpan(tabSpan, levels[i], levels[i + 1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Each new span is filed under level 1, and only the start of the first line
                    // that had no span is kept.
                    if (levelOffsets.indexOfKey(1) < 0) {
                        levelOffsets.put(1, levels[i]);
                    }
                }
            }
            TabSpanHelper.checkLevels(editable, levelOffsets);
            return;
        }
    }

    /**
     * Get TabSpan instance.
     * @param bulletSpan BulletSpan.class
     * @return TabSpan
     * @param <T> T
     */
    public static <T> TabSpan getTabSpan(Class<T> bulletSpan) {
        // Matches exact classes only. A null or any other class, TabSpan.class included, yields a
        // plain TabSpan.
        if (HwBulletSpan.class == bulletSpan) {
            return new HwBulletSpan();
        } else if (CellSpan.class == bulletSpan) {
            return new CellSpan();
        } else if (bulletSpan == NumberSpan.class) {
            return new NumberSpan();
        } else if (LetterSpan.class == bulletSpan) {
            return new LetterSpan();
        } else {
            return new TabSpan();
        }
    }

    /**
     * Delete TabSpan, decrement the level of TabSpan or delete.
     *
     * @param text EditText
     * @return if delete TabSpan
     */
    public static boolean deleteSpanIfNeed(EditText text) {
        if (text == null) {
            return false;
        }
        int start = text.getSelectionStart();
        int end = text.getSelectionEnd();
        // Acts only when the cursor is collapsed at offset 0; any other cursor position or
        // selection leaves the spans alone.
        if (start != 0 || end != 0) {
            return false;
        }
        Integer[] levels = TabSpanHelper.getIndexList(text);
        // Only a selection covering exactly one line is handled.
        if (levels == null || levels.length != 2) {
            return false;
        }
        Editable editable = text.getText();

        TabSpan[] tabSpans = editable.getSpans(levels[0], levels[1], TabSpan.class);
        if (tabSpans == null || tabSpans.length == 0) {
            return false;
        }

        // A level-1 span is removed entirely; higher levels step down by one instead.
        if (tabSpans[0].getLevel() == 1) {
            editable.removeSpan(tabSpans[0]);
        } else {
            // The range is read before removeSpan, because a detached span no longer reports a
            // start or end. The same object is then set again over that range with the lowered
            // level.
            int start1 = editable.getSpanStart(tabSpans[0]);
            int end1 = editable.getSpanEnd(tabSpans[0]);
            editable.removeSpan(tabSpans[0]);
            tabSpans[0].setLevel(tabSpans[0].getLevel() - 1);
            editable.setSpan(tabSpans[0], start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TabSpanHelper.checkTabSpan(editable, levels[0]);
        RTUtils.refreshLineSpace(text);
        return true;
    }

    /**
     * replace Spans if the spans need replace.
     *
     * @param bulletSpan BulletSpan.class
     * @param editable Editable
     * @param spans TabSpan[]
     * @param levelOffsets first start offset per level, may be null
     * @param <T> T
     */
    private static <T> void replaceSpansIfNeed(Class<T> bulletSpan, Editable editable, TabSpan[] spans, SparseIntArray levelOffsets) {
        // Returns without changes if any argument is null. levelOffsets may be null, as in the
        // single-line path of setBulletSpan.
        if (bulletSpan == null || editable == null || spans == null) {
            return;
        }
        Log.i(TAG, "replaceSpansIfNeed T = " + bulletSpan);
        for (TabSpan tabSpan : spans) {
            int start = editable.getSpanStart(tabSpan);
            int end = editable.getSpanEnd(tabSpan);
            int level = tabSpan.getLevel();
            if (levelOffsets != null) {
                if (levelOffsets.indexOfKey(level) < 0) {
                    levelOffsets.put(level, start);
                }
            }
            // The line already has the requested type at level 1, so applying it again removes the
            // span (a toggle off).
            if (bulletSpan.isInstance(tabSpan) && level == 1) {
                editable.removeSpan(tabSpan);
            } else {
                TabSpan newTabSpan;
                // With the same type at a deeper level, the span becomes a plain TabSpan and keeps
                // its indent. For example, NumberSpan level 2 plus NumberSpan.class gives TabSpan
                // level 2.
                if (bulletSpan.isInstance(tabSpan) && level > 1) {
                    newTabSpan = getTabSpan(TabSpan.class);
                } else {
                    newTabSpan = getTabSpan(bulletSpan);
                }
                newTabSpan.setLevel(level);
                editable.removeSpan(tabSpan);
                editable.setSpan(newTabSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static <T> void replaceSpans(Class<T> bulletSpan, Editable editable, TabSpan[] spans, SparseIntArray levelOffsets) {
        Log.i(TAG, "replaceSpans T = " + bulletSpan);
        if (bulletSpan == null || editable == null || spans == null || levelOffsets == null) {
            Log.i(TAG, "replaceSpans  no spans replce");
            return;
        }

        // Unlike replaceSpansIfNeed, this never removes spans; spans already of the requested type
        // stay as they are.
        for (TabSpan tabSpan : spans) {
            int start = editable.getSpanStart(tabSpan);
            int end = editable.getSpanEnd(tabSpan);
            int level = tabSpan.getLevel();
            if (levelOffsets.indexOfKey(level) < 0) {
                levelOffsets.put(level, start);
            }
            // Other types are swapped for the requested type at the same level and over the same
            // range.
            if (!bulletSpan.isInstance(tabSpan)) {
                TabSpan newTabSpan = getTabSpan(bulletSpan);
                newTabSpan.setLevel(level);
                editable.removeSpan(tabSpan);
                editable.setSpan(newTabSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * remove spans by the editable and the spans.
     * @param editable Editable
     * @param spans Object[]
     */
    public static void removeSpans(Editable editable, Object[] spans) {
        // Null input is ignored; each span in the array is detached from the editable.
        if (editable == null || spans == null) {
            return;
        }
        for (Object span : spans) {
            editable.removeSpan(span);
        }
    }
}
