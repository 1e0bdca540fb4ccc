package com.example.android.notepad.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in preferences: the note list layout (list or grid).
 */
public final class Settings {
    private static final String PREFERENCE_NAME = "notepad_settings";

    /**
     * True for the list layout, false for the grid.
     */
    private static final String KEY_LAYOUT_IS_LIST = "layout_is_list";

    private static final int LAYOUT_LIST = 0;

    private static final int LAYOUT_GRID = 1;

    private final SharedPreferences mPreferences;

    private Settings(Context context) {
        // The application context keeps this preferences handle from holding on to an activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * A view of the preferences of the given context's application (the platform keeps one
     * preferences object per file, so nothing is cached here).
     */
    public static Settings getInstance(Context context) {
        return new Settings(context);
    }

    public void modifyLayoutMode(boolean isList) {
        // apply() saves in the background; a read right after already sees the new value.
        mPreferences.edit().putBoolean(KEY_LAYOUT_IS_LIST, isList).apply();
    }

    /**
     * @return 0 for the list layout (the default), 1 for the grid
     */
    public int getLayoutMode() {
        // Stored as a boolean but returned as 0 or 1; when the key is missing the list layout is
        // used.
        return mPreferences.getBoolean(KEY_LAYOUT_IS_LIST, true) ? LAYOUT_LIST : LAYOUT_GRID;
    }
}
