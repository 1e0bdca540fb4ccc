package com.example.android.notepad;

import android.content.Context;
import android.view.View;

/**
 * Customisation point of the list adapter; the default gives no custom item view.
 */
public class HwCustNotesListAdapterWrapper {
    /**
     * Returns null for every context; this default supplies no custom item view.
     */
    public View getListItemView(Context context) {
        return null;
    }
}
