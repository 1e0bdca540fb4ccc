package com.example.android.notepad.richedit;

/**
 * Told by the note manager which rich-text tools apply to the focused text: indent buttons,
 * list style and font size.
 */
public interface RichEditorSelectCallback {
    void setTabEnableAll(boolean enable);

    /**
     * Enables or disables one of the two indent buttons; isLeft chooses which.
     */
    void setTabEnable(boolean isLeft, boolean enable);

    /**
     * Selects or clears every list-style button at once.
     */
    void setFontStyleSelectAll(boolean select);

    <T> void setFontStyleSelected(Class<T> t, boolean select);

    /**
     * sizeIndex is an index into the font size choices, not a size in pixels.
     */
    void setFontSizeIndex(int sizeIndex);
}
