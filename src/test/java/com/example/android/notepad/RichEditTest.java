package com.example.android.notepad;

import static com.example.android.notepad.UserActions.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.richedit.span.GridTabSpan;
import com.example.android.notepad.richedit.span.GridTodoSpan;
import com.example.android.notepad.richedit.span.TabSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Rich text (the font style panel) and to-do items in the real editor, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RichEditTest {

    /**
     * Background tasks run inline on the calling thread, so saves and loads are done before the
     * next assertion reads them.
     */
    @Before
    public void runBackgroundTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // ---- job 1: formatting

    @Test
    public void formattedNoteSavedAndOpenedAgainLooksTheSame() {
        NotePadActivity list = Host.launch().get();
        NoteEditor editor = addNote(list);
        keyboard(editor, "Milk\nEggs\nBread");
        EditText text = focused(editor);

        // all three lines numbered from the panel, which opens from the font style button
        text.setSelection(0, text.length());
        // The font style button opens the panel; the list style and size controls below live in
        // it.
        editor.findViewById(R.id.font_style).performClick();
        settle();
        assertTrue(editor.findViewById(R.id.pop_layout).isShown());
        editor.findViewById(R.id.text_123_style).performClick();
        settle();
        // lines() gives the span class, level.number and text per line; all three selected lines
        // are numbered in one count.
        assertEquals(Arrays.asList("NumberSpan 1.1 Milk", "NumberSpan 1.2 Eggs", "NumberSpan 1.3 Bread"),
                lines(text.getText()));
        assertTrue(editor.findViewById(R.id.text_123_style).isSelected());

        // the other three list styles, one indented line, two text sizes
        text.setSelection(text.length());
        keyboard(editor, "\nTea");
        editor.findViewById(R.id.text_abc_style).performClick();
        // The indent raises this line to level 2, and the lines typed after it stay at level 2;
        // each list style counts from 1 again.
        editor.findViewById(R.id.text_right_indent).performClick();
        keyboard(editor, "\nJam");
        editor.findViewById(R.id.text_circle_style).performClick();
        keyboard(editor, "\nSalt");
        editor.findViewById(R.id.text_square_style).performClick();
        SeekBar size = editor.findViewById(R.id.fontstyle_seekbar);
        // Five size steps, 0 to 4; from the checks below, step 4 gives 1.45 and step 0 gives 0.85.
        assertEquals(4, size.getMax());
        // Range 0..4 is "Milk" and 5..9 is "Eggs"; the size span covers the whole line, with its
        // newline.
        text.setSelection(0, 4);
        size.setProgress(4);
        assertEquals(4, size.getProgress());
        text.setSelection(5, 9);
        size.setProgress(0);
        settle();
        // the panel opened again shows the size of the line under the caret
        text.setSelection(2);
        // Cancel closes the panel, so opening it again reads the state under the caret afresh.
        editor.findViewById(R.id.btn_cancel).performClick();
        editor.findViewById(R.id.font_style).performClick();
        settle();
        assertEquals(4, size.getProgress());
        List<String> edited = lines(text.getText());
        assertEquals(Arrays.asList("NumberSpan 1.1 Milk", "NumberSpan 1.2 Eggs", "NumberSpan 1.3 Bread",
                "LetterSpan 2.1 Tea", "HwBulletSpan 2.1 Jam", "CellSpan 2.1 Salt"), edited);
        // Sizes of 1.0 are the default and are left out; output is sorted, so "0.85" comes first.
        assertEquals(Arrays.asList("0.85 Eggs\n", "1.45 Milk\n"), sizes(text.getText(), 1.0f));

        // the panel shows the state of the line under the cursor when it opens
        text.setSelection(text.getText().toString().indexOf("Tea"));
        editor.findViewById(R.id.btn_cancel).performClick();
        editor.findViewById(R.id.font_style).performClick();
        settle();
        assertTrue(editor.findViewById(R.id.text_abc_style).isSelected());
        assertFalse(editor.findViewById(R.id.text_123_style).isSelected());
        assertTrue(editor.findViewById(R.id.text_left_indent).isEnabled());

        // The plain text is kept before leaving, to compare with the reopened note.
        String typed = text.getText().toString();
        pressBack(editor);
        String html = storedHtml();
        // From these checks, stored list types are 2 numbered, 3 letter, 4 bullet and 5 cell.
        assertTrue(html, html.contains("<tab_span style =\"type:2,level:1,number:3\"><hw_font size =\"1.0\">Bread"));
        assertTrue(html, html.contains("<tab_span style =\"type:3,level:2,number:1\">"));
        assertTrue(html, html.contains("<tab_span style =\"type:4,level:2,number:1\">"));
        assertTrue(html, html.contains("<tab_span style =\"type:5,level:2,number:1\">"));
        assertTrue(html, html.contains("<hw_font size =\"1.45\">Milk\n</hw_font>"));
        assertTrue(html, html.contains("<hw_font size =\"0.85\">Eggs\n</hw_font>"));

        NoteEditor reopened = openRow(list, "Milk");
        EditText shown = reopened.findViewById(R.id.notetext_textview);
        assertEquals(typed, shown.getText().toString());
        assertEquals(edited, lines(shown.getText()));
        assertEquals(Arrays.asList("0.85 Eggs\n", "1.45 Milk\n"), sizes(shown.getText(), 1.0f));
        pressBack(reopened);
        // Opening and leaving without edits must store the same HTML, character for character.
        assertEquals(html, storedHtml());

        // a new note starts at the default size, whatever size the last one was given
        NoteEditor next = addNote(list);
        keyboard(next, "Tea");
        assertEquals(Collections.emptyList(), sizes(focused(next).getText(), 1.0f));
    }

    @Test
    public void listLinesAreRenumberedAsLinesComeGoAndChangeLevel() {
        NoteEditor editor = addNote(Host.launch().get());
        keyboard(editor, "a\nb\nc");
        EditText text = focused(editor);
        text.setSelection(0, text.length());
        editor.findViewById(R.id.font_style).performClick();
        editor.findViewById(R.id.text_123_style).performClick();

        // Enter in a numbered line adds the next number and moves the following ones on
        text.setSelection(3);
        keyboard(editor, "\nx");
        assertEquals(Arrays.asList("NumberSpan 1.1 a", "NumberSpan 1.2 b", "NumberSpan 1.3 x",
                "NumberSpan 1.4 c"), lines(text.getText()));

        // removing a line renumbers what follows
        text.setSelection(2, 4);
        ic(text).commitText("", 1);
        settle();
        assertEquals(Arrays.asList("NumberSpan 1.1 a", "NumberSpan 1.2 x", "NumberSpan 1.3 c"),
                lines(text.getText()));

        // an indented line starts its own count; outdenting joins it to the outer list again
        text.setSelection(text.getText().toString().indexOf('x'));
        editor.findViewById(R.id.text_right_indent).performClick();
        assertEquals(Arrays.asList("NumberSpan 1.1 a", "NumberSpan 2.1 x", "NumberSpan 1.2 c"),
                lines(text.getText()));
        editor.findViewById(R.id.text_left_indent).performClick();
        assertEquals(Arrays.asList("NumberSpan 1.1 a", "NumberSpan 1.2 x", "NumberSpan 1.3 c"),
                lines(text.getText()));

        // the same style again on a line takes it off; the lines below restart at 1
        editor.findViewById(R.id.text_123_style).performClick();
        assertEquals(Arrays.asList("NumberSpan 1.1 a", "- x", "NumberSpan 1.1 c"), lines(text.getText()));

        // Enter on an empty list line ends the list
        text.setSelection(1);
        keyboard(editor, "\n");
        assertEquals(Arrays.asList("NumberSpan 1.1 a", "NumberSpan 1.2 ", "- x", "NumberSpan 1.1 c"),
                lines(text.getText()));
        keyboard(editor, "\n");
        assertEquals(Arrays.asList("NumberSpan 1.1 a", "- ", "- x", "NumberSpan 1.1 c"), lines(text.getText()));

        // Backspace at the start of a later line joins it to the line above, without its marker
        text.setSelection(text.getText().toString().indexOf('c'));
        // Backspace joins "c" onto "x"; the joined line keeps the marker of the line above, none
        // here.
        keyboard(editor, "\b");
        assertEquals(Arrays.asList("NumberSpan 1.1 a", "- ", "- xc"), lines(text.getText()));

        // Backspace at the very start lowers the line's level, then drops its marker
        text.setSelection(0);
        // Level 2 first, so the two backspaces below show both steps: level 2 to 1, then no
        // marker.
        editor.findViewById(R.id.text_right_indent).performClick();
        assertEquals("NumberSpan 2.1 a", lines(text.getText()).get(0));
        keyboard(editor, "\b");
        assertEquals("NumberSpan 1.1 a", lines(text.getText()).get(0));
        keyboard(editor, "\b");
        assertEquals(Arrays.asList("- a", "- ", "- xc"), lines(text.getText()));
    }

    // ---- job 2: to-do items

    @Test
    public void todoItemsAreTickedStruckThroughAndSavedAtOnceInDetail() {
        NotePadActivity list = Host.launch().get();
        NoteEditor editor = addNote(list);
        keyboard(editor, "Milk");
        // Turns the line under the cursor into a to-do item.
        editor.findViewById(R.id.menu_bullet).performClick();
        settle();
        // The empty item left by the second Enter in a row becomes plain text, so "Notes" is text
        // and not an item.
        keyboard(editor, "\nEggs\nBread\n\nNotes");
        assertEquals(Arrays.asList("[ ] Milk", "[ ] Eggs", "[ ] Bread", "Notes"), elements(editor));

        CheckBox eggs = checkBox(editor, "Eggs");
        eggs.performClick();
        TextView eggsText = (TextView) ((ViewGroup) eggs.getParent()).findViewById(R.id.bullet_textview);
        assertTrue((eggsText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(editor.getColor(R.color.text_todo_done), eggsText.getCurrentTextColor());
        pressBack(editor);
        // Each item is stored with its ticked state, 1 or 0, before its text.
        assertEquals("<note><element type=\"Bullet\">0<hw_font size =\"1.0\">Milk</hw_font></element>"
                + "<element type=\"Bullet\">1<hw_font size =\"1.0\">Eggs</hw_font></element>"
                + "<element type=\"Bullet\">0<hw_font size =\"1.0\">Bread</hw_font></element>"
                + "<element type=\"Text\"><hw_font size =\"1.0\">Notes</hw_font></element></note>", storedHtml());

        // the list row shows the first item with its to-do mark
        TextView title = rowTitle(list, "Milk");
        GridTodoSpan[] marks = ((Spanned) title.getText()).getSpans(0, title.length(), GridTodoSpan.class);
        assertEquals(1, marks.length);
        // The row shows only the first item, "Milk", which is not ticked yet.
        assertEquals(0, ((Spanned) title.getText()).getSpans(0, title.length(), StrikethroughSpan.class).length);

        // reading the note: ticking an item is saved at once, without leaving
        NoteEditor reopened = openRow(list, "Milk");
        assertEquals(Arrays.asList("[ ] Milk", "[x] Eggs", "[ ] Bread", "Notes"), elements(reopened));
        checkBox(reopened, "Milk").performClick();
        settle();
        // The tick must not move the editor out of the mode it was opened in for reading.
        assertEquals(2, reopened.getEditorStats());
        assertTrue(storedHtml(), storedHtml().startsWith("<note><element type=\"Bullet\">1<hw_font size =\"1.0\">Milk"));
        TextView ticked = rowTitle(list, "Milk");
        assertEquals(1, ((Spanned) ticked.getText()).getSpans(0, ticked.length(), StrikethroughSpan.class).length);

        // the grid's card: a mark on each item, the two ticked ones struck through, the text line set in
        pressBack(reopened);
        // This button switches the list to the grid layout; the second press below switches back.
        list.findViewById(R.id.app_bar_style).performClick();
        settle();
        AbsListView grid = list.findViewById(R.id.notes_gridview);
        TextView card = grid.getChildAt(0).findViewById(R.id.item_title);
        Spanned cardText = (Spanned) card.getText();
        assertEquals("Milk\nEggs\nBread\nNotes", cardText.toString().trim());
        // One mark per item, three, and one strike for each ticked item, "Milk" and "Eggs".
        assertEquals(3, cardText.getSpans(0, cardText.length(), GridTodoSpan.class).length);
        assertEquals(2, cardText.getSpans(0, cardText.length(), StrikethroughSpan.class).length);
        GridTabSpan[] tabs = cardText.getSpans(0, cardText.length(), GridTabSpan.class);
        assertEquals(1, tabs.length);
        assertEquals(cardText.toString().indexOf("Notes"), cardText.getSpanStart(tabs[0]));
        // back to the list (the layout choice outlives the test in the Settings instance)
        list.findViewById(R.id.app_bar_style).performClick();
        settle();
    }

    @Test
    public void enterAndBackspaceRulesOfTodoItems() {
        NoteEditor editor = addNote(Host.launch().get());
        keyboard(editor, "Plan\nMilk\nNotes");
        EditText text = focused(editor);

        // the to-do button turns only the line under the cursor into an item
        text.setSelection(7);
        editor.findViewById(R.id.menu_bullet).performClick();
        settle();
        assertEquals(Arrays.asList("Plan", "[ ] Milk", "Notes"), elements(editor));

        // Enter inside an item moves the rest of its text into a new item
        focused(editor).setSelection(2);
        keyboard(editor, "\n");
        assertEquals(Arrays.asList("Plan", "[ ] Mi", "[ ] lk", "Notes"), elements(editor));

        // Enter on an empty item turns it into text, which joins the text below
        focused(editor).setSelection(2);
        keyboard(editor, "\n\n");
        assertEquals(Arrays.asList("Plan", "[ ] Mi", "[ ] lk", "\nNotes"), elements(editor));

        // Backspace at the start of an item turns it into text, keeping its words and joining the text below
        EditText lk = itemText(editor, "lk");
        lk.requestFocus();
        lk.setSelection(0);
        keyboard(editor, "\b");
        // The item's words, the empty text line and "Notes" end up in one text element.
        assertEquals(Arrays.asList("Plan", "[ ] Mi", "lk\n\nNotes"), elements(editor));

        // the to-do button on an item turns it back into text, joined with the text around it
        itemText(editor, "Mi").requestFocus();
        editor.findViewById(R.id.menu_bullet).performClick();
        settle();
        assertEquals(Arrays.asList("Plan\nMi\nlk\n\nNotes"), elements(editor));
    }

    // ---- helpers

    /** The list's add button, then the editor it starts. */
    private static NoteEditor addNote(NotePadActivity list) {
        list.findViewById(R.id.app_bar_text_add).performClick();
        return follow(list);
    }

    /**
     * Builds the editor from the intent the list just started; fails if none was started.
     */
    private static NoteEditor follow(NotePadActivity list) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull(intent);
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
        settle();
        return editor;
    }

    /** Back until the editor leaves (the first back closes an open font style panel). */
    private static void pressBack(NoteEditor editor) {
        // At most three presses, so an editor that never finishes fails the assertion rather than
        // looping.
        for (int i = 0; i < 3 && !editor.isFinishing(); i++) {
            editor.onBackPressed();
            settle();
        }
        assertTrue(editor.isFinishing());
    }

    private static View row(NotePadActivity list, String text) {
        // Settles first so the rows show the latest save.
        settle();
        ListView rows = list.findViewById(R.id.notes_listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.item_title);
            if (title != null && title.getText().toString().contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static TextView rowTitle(NotePadActivity list, String text) {
        return row(list, text).findViewById(R.id.item_title);
    }

    private static NoteEditor openRow(NotePadActivity list, String text) {
        View child = row(list, text);
        ListView rows = list.findViewById(R.id.notes_listview);
        int position = rows.getPositionForView(child);
        // Position and id are passed as a tap would pass them, so the list's item click listener
        // gets the same values.
        rows.performItemClick(child, position, rows.getItemIdAtPosition(position));
        settle();
        return follow(list);
    }

    private static InputConnection ic(EditText e) {
        return e.onCreateInputConnection(new EditorInfo());
    }

    private static EditText focused(Activity a) {
        // Callers must have an EditText focused, or the cast fails or returns null.
        return (EditText) a.getWindow().getDecorView().findFocus();
    }

    /** Types into the focused field through its input connection, as the soft keyboard does; \b is Backspace. */
    private static void keyboard(Activity a, String keys) {
        for (char c : keys.toCharArray()) {
            // A new connection for every key, because a key can move focus into another field, as
            // when an item is split.
            InputConnection ic = ic(focused(a));
            if (c == '\b') {
                // Deletes the one character before the caret, as Backspace does.
                ic.deleteSurroundingText(1, 0);
            } else {
                ic.commitText(String.valueOf(c), 1);
            }
            // Lets the editor's reactions to this key run before the next one arrives.
            Host.idle();
        }
    }

    /** One entry a line: list class, level.number and text, or "- text" for a line without one. */
    private static List<String> lines(Spanned s) {
        List<String> out = new ArrayList<>();
        int start = 0;
        // a last line ended by a newline is not followed by another line
        for (String line : s.toString().split("\n")) {
            // Reads the span at the line's first character; the end is clamped so the range never
            // runs past the text.
            TabSpan[] tabs = s.getSpans(start, Math.min(start + 1, s.length()), TabSpan.class);
            out.add(tabs.length == 0 ? "- " + line : tabs[0].getClass().getSimpleName() + " "
                    + tabs[0].getLevel() + "." + tabs[0].getNumber() + " " + line);
            // The +1 steps over the newline that split() removed.
            start += line.length() + 1;
        }
        return out;
    }

    /** The text sizes other than the given one, with the text they cover. */
    private static List<String> sizes(Spanned s, float skip) {
        List<String> out = new ArrayList<>();
        for (RelativeSizeSpan span : s.getSpans(0, s.length(), RelativeSizeSpan.class)) {
            // Float sizes are compared with a 0.01 tolerance.
            if (Math.abs(span.getSizeChange() - skip) > 0.01f) {
                out.add(span.getSizeChange() + " " + s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)));
            }
        }
        // Natural sort, so the result does not depend on span order in the text.
        out.sort(null);
        return out;
    }

    /** The note's elements in the editor: "[ ] text" or "[x] text" for items, the text for text. */
    private static List<String> elements(Activity a) {
        List<String> out = new ArrayList<>();
        ViewGroup container = a.findViewById(R.id.note_elements_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            CheckBox box = child.findViewById(R.id.bullet_checkbox);
            // Item rows hold a checkbox; text elements are TextViews themselves.
            if (box != null) {
                TextView t = child.findViewById(R.id.bullet_textview);
                out.add((box.isChecked() ? "[x] " : "[ ] ") + t.getText());
            } else if (child instanceof TextView) {
                out.add(((TextView) child).getText().toString());
            }
        }
        return out;
    }

    private static CheckBox checkBox(Activity a, String item) {
        // The checkbox and the item's text share a parent view.
        return ((View) itemText(a, item).getParent()).findViewById(R.id.bullet_checkbox);
    }

    private static EditText itemText(Activity a, String item) {
        ViewGroup container = a.findViewById(R.id.note_elements_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            EditText t = container.getChildAt(i).findViewById(R.id.bullet_textview);
            if (t != null && t.getText().toString().equals(item)) {
                return t;
            }
        }
        throw new AssertionError("no item " + item + " in " + elements(a));
    }

    private static String storedHtml() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DBConstants.NotesTable.CONTENT_URI, new String[] {"html_content"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Assumes the test has stored exactly one note.
            assertEquals(1, c.getCount());
            return c.getString(0);
        }
    }
}
