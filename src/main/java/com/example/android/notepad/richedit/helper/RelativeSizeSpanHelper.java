package com.example.android.notepad.richedit.helper;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.EditText;

import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.util.Log;

/**
 * RelativeSizeSpanHelper.class.
 * Rich text span relative helpers, span specific get, set, and so on.<br>
 */
public class RelativeSizeSpanHelper {
    /**
     * Index 1 (1.0f) is the unscaled default. resetSize, DEFAULT_SIZE_INDEX and the "no span"
     * results of getTextSize all depend on this.
     */
    private static final float[] mSizes = new float[] {0.85f, 1.0f, 1.15f, 1.3f, 1.45f};
    /**
     * This is shared static state for every editor: the size used for new input and for
     * getTextRelativeSizeSpan().
     */
    private static int mSizeIndex = 1;

    private static final int DEFAULT_FONTSIZE = 15;

    private static final String TAG = "RelativeSizeSpanHelper";

    private static final int DEFAULT_SIZE_INDEX = 1;

    /**
     * Tolerance for float comparison; for example 1.15f matches a stored 1.149f.
     */
    private static final float MIN_FLOAT = 0.01f;

    /**
     * reset the size index.
     */
    public static void resetSize() {
        mSizeIndex = 1;
    }

    /**
     * set size.
     * @param index size index.
     */
    public static void setSize(int index) {
        if (index < 0 || index > mSizes.length - 1) {
            Log.w(TAG, "setSize index is out of bound");
            return;
        }
        mSizeIndex = index;
    }

    public static int getSizeLength() {
        return mSizes.length;
    }

    public static boolean isEquals(float size1, float size2) {
        if (Math.abs(size1 - size2) < MIN_FLOAT) {
            return true;
        }
        return false;
    }

    /**
     * get size index for the size.
     * @param size size.
     * @return size index.
     */
    private static int getSizeIndex(float size) {
        for (int i = 0; i < mSizes.length; i++) {
            if (isEquals(mSizes[i], size)) {
                return i;
            }
        }
        // A size not in mSizes falls back to index 1 instead of failing.
        return DEFAULT_SIZE_INDEX;
    }

    /**
     * Get the size index of the selected lines.
     * @param text EditText
     * @return size index, or -1 if there is none or the lines differ
     */
    public static int getTextSize(EditText text) {
        if (text == null) {
            return -1;
        }

        Editable editable = text.getText();
        Integer[] levels = TabSpanHelper.getIndexList(text);
        if (levels == null || levels.length < 2) {
            return -1;
        }
        // A line with no RelativeSizeSpan counts as the default index 1.
        if (levels.length == 2) {
            RelativeSizeSpan[] sizes = editable.getSpans(levels[0], levels[1], RelativeSizeSpan.class);
            if (sizes == null || sizes.length == 0) {
                return 1;
            }
            return getSizeIndex(sizes[0].getSizeChange());
        } else {
            int size = -1;
            for (int i = 0; i < levels.length - 1; i++) {
                RelativeSizeSpan[] sizes = editable.getSpans(levels[i], levels[i + 1], RelativeSizeSpan.class);
                if (sizes == null || sizes.length == 0) {
                    // A line without a span counts as size 1 and is compared with the earlier
                    // lines like any other.
                    if (size != -1 && size != 1) {
                        return -1;
                    }
                    size = 1;
                } else if (size == -1) {
                    size = getSizeIndex(sizes[0].getSizeChange());
                } else if (size != getSizeIndex(sizes[0].getSizeChange())) {
                    return -1;
                }
            }
            return size;
        }
    }

