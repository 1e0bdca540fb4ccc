/*
 * Stores notes straight into the app's data store, launches the app as the launcher would, and
 * reads the texts of the visible views in view order. One test checks that the newer note is
 * listed above the older one; the other checks that a launch with no stored notes shows the
 * empty-list message.
 */
package com.example.android.notepad;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.NotesDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {
    /**
     * Created and modified times get the same value, so the given time is the only thing that
     * orders the two notes; the write happens before launch.
     */
    private static void storeNote(String title, long modified) {
        Context context = RuntimeEnvironment.getApplication();
        NoteData note = new NoteData();
        note.setTitle(title);
        note.setContent("Text|" + title);
        note.setCreatedTime(modified);
        note.setLastModifiedTime(modified);
        new NotesDataHelper(context).insertNote(note);
    }

    @Test
    public void listShowsStoredNotesNewestFirst() {
        storeNote("Older note", 1_000_000L);
        storeNote("Newer note", 2_000_000L);
        List<String> texts = Host.texts(Host.launch().get());
        int newer = texts.indexOf("Newer note");
        int older = texts.indexOf("Older note");
        // indexOf gives -1 for a missing text, so older > newer >= 0 proves both titles are shown
        // and the newer comes first, e.g. newer at 3 and older at 5 passes.
        assertTrue(texts.toString(), newer >= 0 && older > newer);
    }

    @Test
    public void emptyListShowsTheEmptyText() {
        // No note is stored in this test, so the list starts out empty.
        NotePadActivity activity = Host.launch().get();
        assertTrue(Host.texts(activity).toString(),
                Host.texts(activity).contains(activity.getString(R.string.EmptyInterface_AllList_NoNotes_389)));
    }
}
