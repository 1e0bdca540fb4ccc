/*
 * Runs NotePadActivity under large-screen qualifiers, where its fragment container shows the note
 * list on the left and the note on the right. The tests cover the empty start, a row tap that
 * fills the right pane without starting an activity, a preview tap that opens NoteEditor in edit
 * mode with the preview updated after a restart, and how back behaves. Two tests override the
 * qualifiers: a small tablet turned to portrait, and a phone that has no container. Notes are
 * stored before launch with UserActions.storeNote, and their times set which note is newest.
 */
package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.example.android.notepad.note.NoteManager;

import huawei.com.android.internal.widget.HwFragmentContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

/** The side-by-side list and editor of a large screen (smallest width 800dp: two columns in both orientations). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
public class SplitModeTest {
    @Before
    public void runBackgroundTasksInPlace() {
        // AsyncTask work runs at once on the calling thread, so note loading has finished before
        // each assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void startsWithTheListLeftAndAnEmptyEditorRight() {
        NotePadActivity activity = Host.launch().get();
        UserActions.settle();
        HwFragmentContainer container = activity.getFragmentContainer();
        assertTrue(container.getLeftLayout().isShown() && container.getRightLayout().isShown());
        assertTrue(UserActions.texts(container.getLeftLayout()).toString(),
                UserActions.texts(container.getLeftLayout()).contains(activity.getString(R.string.Toolbar_All_notes_text)));
        // With no notes stored, the editor view exists in the right pane but is hidden, and the
        // editor mode is invalid.
        assertTrue(container.getRightLayout().findViewById(R.id.richContent) != null);
        assertFalse(container.getRightLayout().findViewById(R.id.richContent).isShown());
        assertEquals(NoteManager.EDITOR_MODE_INVALIDATE, activity.getEditorStats());
    }

    @Test
    public void tappingARowShowsTheNoteOnTheRight() {
        // 2,000,000 is later than 1,000,000, so "Newer note" is the most recent and is the one
        // selected at start.
        UserActions.storeNote("Older note", 1_000_000L);
        UserActions.storeNote("Newer note", 2_000_000L);
        NotePadActivity activity = Host.launch().get();
        UserActions.settle();
        View right = activity.getFragmentContainer().getRightLayout();
        // the newest note is selected at start
        assertTrue(UserActions.texts(right).toString(), UserActions.texts(right).contains("Newer note"));
        UserActions.clickRow((AbsListView) activity.findViewById(R.id.notes_listview), "Older note");
        // No started intent means the tapped note opened in the right pane rather than in a
        // separate editor activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        right = activity.getFragmentContainer().getRightLayout();
        assertTrue(UserActions.texts(right).toString(), UserActions.texts(right).contains("Older note"));
        assertFalse(UserActions.texts(right).contains("Newer note"));
        assertEquals(NoteManager.EDITOR_MODE_SHOW_DETAIL, activity.getEditorStats());
    }

    @Test
    public void tappingThePreviewEditsInTheFullEditorAndThePreviewFollows() {
        UserActions.storeNote("Old text", 1_000_000L);
        ActivityController<NotePadActivity> controller = Host.launch();
        NotePadActivity activity = controller.get();
        UserActions.settle();
        UserActions.tap(previewElement(activity));
        // Reading the intent with peek leaves it queued for the next step, where the editor is
        // built from it.
        Intent edit = shadowOf(activity).peekNextStartedActivity();
        assertEquals(NoteManager.EDITOR_MODE_EDIT, edit.getIntExtra("mode", -1));
        // Index 0 is the tapped element, the first one in the preview.
        assertEquals(0, edit.getIntExtra("focus_element_index", -1));
        // the preview stays a preview
        assertEquals(NoteManager.EDITOR_MODE_SHOW_DETAIL, activity.getEditorStats());
        NoteEditor editor = UserActions.follow(activity);
        assertEquals(NoteManager.EDITOR_MODE_EDIT, editor.getEditorStats());
        UserActions.type(editor, 0, " and new");
        editor.onBackPressed();
        Host.idle();
        assertTrue(editor.isFinishing());
        assertEquals(Collections.singletonList("Old text and new"), UserActions.storedTitles());
        // A full stop-and-restart cycle, after which both panes must show the saved text.
        controller.pause().stop().restart().start().resume();
        UserActions.settle();
        View right = activity.getFragmentContainer().getRightLayout();
        assertTrue(UserActions.texts(right).toString(), UserActions.texts(right).contains("Old text and new"));
        assertTrue(UserActions.texts(activity.getFragmentContainer().getLeftLayout()).contains("Old text and new"));
    }

    @Test
    public void backWithBothPanesShownLeaves() {
        UserActions.storeNote("First", 1_000_000L);
        UserActions.storeNote("Second", 2_000_000L);
        NotePadActivity activity = Host.launch().get();
        UserActions.settle();
        UserActions.clickRow((AbsListView) activity.findViewById(R.id.notes_listview), "First");
        // With both panes shown and a note selected, back finishes the activity instead of only
        // clearing the selection.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A small tablet (smallest width 600dp) splits in landscape only. */
    @Test
    @Config(qualifiers = "w960dp-h600dp-land-xhdpi")
    public void turnedToPortraitTheNoteFillsTheScreenAndBackReturnsToTheList() {
        UserActions.storeNote("First", 1_000_000L);
        UserActions.storeNote("Second", 2_000_000L);
        ActivityController<NotePadActivity> controller = Host.launch();
        NotePadActivity activity = controller.get();
        UserActions.settle();
        UserActions.clickRow((AbsListView) activity.findViewById(R.id.notes_listview), "First");
        // "+port" switches to portrait, where a 600dp smallest width does not split, so the open
        // note fills the screen.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        Host.idle();
        HwFragmentContainer container = activity.getFragmentContainer();
        assertFalse(container.getLeftLayout().isShown());
        assertTrue(UserActions.texts(container.getRightLayout()).contains("First"));
        // Back through onKeyDown with a null event returns to the list and hides the note without
        // finishing; a later onBackPressed then leaves.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        UserActions.settle();
        assertTrue(container.getLeftLayout().isShown());
        assertFalse(container.getRightLayout().isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAPhoneTheListIsAloneAndARowOpensTheEditor() {
        UserActions.storeNote("A note", 1_000_000L);
        NotePadActivity activity = Host.launch().get();
        UserActions.settle();
        // At 360dp wide there is no fragment container or editor fragment, so a row tap starts
        // NoteEditor in detail mode.
        assertNull(activity.getFragmentContainer());
        assertNull(activity.getEditorFragment());
        UserActions.clickRow((AbsListView) activity.findViewById(R.id.notes_listview), "A note");
        NoteEditor editor = UserActions.follow(activity);
        assertEquals(NoteManager.EDITOR_MODE_SHOW_DETAIL, editor.getEditorStats());
    }

    private static EditText previewElement(NotePadActivity activity) {
        ViewGroup elements = activity.getFragmentContainer().getRightLayout().findViewById(R.id.note_elements_container);
        View child = elements.getChildAt(0);
        // The first element is either an EditText itself or a view holding one under
        // notetext_textview.
        return child instanceof EditText ? (EditText) child : (EditText) child.findViewById(R.id.notetext_textview);
    }
}
