package com.example.android.notepad.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Date and time text for the notes, in the user's locale and 12/24-hour setting.
 */
public final class NotePadDateUtils {
    private NotePadDateUtils() {
    }

    /**
     * @param flags android.text.format.DateUtils FORMAT_* flags
     */
    public static String formatDateTime(Context context, long millis, int flags) {
        // The context supplies the locale and the 12/24-hour setting the flags are formatted with.
        return DateUtils.formatDateTime(context, millis, flags);
    }
}
