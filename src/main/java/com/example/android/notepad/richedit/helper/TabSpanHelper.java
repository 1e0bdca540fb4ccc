/*
 * Keeps list indentation spans (TabSpan) and numbered title spans (TitleSpan) stretched over whole
 * paragraphs of an Editable and renumbers titles as the user types, deletes, indents or outdents.
 * Paragraph bounds are found by scanning for '\n'; a paragraph span covers its line including the
 * trailing newline, and a line's span is looked up through a one-character query on that newline.
 * getIndexList turns the selection into line start offsets that setTabSpan, deleteTabSpan and
 * getTabEnabled walk line by line. The edit hooks inputText, beforeDeleteText and afterDeleteText
 * re-fit spans around an edit and then call checkTabSpan, which renumbers titles through
 * checkSelf, checkAfterSpan and checkLevelSpan; beforeDeleteText must run before the characters
 * are removed and afterDeleteText after.
 */
package com.example.android.notepad.richedit.helper;

import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.SparseIntArray;
import android.widget.EditText;

import com.example.android.notepad.richedit.span.TabSpan;
import com.example.android.notepad.richedit.span.TitleSpan;
import com.example.android.notepad.util.Log;

import java.util.ArrayList;

public class TabSpanHelper {
    /**
     * Shared zero-length result for the index helpers, so getIndexList and getIndexsOf never
     * return null and callers may read length directly.
     */
    private static final Integer[] sEmptyList = new Integer[0];
    public static final String TAG = "TabSpanHelper";
    public static final char ENTER = '\n';

