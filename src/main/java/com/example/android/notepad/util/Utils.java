package com.example.android.notepad.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.android.notepad.R;
import com.example.android.notepad.data.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: split-screen layout decisions, theme colours, date
 * recognition in note text and small conversions.
 */
public final class Utils {
    /**
     * Smallest width (dp) from which the screen counts as large and the list and editor are split.
     */
    private static final int LARGE_SCREEN_DP = 600;

    /**
     * Smallest width (dp) from which the split is kept in portrait too.
     */
    private static final int XLARGE_SCREEN_DP = 720;

    /**
     * Smallest width (dp) below which the device counts as small.
     */
    private static final int SMALL_SCREEN_DP = 360;

    /**
     * Recognised date types in getTimePosition.
     */
    private static final int TYPE_DATE = 0;

    private static final int TYPE_TIME = 1;

    private static final int TYPE_DATE_TIME = 2;

    /**
     * A date (yyyy-m-d, yyyy/m/d, yyyy.m.d or yyyy年m月d日) with an optional time, or a time alone (h:mm).
     */
    private static final Pattern DATE_PATTERN = Pattern.compile(
            "(?<!\\d)(?:(\\d{4})[-/.年](\\d{1,2})[-/.月](\\d{1,2})日?(?:\\s*(\\d{1,2})[:：](\\d{2}))?"
                    + "|(\\d{1,2})[:：](\\d{2}))(?!\\d)");

    private Utils() {
    }

    /**
     * Split mode of the device: SPLIT_NONE on a phone, SPLIT_ONLY_LAND on a small tablet and
     * SPLIT_LAND_AND_PORT on a large one.
     */
    public static int choiceSplitModel(Context context) {
        // smallestScreenWidthDp does not change on rotation, so the mode is the same in both
        // orientations; getColumnsNumber handles orientation.
        int sw = context.getResources().getConfiguration().smallestScreenWidthDp;
        // Largest first: 720 or more gives LAND_AND_PORT, 600-719 ONLY_LAND, below 600 NONE.
        if (sw >= XLARGE_SCREEN_DP) {
            return Constants.SPLIT_LAND_AND_PORT;
        }
        if (sw >= LARGE_SCREEN_DP) {
            return Constants.SPLIT_ONLY_LAND;
        }
        return Constants.SPLIT_NONE;
    }

    public static boolean isEnterSplitModel(Context context) {
        return choiceSplitModel(context) != Constants.SPLIT_NONE;
    }

    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Number of panes shown side by side: two in a split mode that applies to the current
     * orientation, otherwise one.
     */
    public static int getColumnsNumber(Context context) {
        int model = choiceSplitModel(context);
        if (model == Constants.SPLIT_LAND_AND_PORT
                || (model == Constants.SPLIT_ONLY_LAND && isLandScape(context))) {
            return Constants.SPLIT_COLUMNS_NUMBER_TWO;
        }
        return Constants.SPLIT_COLUMNS_NUMBER_ONE;
    }

    public static boolean isSmallDeviceSize(Context context) {
        // Exactly 360 dp is not small.
        return context.getResources().getConfiguration().smallestScreenWidthDp < SMALL_SCREEN_DP;
    }

