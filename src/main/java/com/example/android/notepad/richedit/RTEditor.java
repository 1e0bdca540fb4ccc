package com.example.android.notepad.richedit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Rich text editor itself implements parts of the class.
 */
public class RTEditor extends EditText {

    /**
     * Constructor.
     * @param context Context caller
     * @param attrs Properties of this editor window
     */
    public RTEditor(Context context, AttributeSet attrs) {
        // Passes editTextStyle explicitly, so this view uses the default EditText style.
        super(context, attrs, android.R.attr.editTextStyle);
    }
}
