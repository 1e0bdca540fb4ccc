/*
 * Drives the tag editor from the main screen and checks both the stored tags and what the drawer
 * shows afterwards. Each test launches the main activity through Host and clicks a drawer button.
 * openEditor then catches the activity-for-result intent that click queued and builds the editor
 * from it. The tests act on the editor's rows, header and colour popup, and call settle after each
 * step so the paused main looper runs the posted work. The @Before hook makes AsyncTasks run on
 * the calling thread, and results are compared as "name colour" strings read back through
 * NotesDataHelper and the drawer's adapter.
 */
package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.edittags.TagsEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagsEditTest {
    /**
     * Replacing the AsyncTask executor with Runnable::run makes each task's background work run at
     * once on the calling thread, so after a click only the main looper has to be run for its
     * results to show.
     */
    @Before
    public void runAsyncTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Advances the paused main looper's clock by 0.5 s and runs everything due by then; work
     * scheduled further out stays queued.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Builds a new helper over the test application for each call, so nothing is cached between
     * reads.
     */
    private static NotesDataHelper data() {
        return new NotesDataHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Lists the tags this query returns as "name colour". Default tags appear under their stored
     * names, such as sys-def-travel in the recolour test, not the localised names the screens
     * show.
     */
    private static List<String> storedTags() {
        List<String> names = new ArrayList<>();
        for (TagData tag : data().queryAllTagWithoutDefalutTag()) {
            names.add(tag.getName() + " " + tag.getColor());
        }
        return names;
    }

    /**
     * Holds the intent of the last editor opened by openEditor. The delete test hands it back to
     * the main activity together with the editor's result. Being static, it keeps an earlier
     * test's value until openEditor sets it again.
     */
    private static Intent sEditorIntent;

    /** Clicks the drawer button and opens the tag editor it starts. */
    private static ActivityController<TagsEditActivity> openEditor(NotePadActivity main, int buttonId) {
        // The drawer's edit button sits inside the tag list, so it is looked up there; other
        // buttons such as drawer_newtag are found on the activity itself.
        View button = buttonId == R.id.tag_header_edit
                ? main.findViewById(R.id.tag_listview).findViewById(buttonId) : main.findViewById(buttonId);
        button.performClick();
        // The click must start the editor for a result with request code 3. Robolectric only
        // records the start, so the recorded intent is then built into a real activity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        sEditorIntent = started.intent;
        ActivityController<TagsEditActivity> editor =
                Robolectric.buildActivity(TagsEditActivity.class, started.intent).setup();
        // setup() takes the editor through create, start and resume, and settling lets its tag
        // load finish before the caller reads rows.
        settle();
        return editor;
    }

    /** The rows of the drawer's tag list as "name count". */
    private static List<String> drawerTags(NotePadActivity main) {
        ListView list = main.findViewById(R.id.tag_listview);
        List<String> rows = new ArrayList<>();
        // Header rows come first in the adapter, so each index is shifted by the header count.
        // With one header and five tags the adapter holds six items, and items 1 to 5 are read.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            // The adapter item supplies the colour, which the row's two text views do not show.
            TagViewData tag = (TagViewData) list.getAdapter().getItem(i + list.getHeaderViewsCount());
            rows.add(((TextView) row.findViewById(R.id.tag_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tag_count)).getText() + " " + tag.getColor());
        }
        return rows;
    }

    /**
     * Clicks a swatch in the most recently shown popup window, which is the colour picker the
     * caller just opened, then settles so the choice is applied.
     */
    private static View clickPopupColor(int id) {
        View color = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(id);
        color.performClick();
        settle();
        return color;
    }

    /**
     * Adds "Trip" with swatch 8 through the editor's header row. It expects "Trip #ff2294" to be
     * stored, listed in the editor, and shown in the drawer with 0 notes once the editor is
     * closed.
     */
    @Test
    public void newTagFromTheDrawerIsStoredAndListed() {
        ActivityController<NotePadActivity> mainController = Host.launch();
        NotePadActivity main = mainController.get();
        TagsEditActivity editor = openEditor(main, R.id.drawer_newtag).get();

        // Default tags show their localised names.
        assertTrue(Host.texts(editor).toString(), Host.texts(editor).containsAll(
                List.of(editor.getString(R.string.default_tag_name_work),
                        editor.getString(R.string.default_tag_name_travel))));
        ((EditText) editor.findViewById(R.id.edittags_name_header)).setText("Trip");
        editor.findViewById(R.id.edittags_color_header).performClick();
        clickPopupColor(R.id.select_color8);
        editor.findViewById(R.id.edittags_confirm_header).performClick();
        settle();

        assertTrue(storedTags().toString(), storedTags().contains("Trip #ff2294"));
        assertTrue(Host.texts(editor).toString(), Host.texts(editor).contains("Trip"));
        // Going back ends the editor; the drawer is read only after settling so that any reload on
        // the main screen has run.
        editor.onBackPressed();
        settle();
        assertTrue(drawerTags(main).toString(), drawerTags(main).contains("Trip 0 #ff2294"));
    }

    /**
     * Renames the third tag and recolours the first, then checks the database, the editor and the
     * drawer.
     */
    @Test
    public void renameAndRecolourFromTheDrawerEditButton() {
        NotePadActivity main = Host.launch().get();
        TagsEditActivity editor = openEditor(main, R.id.tag_header_edit).get();
        ListView list = editor.findViewById(R.id.edittags_drag_list);

        // Rows: Travel, Personal, Life, Work. Tap "Life", type a new name, press Done.
        list.performItemClick(list.getChildAt(2), 2, 2);
        settle();
        EditText name = list.getChildAt(2).findViewById(R.id.edittags_name_normal);
        assertEquals("Life", name.getText().toString());
        name.setText("Family");
        // Done commits the rename in place, so the tag keeps Life's colour, as the check for
        // "Family #ff2ed19f" below shows.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        // Recolour "Travel" from its colour icon.
        list.getChildAt(0).findViewById(R.id.edittags_edit_color).performClick();
        clickPopupColor(R.id.select_color6);

        // The recoloured default tag is stored under sys-def-travel with the new colour, written
        // in six hex digits where the untouched colours have eight.
        assertTrue(storedTags().toString(), storedTags().containsAll(
                List.of("Family #ff2ed19f", "sys-def-travel #0d82fb")));
        assertTrue(Host.texts(editor).toString(), Host.texts(editor).contains("Family"));
        editor.onBackPressed();
        settle();
        assertTrue(drawerTags(main).toString(), drawerTags(main).containsAll(
                List.of("Family 0 #ff2ed19f", "Travel 0 #0d82fb")));
    }

    @Test
    public void deletingTheShownTagMovesItsNotesToUntagged() {
        // Files the note under the default Work tag by both its id (fold id) and its uuid (tag
        // id), so the drawer counts it as Work's one note.
        TagData work = data().queryTagByName(TagData.DEFAULT_TAG_NAME_WORK);
        NoteData note = new NoteData();
        note.setTitle("Meeting");
        note.setContent("Text|Meeting");
        note.setFoldId(work.getId());
        note.setTagId(work.getUuid());
        long noteId = data().insertNote(note).getId();
        NotePadActivity main = Host.launch().get();
        // Show the "Work" tag (drawer rows: header, Travel, Personal, Life, Work, Untagged).
        ListView drawer = main.findViewById(R.id.tag_listview);
        assertTrue(drawerTags(main).toString(), drawerTags(main).contains("Work 1 #ffff5848"));
        // Position 4 is Work: the header row comes first, then Travel, Personal and Life.
        drawer.performItemClick(null, 4, drawer.getAdapter().getItemId(4));
        settle();
        assertTrue(Host.texts(main).toString(), Host.texts(main).containsAll(List.of("Work", "Meeting")));

        ActivityController<TagsEditActivity> controller = openEditor(main, R.id.tag_header_edit);
        TagsEditActivity editor = controller.get();
        ListView list = editor.findViewById(R.id.edittags_drag_list);
        // A long press on row 0 starts multi-select. Select all shows the count "4", a second
        // select all clears the selection and shows the not-selected text, and tapping row 3
        // (Work) brings the count to "1".
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        settle();
        shadowOf(editor).clickMenuItem(R.id.tags_menu_select_all);
        assertTrue(Host.texts(editor).toString(), Host.texts(editor).contains("4"));
        shadowOf(editor).clickMenuItem(R.id.tags_menu_select_all);
        assertTrue(Host.texts(editor).toString(),
                Host.texts(editor).contains(editor.getString(R.string.ActionBar_MultiSelect_NotSelected)));
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertTrue(Host.texts(editor).toString(), Host.texts(editor).contains("1"));
        shadowOf(editor).clickMenuItem(R.id.tags_menu_delete);
        settle();

        // Work is gone from the database, and its note is refiled under the Untagged tag's id.
        assertEquals(null, data().queryTagByName(TagData.DEFAULT_TAG_NAME_WORK));
        assertEquals(data().getUnTaggedTag().getId(), data().querySepecifiedNote(noteId).getFoldId());
        assertTrue(Host.texts(editor).toString(), !Host.texts(editor).contains("Work"));
        // The editor sets result code 3. Passing it with the saved intent to the main activity
        // delivers the result, after which the drawer lists three tags with Untagged holding the
        // one note.
        assertEquals(3, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(sEditorIntent, 3, shadowOf(editor).getResultIntent());
        settle();
        assertEquals(List.of("Travel 0 #fffdb126", "Personal 0 #ff3ed8ff", "Life 0 #ff2ed19f",
                "Untagged 1 #FFFFFFFF"), drawerTags(main));
        assertTrue(Host.texts(main).toString(), Host.texts(main).containsAll(List.of("Untagged", "Meeting")));
    }

    /**
     * Checks the header row's refusals: a name already taken, a blank name, and a confirm made
     * before any colour is known.
     */
    @Test
    public void newTagRefusesDuplicateEmptyAndColourlessNames() {
        NotePadActivity main = Host.launch().get();
        TagsEditActivity editor = openEditor(main, R.id.drawer_newtag).get();
        ListView list = editor.findViewById(R.id.edittags_drag_list);
        EditText name = editor.findViewById(R.id.edittags_name_header);
        // The localised name of a default tag counts as taken.
        name.setText("Work");
        editor.findViewById(R.id.edittags_confirm_header).performClick();
        settle();
        assertEquals(editor.getString(R.string.edittags_same_name), ShadowToast.getTextOfLatestToast());
        // After a refused name the header row stays open, which keeps the list's header count at
        // 1.
        assertEquals(1, list.getHeaderViewsCount());
        // A tap on the header row itself leaves the tag rows alone.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        // Row 1 is the first tag row, and its inline name field stays hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.edittags_name_normal).getVisibility());
        // An empty name only closes the header.
        name.setText("  ");
        editor.findViewById(R.id.edittags_confirm_header).performClick();
        settle();
        // A blank name closes the header row and stores nothing, so only the four existing tags
        // remain.
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(4, storedTags().size());

        // Confirmed before the tags (and so the free colour) are loaded: no colour yet.
        Intent intent = new Intent(main, TagsEditActivity.class).putExtra(TagsEditActivity.EDIT_TAGS_TYPE, 2);
        // create() alone runs onCreate but not start or resume, so the tags and the free colour
        // are not loaded yet and confirming meets the no-colour check.
        TagsEditActivity early = Robolectric.buildActivity(TagsEditActivity.class, intent).create().get();
        ((EditText) early.findViewById(R.id.edittags_name_header)).setText("Trip");
        early.findViewById(R.id.edittags_confirm_header).performClick();
        settle();
        assertEquals(early.getString(R.string.edittags_no_select_color), ShadowToast.getTextOfLatestToast());
        assertEquals(4, storedTags().size());
    }
}