    /**
     * set selected lines tab size span.
     * @param text EditText
     * @param index size index
     */
    public static void setRTTextSizeTab(EditText text, int index) {
        Log.i(TAG, "setRTTextSizeTab index = "+index);
        if (text == null) {
            return;
        }

        if (index < 0 || index > mSizes.length - 1) {
            Log.w(TAG, "setRTTextSizeTab  index is out of bound");
            return;
        }

        Editable editable = text.getText();
        mSizeIndex = index;

        Integer[] levels = TabSpanHelper.getIndexList(text);
        if (levels == null || levels.length < 2) {
            return;
        }
        // Each selected line has its old size spans removed and gets one new span covering the
        // whole line.
        for (int i = 0; i < levels.length - 1; i++) {
            RelativeSizeSpan[] spans = editable.getSpans(levels[i], levels[i + 1], RelativeSizeSpan.class);
            TabSpanHelper.removeSpans(editable, spans);
            RelativeSizeSpan span = getTextRelativeSizeSpan(index);
            editable.setSpan(span, levels[i], levels[i + 1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * set RTText size, repalce the old span, if span is null, create it.
     * @param text EditText
     * @param index size index
     */
    public static void setRTTextSize(EditText text, int index) {
        if (text == null) {
            Log.w(TAG, "setRTTextSize text is null");
            return;
        }

        // Out of range indexes are clamped here, unlike setRTTextSizeTab, which rejects them.
        if (index < 0) {
            index = 0;
        }
        if (index >= mSizes.length) {
            index = mSizes.length - 1;
        }
        mSizeIndex = index;

        Editable editable = text.getText();

        int selectionStart = text.getSelectionStart();
        int selectionEnd = text.getSelectionEnd();

        Log.i(TAG, "setRTTextSize index = "+index+"   start = "+selectionStart+"   end = "+selectionEnd);

        // The ends are ordered and floored at 0 because selection start may be after end, and
        // either can be -1 when there is no selection.
        int minSelection = Math.max(0, Math.min(selectionStart, selectionEnd));
        int maxSelection = Math.max(0, Math.max(selectionStart, selectionEnd));
        selectionStart = minSelection;
        selectionEnd = maxSelection;

        // A caret with no selected text only updates mSizeIndex, which later input then picks up
        // through inputText.
        if (selectionStart == selectionEnd) {
            return;
        }
        RelativeSizeSpan span = getTextRelativeSizeSpan(index);
        if (span == null) {
            return;
        }
        // Overlapping spans must be cut back before the new span is set, or two sizes would cover
        // the same text.
        replaceSizeSpanIfNeed(editable, selectionStart, selectionEnd);
        editable.setSpan(span, selectionStart, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * replace the old span, if the span need to replace.
     * @param editable editable
     * @param selectionStart Start selection index
     * @param selectionEnd End selection index
     */
    private static void replaceSizeSpanIfNeed(Editable editable, int selectionStart, int selectionEnd) {
        if(selectionStart >= selectionEnd) {
            return;
        }
        if (editable == null) {
            return;
        }
        RelativeSizeSpan[] sizeSpans = editable.getSpans(selectionStart, selectionEnd, RelativeSizeSpan.class);
        if (sizeSpans == null || sizeSpans.length <= 0) {
            return;
        }
        RelativeSizeSpan firstSizeSpan = sizeSpans[0];
        RelativeSizeSpan lastSizeSpan = sizeSpans[sizeSpans.length - 1];
        replaceSizeSpan(editable, firstSizeSpan, selectionStart, selectionEnd);

        // Only the first and last spans can reach past the selection, so the ones between are
        // removed outright.
        if (firstSizeSpan == lastSizeSpan) {
            return;
        }
        replaceSizeSpan(editable, lastSizeSpan, selectionStart, selectionEnd);
        for (int i = 1; i < sizeSpans.length - 1; i++) {
            editable.removeSpan(sizeSpans[i]);
        }
    }

    /**
     * cut the selection out of an existing span, if the span need to replace.
     * @param editable editable
     * @param replaceSpan the existing span to trim or remove
     * @param selectionStart Start selection index
     * @param selectionEnd End selection index
     */
    public static void replaceSizeSpan(Editable editable, RelativeSizeSpan replaceSpan,
            int selectionStart, int selectionEnd) {
        if (editable == null || replaceSpan == null) {
            return;
        }
        if (selectionStart > selectionEnd) {
            return;
        }
        int spanStart = editable.getSpanStart(replaceSpan);
        int spanEnd = editable.getSpanEnd(replaceSpan);
        Log.i(TAG, "replaceFirstSizeSpanIfNeed selectionStart = "+selectionStart+"   selectionEnd = "+selectionEnd+"   spanStart = "+spanStart+"   spanEnd = "+spanEnd);

        // Four cases: a span inside the selection is removed; one wider than the selection splits
        // into two; one overlapping on the left or right is trimmed to the part outside.
        if (spanStart >= selectionStart && spanEnd <= selectionEnd) {
            editable.removeSpan(replaceSpan);
        } else if (spanStart < selectionStart && spanEnd > selectionEnd) {
            // For example a span 0–20 with a selection 5–10 becomes 0–5, plus a new span of the
            // same size at 10–20.
            editable.setSpan(replaceSpan, spanStart, selectionStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (replaceSpan instanceof RelativeSizeSpan) {
                float proportion = replaceSpan.getSizeChange();
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(proportion);
                editable.setSpan(relativeSizeSpan, selectionEnd, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (spanStart < selectionStart && spanEnd <= selectionEnd) {
            editable.setSpan(replaceSpan, spanStart, selectionStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (spanStart >= selectionStart && spanEnd > selectionEnd) {
            editable.setSpan(replaceSpan, selectionEnd, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Get TextSize by size index.
     * @param context Context.
     * @param index size index.
     * @return AbsoluteSizeSpan var.
     */
    public static AbsoluteSizeSpan getTextSizeSpan(Context context, int index) {
        if (context == null) {
            return null;
        }

        if (index < 0 || index >= mSizes.length) {
            return null;
        }

        float size = mSizes[index];
        // For example index 3 gives 1.3 × getDimens(15).
        float textSize = size * RTUtils.getDimens(DEFAULT_FONTSIZE);

        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) textSize);

        return sizeSpan;
    }

    /**
     * get the default RelativeSizeSpan.
     * @return the default RelativeSizeSpan.
     */
    public static RelativeSizeSpan getTextRelativeSizeSpan() {
        float size = mSizes[mSizeIndex];
        return new RelativeSizeSpan(size);
    }

    /**
     * get the size size span.
     * @param size size
     * @return the size size span
     */
    public static RelativeSizeSpan getTextRelativeSizeSpan(float size) {
        return new RelativeSizeSpan(size);
    }

    /**
     * get the size span by size index.
     * @param index size index
     * @return the size span
     */
    public static RelativeSizeSpan getTextRelativeSizeSpan(int index) {
        if (index < 0 || index >= mSizes.length) {
            return null;
        }

        float size = mSizes[index];
        return new RelativeSizeSpan(size);
    }

    /**
     * get the span by size span.
     * @param sizeSpan size span
     * @return the size span
     */
    public static RelativeSizeSpan getTextRelativeSizeSpan(RelativeSizeSpan sizeSpan) {
        RelativeSizeSpan span =
            sizeSpan == null ? getTextRelativeSizeSpan() : new RelativeSizeSpan(sizeSpan.getSizeChange());
        return span;
    }

    /**
     * give inputted text the current size: extend an adjacent span of that size, or set a new one.
     * @param editable editable
     * @param start start index
     * @param end end index
     */
    public static void inputText(Editable editable, int start, int end) {
        Log.i(TAG, "inputText text =    start = "+start+"   end = "+end);
        if(editable == null || start > end || start < 0 || editable.length() < end) {
            return;
        }
        RelativeSizeSpan[] spanss = editable.getSpans(start, end, RelativeSizeSpan.class);
        if(spanss != null && spanss.length > 0) {
            Log.i(TAG, "inputText spanss is not null");
            return;
        }

        if (start > 0) {
            RelativeSizeSpan[] spans = editable.getSpans(start - 1, start, RelativeSizeSpan.class);
            if (spans != null && spans.length > 0) {
                RelativeSizeSpan preSpan = spans[spans.length - 1];
                float p = preSpan.getSizeChange();
                // A neighbour span is extended only when its size equals the current size, so new
                // text does not take on an older, different size.
                if(isEquals(p, mSizes[mSizeIndex])) {
                    editable.setSpan(preSpan, editable.getSpanStart(preSpan), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return;
                }
            }
        }

        if (end < editable.length()) {
            RelativeSizeSpan[] spans = editable.getSpans(end, end + 1, RelativeSizeSpan.class);
            if (spans != null && spans.length > 0) {
                RelativeSizeSpan netxSpan = spans[spans.length - 1];
                float p = netxSpan.getSizeChange();
                if(isEquals(p, mSizes[mSizeIndex])) {
                    editable.setSpan(netxSpan, start, editable.getSpanEnd(netxSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return;
                }
            }
        }


        RelativeSizeSpan relativeSizeSpan = getTextRelativeSizeSpan(mSizeIndex);
        if (relativeSizeSpan == null) {
            return;
        }
        editable.setSpan(relativeSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * update RelativeSizeSpan.
     * @param editable editable
     * @param start start index
     * @param end end index
     */
    public static void updateRelativeSizeSpan(Editable editable, int start, int end) {
        if (editable == null || start < 0 || end > editable.length() || start > end) {
            return;
        }

        RelativeSizeSpan[] sizeSpans = editable.getSpans(start, end, RelativeSizeSpan.class);
        if (sizeSpans != null && sizeSpans.length > 0) {
            // All spans in the range are removed, then the first one is set again over exactly
            // start–end.
            TabSpanHelper.removeSpans(editable, sizeSpans);
            editable.setSpan(sizeSpans[0], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            RelativeSizeSpan sizeSpan = getTextRelativeSizeSpan();
            editable.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    /**
     * after a deletion, merge the size spans that meet at the selection within one line.
     * @param editable editable
     * @param selectionStart selection
     */
    public static void afterDeleteText(Editable editable, int selectionStart) {
        Log.i(TAG, "deleteText text =    start = "+selectionStart+"   end = ");
        if (editable == null || selectionStart < 0 || editable.length() < selectionStart) {
            return;
        }
        int start = selectionStart - 1;
        int end = selectionStart + 1;
        // Both the character before and the character at the position must exist.
        if (start < 0 || end > editable.length()) {
            return;
        }

        // Spans are never merged across a line break, so each line keeps its own size spans.
        if ('\n' == editable.charAt(start) || '\n' == editable.charAt(selectionStart)) {
            return;
        }
        RelativeSizeSpan[] preSpans = editable.getSpans(start, selectionStart, RelativeSizeSpan.class);
        if (preSpans == null || preSpans.length < 1) {
            return;
        }

        RelativeSizeSpan[] netxSpans = editable.getSpans(selectionStart, end, RelativeSizeSpan.class);
        if (netxSpans == null || netxSpans.length < 1) {
            return;
        }
        RelativeSizeSpan preSpan = preSpans[preSpans.length - 1];
        RelativeSizeSpan netxSpan = netxSpans[0];

        // A single span already covers both sides, so there is nothing to merge.
        if (preSpan == netxSpan) {
            return;
        }
        int spanStart = editable.getSpanStart(preSpan);
        int spanEnd = editable.getSpanEnd(netxSpan);

        // The merged span keeps the size of the earlier span, even if the later one had a
        // different size.
        editable.removeSpan(preSpan);
        editable.removeSpan(netxSpan);
        editable.setSpan(preSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * get text size index.
     * @param editText edit text
     * @param start start
     * @param end end
     * @return size index of the first size span in the range, or the default index
     */
    public static int getTextSizeIndex(EditText editText, int start, int end) {
        if(editText == null) {
            return DEFAULT_SIZE_INDEX;
        }
        Editable editable = editText.getText();
        // Only the first span in the range is checked; other sizes in the range are ignored.
        RelativeSizeSpan[] sizeSpans = editable.getSpans(start, end, RelativeSizeSpan.class);
        if (sizeSpans == null || sizeSpans.length == 0) {
            return DEFAULT_SIZE_INDEX;
        } else {
            return getSizeIndex(sizeSpans[0].getSizeChange());
        }
    }
}