    public static boolean isBlackThemes(Context context) {
        // Follows the night bit of the given context's configuration.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The accent colour of the context's theme, or 0 when the theme sets none.
     */
    public static int getControlColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
        try {
            // 0 is fully transparent, so callers need their own fallback.
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Throws a SecurityException when neither the caller nor this app holds the permission.
     */
    public static void checkPermission(Context context, String permission) {
        // A null context or permission skips the check without throwing.
        if (context == null || permission == null) {
            return;
        }
        context.enforceCallingOrSelfPermission(permission, "Permission denial: requires " + permission);
    }

    /**
     * True when the current locale writes numbers with other digits than 0-9.
     */
    public static boolean isNumStringNeedTransFormat() {
        // Example: a locale with Arabic-Indic digits formats 123456789 differently, so this
        // returns true.
        return !"123456789".equals(String.format(Locale.getDefault(), "%d", 123456789));
    }

    public static String formatNumberWithLocale(int number) {
        return String.format(Locale.getDefault(), "%d", number);
    }

    /**
     * Finds dates and times in the text: {count, (type, start, endInclusive)*}, or null when none.
     */
    public static int[] getTimePosition(String text) {
        if (text == null) {
            return null;
        }
        List<int[]> found = new ArrayList<int[]>();
        Matcher m = DATE_PATTERN.matcher(text);
        while (m.find()) {
            // Matches with impossible values, such as 13:75 or 2023-02-30, are skipped and the
            // search goes on.
            if (parse(m) == null) {
                continue;
            }
            // Group 1 is the year of a date and group 4 the hour after it; group 6 is a time on
            // its own.
            int type = m.group(1) == null ? TYPE_TIME : (m.group(4) == null ? TYPE_DATE : TYPE_DATE_TIME);
            // The end is inclusive: in "at 9:30" the time spans 3 to 6.
            found.add(new int[] { type, m.start(), m.end() - 1 });
        }
        if (found.isEmpty()) {
            return null;
        }
        // Example: two matches give length 7, {2, t0, s0, e0, t1, s1, e1}.
        int[] result = new int[1 + found.size() * 3];
        result[0] = found.size();
        for (int i = 0; i < found.size(); i++) {
            System.arraycopy(found.get(i), 0, result, 1 + i * 3, 3);
        }
        return result;
    }

    /**
     * The time in millis a recognised date text stands for, as a one-element array, or an empty
     * array when the text holds no valid date.
     */
    public static long[] getTime(String text) {
        if (text == null) {
            return new long[0];
        }
        Matcher m = DATE_PATTERN.matcher(text);
        // Only the first match is used. If it is invalid, the result is empty even when a later
        // match is valid.
        if (m.find()) {
            Calendar c = parse(m);
            if (c != null) {
                return new long[] { c.getTimeInMillis() };
            }
        }
        return new long[0];
    }

    private static Calendar parse(Matcher m) {
        Calendar c = Calendar.getInstance();
        // Seconds and millis are zeroed so two texts naming the same minute give the same time.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int hour = 0;
        int minute = 0;
        if (m.group(1) != null) {
            int month = Integer.parseInt(m.group(2));
            int day = Integer.parseInt(m.group(3));
            // A coarse range check only; whether the day fits the month is checked after
            // setLenient.
            if (month < 1 || month > 12 || day < 1 || day > 31) {
                return null;
            }
            // Not lenient, so 2023-02-30 throws instead of rolling over to 2 March.
            c.setLenient(false);
            c.set(Integer.parseInt(m.group(1)), month - 1, day);
            if (m.group(4) != null) {
                hour = Integer.parseInt(m.group(4));
                minute = Integer.parseInt(m.group(5));
            }
        } else {
            // A time alone keeps today's date from getInstance.
            hour = Integer.parseInt(m.group(6));
            minute = Integer.parseInt(m.group(7));
        }
        if (hour > 23 || minute > 59) {
            return null;
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        try {
            // A non-lenient Calendar validates only when it computes the time, so compute it here.
            c.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            // A day the month does not have, such as 2023-02-30.
            return null;
        }
        return c;
    }

    /**
     * Puts the caret at the end of the last note text field of the editor shown by the context.
     */
    public static void setSelectionInNoteTextView(Context context) {
        Context c = context;
        // Unwraps wrappers such as a themed context until the Activity is reached.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof Activity)) {
            return;
        }
        View container = ((Activity) c).findViewById(R.id.note_elements_container);
        EditText last = findLastEditText(container);
        if (last != null) {
            last.requestFocus();
            last.setSelection(last.length());
        }
    }

    private static EditText findLastEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Last child first, depth first, so the last EditText in layout order is found.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                EditText found = findLastEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Returns the drawable's own bitmap, not a copy, so changing it changes the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour drawables report -1 as intrinsic size, and createBitmap rejects 0; both become 1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
