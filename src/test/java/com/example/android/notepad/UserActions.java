/*
 * Holds helpers shared by the screen tests: settling the looper, reading shown texts from a view
 * tree, taps and item clicks, following the editor intent an activity started, typing into editor
 * elements, and making stored notes and image files. The view helpers act on live views and then
 * run the main looper, through settle or Host.idle, so the work an action posted has run before
 * the caller asserts. The data helpers write through NotesDataHelper, or return ContentValues for
 * a content-resolver insert.
 */
package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a user does on the screens in tests, and the notes and files they start from. */
public final class UserActions {
    private UserActions() {
    }

    /** Runs what the main looper holds now and in the next 1.5 s (drawer delays, animations, reloads). */
    public static void settle() {
        // Advances the clock in five steps of 300 ms, running what is due after each step.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** The texts of the shown text views under a view, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view drops its whole subtree. Text views with empty text are skipped,
        // and EditTexts count as text views.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Children are read depth-first in child index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the row of a list that shows the text, as a finger on it does. */
    public static void clickRow(AbsListView list, String text) {
        // Only rows currently laid out as children are searched, so a row scrolled off screen is
        // reported as missing. The child is mapped to its adapter position, which counts header
        // rows, before the click.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(text)) {
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** A finger tap on a view. */
    public static void tap(View view) {
        // Sends down and up 50 ms apart at (5, 5) in the view's own coordinates. Each event is
        // recycled once it is dispatched, and Host.idle then runs what the tap posted.
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Host.idle();
    }

    /** Starts the editor the list (or the editor) asked for, as the system does. */
    public static NoteEditor follow(Activity from) {
        // Takes the activity intent the shadow recorded, which removes it from its queue, and
        // fails unless that intent targets NoteEditor.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NoteEditor.class.getName(), intent.getComponent().getClassName());
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
        Host.idle();
        return editor;
    }

    /**
     * Collects each element's editable text: the child itself when it is an EditText, otherwise
     * its notetext_textview. Children with neither are left out, so indexes count only text
     * elements.
     */
    public static List<EditText> elements(NoteEditor editor) {
        List<EditText> out = new ArrayList<>();
        ViewGroup container = editor.findViewById(R.id.note_elements_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            EditText text = child instanceof EditText ? (EditText) child : null;
            if (text == null) {
                text = child.findViewById(R.id.notetext_textview);
            }
            if (text != null) {
                out.add(text);
            }
        }
        return out;
    }

    /** Types at the end of an element, as the keyboard does. */
    public static void type(NoteEditor editor, int element, String text) {
        // Focuses the field and inserts at the end of its current text, so text-change listeners
        // see an ordinary edit.
        EditText view = elements(editor).get(element);
        view.requestFocus();
        view.getText().insert(view.getText().length(), text);
        Host.idle();
    }

    /**
     * Stores a note whose content is one text element holding the title, with created and modified
     * times both set to modified and fold id 1. It returns the id the insert assigned.
     */
    public static long storeNote(String title, long modified) {
        NoteData note = new NoteData();
        note.setTitle(title);
        note.setContent("Text|" + title);
        note.setCreatedTime(modified);
        note.setLastModifiedTime(modified);
        note.setFoldId(1L);
        return new NotesDataHelper(RuntimeEnvironment.getApplication()).insertNote(note).getId();
    }

    /**
     * String.valueOf turns a null title into "null" instead of throwing, and trim drops
     * surrounding whitespace.
     */
    public static List<String> storedTitles() {
        List<String> out = new ArrayList<>();
        for (Noteable note : new NotesDataHelper(RuntimeEnvironment.getApplication()).queryAllNotes()) {
            out.add(String.valueOf(note.getTitle()).trim());
        }
        return out;
    }

    /**
     * Builds column values for a provider insert. tag_id is put only when given, so a null tagId
     * leaves that column to the insert's default.
     */
    public static ContentValues note(String title, String content, long modified, long foldId, String tagId) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("modified", modified);
        values.put("fold_id", foldId);
        if (tagId != null) {
            values.put("tag_id", tagId);
        }
        return values;
    }

    /**
     * Writes a 200 x 120 bitmap in one solid colour as a JPEG at quality 90.
     */
    public static void writeJpeg(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
