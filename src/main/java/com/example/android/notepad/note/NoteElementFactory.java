/*
 * Maps a note element type to its class and passes the type and the stored content on to that
 * class's constructor.
 */
package com.example.android.notepad.note;

/**
 * Creates the note element of a type from its stored content.
 */
public class NoteElementFactory {

    public NoteElement getNoteElement(NoteElement.Type type, CharSequence content) {
        switch (type) {
            case Text:
                return new TextNote(type, content);
            case Bullet:
                return new Bullet(type, content);
            case Attachment:
                return new Attachment(type, content);
            case Reminder:
                return new ReminderNote(type, content);
            // A type without a case gives null, so callers must handle a missing element.
            default:
                return null;
        }
    }
}