    /**
     * Called after text has changed in [beforeStart, beforeEnd); widens that range to whole
     * paragraphs, copies list and size spans onto a newly typed line break, refits TabSpans and
     * renumbers titles.
     */
    public static void inputText(EditText editText, int beforeStart,
            int beforeEnd, int count) {
        Log.i(TAG, "inputText text =    start = " + beforeStart + "   end = " + beforeEnd);
        if (editText == null || beforeStart > beforeEnd || beforeStart < 0
                || editText.length() < beforeEnd) {
            return;
        }
        Editable text = editText.getText();

        // Keeps the caller's range, because the single-newline test below needs it after the range
        // has been widened.
        int oldStart = beforeStart;
        int oldEnd = beforeEnd;

        // Example: in "ab\ncd\nef" with beforeStart 4, afterN is 5 and beforeN is 2, so the range
        // becomes [3, 6), the whole "cd\n" line.
        int afterN = text.toString().indexOf(ENTER, beforeStart);
        int beforeN;
        if (beforeStart > 0) {
            beforeN = text.toString().lastIndexOf(ENTER, beforeStart - 1);
        } else {
            beforeN = -1;
        }
        // With no newline after the edit the paragraph runs to the last character.
        if (afterN < 0) {
            afterN = text.length() - 1;
        }

        if (afterN >= beforeStart) {
            beforeEnd = afterN;
        }
        // Includes the paragraph's own newline, because spans cover a line up to and including it.
        if (beforeEnd < text.length()) {
            beforeEnd = beforeEnd + 1;
        }

        if (beforeN == -1) {
            beforeStart = 0;
        } else {
            if ((beforeN + 1) < beforeStart) {
                beforeStart = beforeN + 1;
            }
        }

        Log.i(TAG, "inputText end text =    start = " + beforeStart + "   end = " + beforeEnd
                + "   afterN = " + afterN + "   beforeN = " + beforeN);

        // The edit was a single character and that character is a newline. If it sits at the start
        // of its line and count is 0, the spans of the following line are taken as the source;
        // otherwise the current line's spans are copied onto a new span starting just after the
        // newline.
        if ((oldEnd - 1) == oldStart && ENTER == text.charAt(oldStart)) {
            if (oldStart == beforeStart && oldEnd == beforeEnd && count == 0) {
                addSpanFromOld(editText, beforeStart, beforeEnd, beforeStart + 1, beforeEnd + 1,
                        true);
            } else {
                addSpanFromOld(editText, beforeEnd, beforeEnd, beforeStart, beforeEnd, false);
            }
        }

        // addSpanFromOld can delete or append a character, so the widened range is checked against
        // the text again before it is used.
        if (beforeStart < 0 || beforeEnd > text.length()) {
            return;
        }
        // Every TabSpan touching the edited paragraphs is pinned to exactly those paragraphs, and
        // numbering is then recalculated from the first of them.
        TabSpan[] tabSpans = text.getSpans(beforeStart, beforeEnd, TabSpan.class);
        if (tabSpans != null && tabSpans.length > 0) {
            updateSpans(text, (Object[]) tabSpans, beforeStart, beforeEnd);

            checkTabSpan(text, beforeStart);
        }

        RelativeSizeSpanHelper.updateRelativeSizeSpan(text, beforeStart, beforeEnd);
    }
    /**
     * Records, in the caller's map, each title level found in the range, keyed by level with
     * beforeStart as its value; returns null when the input is invalid or no title is found. The
     * filled map is meant for checkLevels. beforeEnd must be strictly less than the text length.
     */
    public static SparseIntArray getCheckLevelMap(Editable text, int beforeStart, int beforeEnd,
            SparseIntArray levels) {
        if (text == null || beforeStart > beforeEnd || beforeStart < 0 || text.length() <= beforeEnd
                || levels == null) {
            return null;
        }
        TitleSpan[] titleSpans = text.getSpans(beforeStart, beforeEnd, TitleSpan.class);
        if (titleSpans == null || titleSpans.length == 0) {
            return null;
        }
        int length = titleSpans.length;
        for (int i = 0; i < length; i++) {
            TitleSpan titleSpan = titleSpans[i];
            int level = titleSpan.getLevel();
            levels.put(level, beforeStart);
        }
        return levels;
    }
    /**
     * Must run before [start, end) is deleted: the paragraph spans at both ends of the deletion
     * are merged so that the joined line keeps the span of the first line.
     */
    public static void beforeDeleteText(Editable text, int start, int end) {
        Log.i(TAG, "beforeDeleteText    start = " + start + "   end = " + end);
        if (text == null || start > end || start < 0 || text.length() <= end) {
            return;
        }
        int afterN = text.toString().indexOf(ENTER, end);
        TabSpan[] spans = text.getSpans(start, start + 1, TabSpan.class);
        TabSpan[] tspans = text.getSpans(end, end + 1, TabSpan.class);
        // More than one TabSpan at either edge is treated as ambiguous, and no span is changed.
        if (spans == null || tspans == null || spans.length > 1 || tspans.length > 1) {
            Log.w(TAG, "spans is null or spans length is long");
            return;
        }
        // With no span at the start, the line after the deletion loses its span, because it is
        // about to join a line without one.
        if (spans.length == 0) {
            removeSpans(text, tspans);
        } else {
            // Example: spans A over "a\n" [0,2) and B over "b\n" [2,4); deleting the newline [1,2)
            // removes B and stretches A to [0,4), so after the deletion A covers "ab\n".
            int spanStart;
            spanStart = text.getSpanStart(spans[0]);
            if (afterN < 0) {
                afterN = text.length() - 1;
            }
            // When the end line has no span, A reaches through the newline that follows end, or to
            // the end of the text.
            int spanEnd = afterN + 1;
            if (tspans.length != 0) {
                spanEnd = text.getSpanEnd(tspans[0]);
            }
            removeSpans(text, tspans);
            text.setSpan(spans[0], spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Renumbers titles around the deletion point once the text is already shortened.
     */
    public static void afterDeleteText(Editable text, int start) {
        Log.i(TAG, "afterDeleteText start = " + start);

        checkTabSpan(text, start);
    }

    /**
     * Element 0 becomes true when any selected line has a TabSpan, so outdenting is possible.
     * Element 1 becomes true when any line has none or its first span's level is below 5, so
     * indenting is possible. Both stay false for a null editor or an empty selection list.
     */
    public static boolean[] getTabEnabled(EditText editText) {
        boolean[] enabled = {false,false};
        if(editText == null){
            return enabled;
        }
        Editable text = editText.getText();
        Integer[] mIndexList = getIndexList(editText);
        if (mIndexList == null || mIndexList.length == 0) {
            return enabled;
        }
        // The last index is the end sentinel, so len pairs of neighbours give one [start, end)
        // range per line.
        int len = mIndexList.length - 1;
        for (int i = 0; i < len; i++) {
            int spanStart = mIndexList[i];
            int spanEnd = mIndexList[i + 1];
            TabSpan[] spans = text.getSpans(spanStart, spanEnd, TabSpan.class);
            if (spans == null || spans.length == 0) {
                enabled[1] = true;
                continue;
            } else {
                enabled[0] = true;
            }
            if (spans[0].getLevel() < 5) {
                enabled[1] = true;
            }
        }
        return enabled;
    }

    /**
     * Indents every line in the selection: a line without a TabSpan gets a new one over the whole
     * line, and a line that has spans gets each of their levels raised by one.
     */
    public static void setTabSpan(EditText editText) {
        Log.i(TAG, "setTabSpan");
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        Integer[] mIndexList = getIndexList(editText);
        if (mIndexList == null || mIndexList.length == 0) {
            return;
        }
        int len = mIndexList.length - 1;
        for (int i = 0; i < len; i++) {
            int spanStart = mIndexList[i];
            int spanEnd = mIndexList[i + 1];
            TabSpan[] spans = text.getSpans(spanStart, spanEnd, TabSpan.class);
            if (spans == null || spans.length == 0) {
                text.setSpan(new TabSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                continue;
            }
            addTabSpansLevel(text, spans);
        }
        // Renumbering starts at the start of the last selected line, the second-to-last index; the
        // length check skips a list holding only the sentinel.
        if (mIndexList.length > 1 && mIndexList[mIndexList.length - 2] < text.length()) {
            checkTabSpan(text, mIndexList[mIndexList.length - 2]);
        }
    }
    /**
     * Outdents every selected line through removeTabSpan and renumbers from each changed line; it
     * relies on getIndexList never returning null.
     */
    public static void deleteTabSpan(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        Integer[] mIndexList = getIndexList(editText);
        int len = mIndexList.length - 1;
        for (int i = 0; i < len; i++) {
            int spanStart = mIndexList[i];
            int spanEnd = mIndexList[i + 1];
            TabSpan[] spans = text.getSpans(spanStart, spanEnd, TabSpan.class);
            if (spans.length > 0) {
                removeTabSpan(text, spans[0], spanStart, spanEnd);
                checkTabSpan(text, spanStart);
            }
        }
    }

    /**
     * Resolves the span's current bounds and does nothing when the span is not attached to the
     * text, for which getSpanStart returns -1.
     */
    private static void removeTabSpan(Editable text, TabSpan span) {
        if (text == null || span == null) {
            return;
        }
        int spanStart = text.getSpanStart(span);
        int spanEnd = text.getSpanEnd(span);
        if (spanStart < 0 || spanEnd < 0) {
            return;
        }
        removeTabSpan(text, span, spanStart, spanEnd);
    }

    /**
     * Lowers the level by one, or removes the span when it is at level 1 or below. The span is set
     * again on the same range so that the Editable reports a span change for the new level.
     */
    private static void removeTabSpan(Editable text, TabSpan span, int spanStart, int spanEnd) {
        if (text == null || span == null || spanStart < 0 || (spanEnd > text.length())
                || spanStart > spanEnd) {
            return;
        }
        if (span.getLevel() > 1) {
            span.removeLevel();
            text.setSpan(span, spanStart, spanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text.removeSpan(span);
        }
    }
    /**
     * Removes every span of the given class across the whole text.
     */
    public static <T> void removeSpans(Editable text, Class<T> classType) {
        if (text == null || classType == null) {
            return;
        }
        T[] spans = text.getSpans(0, text.length(), classType);
        removeSpans(text, (Object[])spans);
    }
    public static void removeSpans(Editable text, Object[] spans) {
        if (text == null || spans == null) {
            return;
        }
        for(Object span : spans){
            text.removeSpan(span);
        }
    }
    /**
     * Raises each span's level by one and sets it again on its own range so that the change is
     * reported.
     */
    public static void addTabSpansLevel(Editable text, TabSpan[] spans) {
        Log.i(TAG, "addTabSpansBeforeLeadingSpan");
        if (text == null || spans == null) {
            return;
        }
        for(TabSpan span : spans){
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            span.addLevel();
            text.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Detaches and reattaches each span on its current range; this also resets its flags to
     * SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public static void refreshSpans(Editable text, Object[] spans) {
        if (text == null || spans == null) {
            return;
        }
        for(Object span : spans){
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Keeps each span's start and moves its end to the given offset.
     */
    public static void updateSpans(Editable text, Object[] spans, int end) {
        if (text == null || spans == null) {
            return;
        }
        for(Object span : spans){
            int spanStart = text.getSpanStart(span);
            text.removeSpan(span);
            text.setSpan(span, spanStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
	/**
	 * Copies the TabSpan and RelativeSizeSpan found in [preStart, preEnd) onto [start, end). With
	 * isBeforeOld the new span takes the old number and the old span's number goes up by one.
	 * Otherwise the new span reaches the old span's end and takes the next number.
	 */
	private static void addSpanFromOld(EditText editText, int start, int end, int preStart,
            int preEnd, boolean isBeforeOld) {
        if (editText == null || start < 0 || preStart < 0 || end > editText.length()
                || preEnd > editText.length()) {
            return;
        }
        Log.i(TAG, "addSpanFromOld  text.length = " + editText.length() + "   start = " + start
                + "   end = " + end + "   oldStart = " + preStart + "   oldEnd = " + preEnd
                + "   isBefore = " + isBeforeOld);
        TabSpan tabSpan = null;
        Editable text = editText.getText();
        TabSpan[] spanss = text.getSpans(preStart, preEnd, TabSpan.class);
        if (spanss != null && spanss.length > 0) {
            Class<? extends TabSpan> bullClass = spanss[0].getClass();
            int level = spanss[0].getLevel();
            int number = spanss[0].getNumber();
            tabSpan = BulletSpanHelper.getTabSpan(bullClass);
            tabSpan.setLevel(level);
            // The old line is empty, because a newline follows the newly typed one. In that case
            // the typed newline at preStart-1 is deleted, the old span is moved onto [start, end)
            // and lowered one level, and the caret is put back where the newline was.
            if (isBeforeOld && ENTER == text.charAt(preStart)) {
                text.removeSpan(spanss[0]);
                text.delete(preStart - 1, preStart);
                text.setSpan(spanss[0], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                removeTabSpan(text, spanss[0]);
                editText.setSelection(preStart - 1);
                return;
            }
            if (isBeforeOld) {
                tabSpan.setNumber(number);
                spanss[0].addNumber();
            } else {
                // getSpanEnd returns -1 for a detached span, so the text end is used instead.
                end = text.getSpanEnd(spanss[0]);
                if (end <= -1) {
                    end = text.length();
                }
                tabSpan.setNumber(number + 1);
            }
            // When the old span ends before the new range starts, there is no line to hold the new
            // span, so a newline is appended and the span covers just that character.
            if (start > end) {
                text.append(ENTER);
                editText.setSelection(start);
                end = start + 1;
            }
            text.setSpan(tabSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        RelativeSizeSpan[] textSizeSpans = text.getSpans(preStart, preEnd, RelativeSizeSpan.class);
        if (textSizeSpans != null && textSizeSpans.length > 0) {
            RelativeSizeSpan textSizeSpan = RelativeSizeSpanHelper
                    .getTextRelativeSizeSpan(textSizeSpans[0]);
            // As with the TabSpan, only the non-before case stretches the size span to the old
            // span's end.
            if (!isBeforeOld) {
                end = text.getSpanEnd(textSizeSpans[0]);
                if (end <= -1) {
                    end = text.length();
                }
            }
            // With no range left for the size span, the text size of the old range is applied
            // through the editor instead.
            if (start > end) {
                int textSizeIndex = RelativeSizeSpanHelper.getTextSizeIndex(editText, preStart,
                        preEnd);
                RelativeSizeSpanHelper.setRTTextSize(editText, textSizeIndex);
                return;
            }
            text.setSpan(textSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
	}
    /**
     * Pins every given span to exactly [start, end); a range outside the text leaves all spans
     * untouched.
     */
    public static void updateSpans(Editable text, Object[] spans, int start, int end) {
        if (text == null || spans == null || start < 0 || end > text.length() || start > end) {
            return;
        }
        for(Object span : spans){
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Like updateSpans but without range checks, so invalid offsets reach setSpan unchanged.
     */
    public static void addSpans(Editable text, Object[] spans, int start, int end) {
        if (text == null || spans == null) {
            return;
        }
        for(Object span : spans){
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    /**
     * Returns the start offset of each line touched by the selection, followed by one past the
     * last line's newline as an end sentinel. Example: "ab\ncd\nef" with selection 1..4 gives [0,
     * 3, 6], the lines [0,3) and [3,6).
     */
    public static Integer[] getIndexList(EditText editText) {
        if (editText == null) {
            return sEmptyList;
        }
        Editable text = editText.getText();

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A selection start of 0 gives lastIndexOf a negative index, which returns -1, so
        // beforeStart becomes 0.
        int beforeStart = text.toString().lastIndexOf(ENTER, start - 1);
        int end2 = text.toString().indexOf(ENTER, end);
        beforeStart = beforeStart + 1;
        if (end2 < 0) {
            end2 = text.length() - 1;
        }
        // Empty text makes end2 equal to -1, which falls below beforeStart and yields the empty
        // list.
        if (beforeStart > end2) {
            return sEmptyList;
        }
        return getIndexsOf(text.toString(), ENTER, beforeStart, end2);
    }
    /**
     * Same as the editor version but for a plain string and explicit offsets; a start of 0 or less
     * yields the empty array.
     */
    public static Integer[] getIndexList(String text,int start,int end) {
        if (text == null || start < 1 || end > text.length()) {
            return sEmptyList;
        }
        int beforeStart = text.lastIndexOf(ENTER, start - 1);
        int end2 = text.indexOf(ENTER, end);
        beforeStart = beforeStart + 1;
        if (end2 < 0) {
            end2 = text.length() - 1;
        }
        if (beforeStart > end2) {
            return sEmptyList;
        }
        return getIndexsOf(text.toString(), ENTER, beforeStart, end2);
    }
    /**
     * Collects first+1 for each newline at offsets start..end, which is where the next line
     * begins. Then start is added at the front and end+1 at the back unless already present, so a
     * newline exactly at end does not duplicate the sentinel.
     */
    public static Integer[] getIndexsOf(String str, int search, int start, int end) {
        Log.i(TAG, "getIndexsOf   start = " + start + "   end = " + end);
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (start > end) {
            return sEmptyList;
        }
        int first = str.indexOf(search, start);
        for (; first - 1 < end && first != -1; first = str.indexOf(search, first + 1)) {
            list.add(Integer.valueOf(first + 1));
        }
        if (-1 == list.indexOf(Integer.valueOf(start))) {
            list.add(0, Integer.valueOf(start));
        }
        if (-1 == list.lastIndexOf(Integer.valueOf(end + 1))) {
            list.add(Integer.valueOf(end + 1));
        }
        return list.toArray(new Integer[0]);
    }
    /**
     * Walks the lines after a title and renumbers later titles of the same level and class as
     * number+1, number+2 and so on. It skips deeper levels and stops at a line without a title, at
     * a title of a smaller level number, or at the text end.
     */
    private static void checkAfterSpan(Spannable text, TitleSpan tSpan, int spanStart, int spanEnd) {
        if (text == null) {
            return;
        }
        if (spanEnd == text.length()) {
            return;
        }
        int number = tSpan.getNumber();
        int level = tSpan.getLevel();

        // The newline found at or after spanEnd ends the next line, so its one-character span
        // query finds that line's title.
        int afterN = text.toString().indexOf(ENTER, spanEnd);
        Log.i(TAG, "do while number = " + number + "   level = " + level + "   afterN = " + afterN);
        while (true) {
            if (afterN < 0) {
                afterN = text.length() - 1;
            }
            TitleSpan[] aspans = text.getSpans(afterN, afterN + 1, TitleSpan.class);
            if (aspans == null || aspans.length == 0) {
                return;
            }

            Class<? extends TitleSpan> titleClass = tSpan.getClass();
            if (level > aspans[0].getLevel()) {
                return;
            }
            // A same-level title of another class starts a new sequence at 1, and its own
            // followers are renumbered by recursion; when it already has 1, nothing after it can
            // change.
            if (level == aspans[0].getLevel() && !titleClass.isInstance(aspans[0])) {
                if (1 == aspans[0].getNumber()) {
                    return;
                }
                aspans[0].setNumber(1);
                int s = text.getSpanStart(aspans[0]);
                int e = text.getSpanEnd(aspans[0]);
                checkAfterSpan(text, aspans[0], s, e);
                return;
            } else if (level == aspans[0].getLevel() && titleClass.isInstance(aspans[0])) {
                aspans[0].setNumber(number + 1);
                number++;
            }
            // The last line has been checked once afterN points at the final character.
            if (afterN == text.length() - 1) {
                return;
            }
            afterN = text.toString().indexOf(ENTER, afterN + 1);
        }

    }
    /**
     * Replays the map from getCheckLevelMap: for each recorded level, fixes the first title of
     * that level after the recorded offset.
     */
    public static void checkLevels(Spannable text, SparseIntArray levels) {
        if (text == null || levels == null) {
            return;
        }
        int size = levels.size();
        for (int i = 0; i < size; i++) {
            int level = levels.keyAt(i);
            int start = levels.valueAt(i);
            checkLevelSpan(text, start, level);
        }
    }
    /**
     * Finds the first title of the given level after the line containing spanStart, then fixes its
     * own number and those after it. Levels below 1 and offsets outside the text are ignored, so
     * callers may pass level-1 when the level is 1.
     */
    private static void checkLevelSpan(Spannable text, int spanStart, int level) {
        if (text == null || level < 1 || spanStart < 0 || spanStart >= text.length()) {
            return;
        }
        int checkLevel = level;
        // The first newline ends spanStart's own line and the second ends the next line, so the
        // search begins one line down.
        int afterN = text.toString().indexOf(ENTER, spanStart);
        if (afterN < 0 || afterN == text.length() - 1) {
            return;
        }
        afterN = text.toString().indexOf(ENTER, afterN + 1);
        Log.i(TAG, "checkLowLevel   start = " + spanStart + "    afterN = " + afterN +
                "   checkLevel = " + checkLevel);
        while (true) {
            if (afterN < 0) {
                afterN = text.length() - 1;
            }
            TitleSpan[] stSpans = text.getSpans(afterN, afterN + 1, TitleSpan.class);
            if (stSpans == null || stSpans.length == 0) {
                return;
            }
         
            // Titles of other levels are passed over; only a line with no title ends the search
            // early.
            if (checkLevel == stSpans[0].getLevel()) {
                spanStart = text.getSpanStart(stSpans[0]);
                int spanEnd = text.getSpanEnd(stSpans[0]);                
                checkSelf(text, stSpans[0], spanStart, spanEnd);               
                checkAfterSpan(text, stSpans[0], spanStart, spanEnd);             
                return;
            }
            if (afterN == text.length() - 1) {
                return;
            }
            afterN = text.toString().indexOf(ENTER, afterN + 1);
        }
    }
    /**
     * Sets tSpan's number from the nearest earlier title of the same level. It becomes that
     * title's number plus 1 when the class matches, and 1 otherwise. Going back stops at a line
     * with no title, at a higher-level title or at the start of the text, and then the number is 1.
     */
    private static void checkSelf(Spannable text, TitleSpan tSpan, int spanStart, int spanEnd) {
        if (text == null || tSpan == null || spanStart > spanEnd) {
            return;
        }
        if (spanStart < 1) {
            tSpan.setNumber(1);
            return;
        }
        // This newline ends the previous line, so the one-character query reads that line's title;
        // once the search reaches -1 it is clamped to 0 and checks the first character, and the
        // beforeN <= 0 test ends the loop.
        int beforeN = text.toString().lastIndexOf(ENTER, spanStart - 1);
        while (true) {
            if (beforeN < 0) {
                beforeN = 0;
            }
            TitleSpan[] bspans = text.getSpans(beforeN, beforeN + 1, TitleSpan.class);
            if (bspans == null || bspans.length == 0) {
                tSpan.setNumber(1);
                return;
            }

            int level = tSpan.getLevel();
            Class<? extends TitleSpan> titleClass = tSpan.getClass();
            if (level == bspans[0].getLevel()) {
                if (!titleClass.isInstance(bspans[0])) {
                    tSpan.setNumber(1);
                    return;
                }
                int number = bspans[0].getNumber();
                // The number is set only when it differs.
                if (number + 1 == tSpan.getNumber()) {
                    return;
                }
                tSpan.setNumber(number + 1);
                return;
            }
            if (level > bspans[0].getLevel() || beforeN <= 0) {
                tSpan.setNumber(1);
                return;
            }
            beforeN = text.toString().lastIndexOf(ENTER, beforeN - 1);

        }
    }

    /**
     * When end falls inside a line that has a TabSpan, the span is stretched to the whole line,
     * through its newline or the text end. Example: in "ab\ncd" with end 4, the span becomes
     * [3,5). Every span found is removed, but only the first is reattached.
     */
    public static void checkTabSpanEnd(Editable text, int end) {
        if (text == null || end <= 0 || text.length() <= end) {
            return;
        }
        if (text.charAt(end - 1) == ENTER) {
            return;
        }
        TabSpan[] spans = text.getSpans(end - 1, end, TabSpan.class);
        if (spans == null || spans.length == 0) {
            return;
        }
        int start = text.toString().lastIndexOf(ENTER, end - 1);
        int end2 = text.toString().indexOf(ENTER, end);
        start = start + 1;
        if (end2 < 0) {
            end2 = text.length() - 1;
        }
        end2 = end2 + 1;
        removeSpans(text, spans);
        text.setSpan(spans[0], start, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Renumbers titles around the line at start. A title there is fixed together with its
     * followers and the nearest titles one level above and below. Otherwise the TabSpan level
     * there, or 1 when there is none, drives checks at that level and the levels next to it.
     */
    public static void checkTabSpan(Spannable text, int start) {
        Log.i(TAG, "checkAfterSpan start = " + start);
        if (text == null || start < 0 || start >= text.length()) {
            return;
        }

        TitleSpan[] tSpans = text.getSpans(start, start + 1, TitleSpan.class);
        if (tSpans != null && tSpans.length > 0) {
            int s = text.getSpanStart(tSpans[0]);
            int e = text.getSpanEnd(tSpans[0]);
            checkSelf(text, tSpans[0], s, e);
            checkAfterSpan(text, tSpans[0], s, e);
            checkLevelSpan(text, s, tSpans[0].getLevel() - 1);
            checkLevelSpan(text, s, tSpans[0].getLevel() + 1);
            return;
        }

        TabSpan[] tspans = text.getSpans(start, start + 1, TabSpan.class);
        int level = 1;
        if (tspans != null && tspans.length > 0) {
            level = tspans[0].getLevel();
        }
        checkLevelSpan(text, start, level);
        checkLevelSpan(text, start, level - 1);
        checkLevelSpan(text, start, level + 1);
    }
	
}
