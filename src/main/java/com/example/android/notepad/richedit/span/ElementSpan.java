package com.example.android.notepad.richedit.span;

/**
 * Marks the range of one note element read from the note HTML
 * (&lt;element type="Text|Attachment|Bullet"&gt;). mType is 1 for Text, 2 for Attachment, 3 for
 * Bullet and 0 for any other type.
 */
public class ElementSpan {
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_ATTACHMENT = 2;
    private static final int TYPE_BULLET = 3;

    public int mType;

    private int mSpanStart;

    /**
     * Any other value, null included, gives TYPE_UNKNOWN; comparing from the literal keeps a null
     * type from throwing.
     */
    public ElementSpan(String type) {
        if ("Text".equals(type)) {
            mType = TYPE_TEXT;
        } else if ("Attachment".equals(type)) {
            mType = TYPE_ATTACHMENT;
        } else if ("Bullet".equals(type)) {
            mType = TYPE_BULLET;
        } else {
            mType = TYPE_UNKNOWN;
        }
    }

    public int getSpanStart() {
        return mSpanStart;
    }

    /**
     * Only stored here; whoever builds the spans sets it.
     */
    public void setSpanStart(int spanStart) {
        mSpanStart = spanStart;
    }
}
