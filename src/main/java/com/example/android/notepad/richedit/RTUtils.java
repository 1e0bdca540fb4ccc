package com.example.android.notepad.richedit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.EditText;

import com.example.android.notepad.richedit.span.GridTabSpan;
import com.example.android.notepad.richedit.span.GridTodoSpan;
import com.example.android.notepad.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * tools
 *
 */
public class RTUtils {
    private static final String TAG = "RTUtils";

    /**
     * Stays at 1.0 until initDensity receives a non-null context, so getDimens returns dp values
     * unscaled until then.
     */
    private static float mDensity = 1.0f;

    private static Context mContext;

    /**
     * init.
     * @param context context
     */
    public static void init(Context context) {
        initDensity(context);
        // The context is stored even when it is null.
        mContext = context;
    }


    /**
     * initDensity.
     * @param context context
     */
    public static void initDensity(Context context) {
        if (context == null) {
            Log.w(TAG, "initDensity fail, context is null");
            return;
        }
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * getContext.
     * @return Context
     */
    public static Context getContext() {
        Log.i(TAG, "mHwColor  = ==" + mContext);
        return mContext;
    }

    /**
     * bidi.
     * @return int
     */
    protected static int bidi(int dir, char[] chs, byte[] chinfo,
            int n, boolean haveInfo) {
        Log.i(TAG, "Htm AndroidBidi bidi start");
        int returnValue = 0;
        try {
            // AndroidBidi is reached by reflection. Any failure is logged and gives 0.
            Class<?> andBidi = Class.forName("android.text.AndroidBidi");
            Method method = andBidi.getDeclaredMethod("bidi",
                    int.class, char[].class, byte[].class,
                    int.class, boolean.class);
            // The method is static, so the receiver passed to invoke is ignored.
            returnValue = (Integer) method.invoke(andBidi, dir, chs, chinfo, n, haveInfo);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "bidi ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "bidi NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.w(TAG, "bidi IllegalAccessException = " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bidi IllegalArgumentException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.w(TAG, "bidi InvocationTargetException");
            e.printStackTrace();
        } catch (Exception e) {
            Log.w(TAG, "bidi fail " + e.getMessage());
        }

        return returnValue;
    }

    /**
     * Converts a dp value to px.
     * @param dpValue dpValue
     * @return int
     */
    public static int getDimens(int dpValue) {
        // Truncates, not rounds: 10 dp at density 2.75 gives 27.5, which becomes 27.
        return (int) (dpValue * mDensity);
    }

    /**
     * Create {@link GridTabSpan} on the line containing the cursor.
     * @param context Context
     * @param text text
     * @param select cursor position
     */
    public static void createGridTabSpan(Context context,
            SpannableStringBuilder text, int select) {
        if (context == null || text == null || text.length() < 1) {
            Log.w(TAG, "create todospan context or text is null");
            return;
        }
        if (select < 0 || select > text.length()) {
            Log.w(TAG, "create todospan select is out of text");
            return;
        }

        // Finds the line around the cursor. If select is 0, the search starts at -1, returns -1,
        // and so start is 0.
        int beforeN = text.toString().lastIndexOf('\n', select - 1);
        int afterN = text.toString().indexOf('\n', select);

        int start = beforeN + 1;
        int end = afterN;

        // On the last line there is no newline, so end is text.length() and the final
        // character is covered. For "ab", end is 2.
        if (end < 0) {
            Log.i(TAG, "getIndexList afterN = " + afterN);
            end = text.length();
        }

        // An empty line with no newline after it gives start == end, and a zero-length span is made.
        // For "a\n" with select 2, start and end are both 2.
        if (start > end) {
            return;
        }
        GridTabSpan todoSpan = new GridTabSpan(context);
        // For a line that ends with a newline, end is that newline's index, so the span covers the
        // line text but not the newline.
        text.setSpan(todoSpan, start, end, Spanned.SPAN_MARK_MARK);
    }

    /**
     * Create {@link GridTodoSpan} on the line containing the cursor.
     * @param context Context
     * @param text text
     * @param select cursor position
     */
    public static void createTodoSpan(Context context, SpannableStringBuilder text, int select,
            boolean isChecked, int index, int textColorChecked, int textColorUnchecked, int size,
            int difference) {
        if (context == null || text == null || text.length() < 1) {
            Log.w(TAG, "create todospan context or text is null");
            return;
        }
        if (select < 0 || select > text.length()) {
            Log.w(TAG, "create todospan select is out of text");
            return;
        }

        int beforeN = text.toString().lastIndexOf('\n', select - 1);
        int afterN = text.toString().indexOf('\n', select);

        int start = beforeN + 1;
        int end = afterN;

        if (end < 0) {
            Log.i(TAG, "getIndexList afterN = " + afterN);
            end = text.length();
        }

        if (start > end) {
            return;
        }
        GridTodoSpan todoSpan = new GridTodoSpan(context, text,
                textColorChecked, textColorUnchecked, index, size, difference);
        // The span is attached before its checked state is set.
        text.setSpan(todoSpan, start, end, Spanned.SPAN_MARK_MARK);
        todoSpan.setChecked(isChecked);
    }

    /**
     * Create {@link GridTodoSpan} with a background on the line containing the cursor.
     * @param context Context
     * @param text text
     * @param select cursor position
     */
    public static void createTodoSpan(Context context, SpannableStringBuilder text, int select,
            boolean isChecked, int index, int textColorChecked, int textColorUnchecked, int size,
            int difference, Drawable bg) {
        if (context == null || text == null || text.length() < 1) {
            Log.w(TAG, "create todospan context or text is null");
            return;
        }
        if (select < 0 || select > text.length()) {
            Log.w(TAG, "create todospan select is out of text");
            return;
        }

        int beforeN = text.toString().lastIndexOf('\n', select - 1);
        int afterN = text.toString().indexOf('\n', select);

        int start = beforeN + 1;
        int end = afterN;

        if (end < 0) {
            Log.i(TAG, "getIndexList afterN = " + afterN);
            end = text.length();
        }

        if (start > end) {
            return;
        }
        GridTodoSpan todoSpan = new GridTodoSpan(context, text,
                textColorChecked, textColorUnchecked, index, size, difference, bg);
        // Unlike the other overload, this one uses SPAN_POINT_POINT.
        text.setSpan(todoSpan, start, end, Spanned.SPAN_POINT_POINT);
        todoSpan.setChecked(isChecked);
    }

    /**
     * createTodoSpan.
     * @param context context
     * @param text text
     * @param isChecked isChecked
     * @param index index
     * @param textColorChecked textColorChecked
     * @param textColorUnchecked textColorUnchecked
     * @param size size
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder createTodoSpan(Context context, String text,
            boolean isChecked, int index, int textColorChecked,
            int textColorUnchecked, int size, int difference) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // The cursor is 0, so the span goes on the first line of the new text.
        createTodoSpan(context, ssb, 0, isChecked, index, textColorChecked, textColorUnchecked,
                size, difference);
        return ssb;
    }

    /**
     * refreshLineSpace.
     * @param editText edittext
     */
    public static void refreshLineSpace(EditText editText) {
        if (editText == null) {
            return;
        }
        float mult = editText.getLineSpacingMultiplier();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        // Setting a different multiplier and then setting it back makes the editor lay out its
        // lines again. The selection is saved first and restored afterwards.
        editText.setLineSpacing(editText.getLineSpacingExtra(), mult + 0.2f);
        editText.setLineSpacing(editText.getLineSpacingExtra(), mult);
        editText.setSelection(start, end);
    }
}
