package com.example.android.notepad.reminder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The window area of the reminder shown on a closed flip cover (@id/cover_view); ReminderActivity
 * sizes and places it over the cover's window rect.
 */
public class CoverRelativeLayout extends RelativeLayout {
    /**
     * Both constructors only pass through. The second one is used when the layout is inflated from
     * XML.
     */
    public CoverRelativeLayout(Context context) {
        super(context);
    }

    public CoverRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
