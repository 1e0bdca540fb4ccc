/*
 * Drives the note list screen under Robolectric the way a user would. Each test stores notes
 * straight through NotesDataHelper, launches the list with Host.launch, then taps, types,
 * long-presses or swipes rows. It checks the shown titles, the drawer, the title bar and the notes
 * provider. Rows are read from the children of whichever notes view, list or grid, is visible, so
 * checks see only laid-out rows, in shown order. Touches are MotionEvents sent through the row's
 * parent list. Every action is followed by settle before the screen is read again.
 */
package com.example.android.notepad;

import static com.example.android.notepad.UserActions.clickRow;
import static com.example.android.notepad.UserActions.settle;
import static com.example.android.notepad.UserActions.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.settings.Settings;
import com.example.android.notepad.ui.SearchViewWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The note list's jobs, run from the app's start as the user does them. */
@RunWith(RobolectricTestRunner.class)
public class NoteListJobsTest {

    /**
     * Runs before each test and so before Host.launch, so the loads the list starts while it is
     * created already use the inline executor.
     */
    @Before
    public void runBackgroundTasksInPlace() {
        // Loaders, AsyncDialog and the swipe actions use AsyncTask: their background part runs at once, so
        // idling the main looper finishes them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // ---- drawer

    @Test
    public void drawerFiltersByViewAndTagWithCountsAndTitle() {
        storeNote("Plain note", 1_000L, 1L, false, false, null);
        storeNote("Work note", 2_000L, 2L, true, false, null);
        storeNote("Todo note", 3_000L, 1L, false, true, null);
        storeNote("Reminder note", 4_000L, 1L, false, false, "reminder-uuid");
        ActivityController<NotePadActivity> controller = Host.launch();
        NotePadActivity activity = controller.get();
        settle();
        ListView drawer = activity.findViewById(R.id.listview);
        ListView tags = activity.findViewById(R.id.tag_listview);
        // Only the All notes row carries a count, here 4 because every stored note falls under it.
        assertEquals(Arrays.asList("Notes", "All notes (4)", "To-dos", "Reminders", "Favorites"), texts(drawer));
        // containsAll ignores order, so this only requires the tag names and their counts to
        // appear somewhere among the tag rows' texts.
        assertTrue(texts(tags).toString(), texts(tags).containsAll(Arrays.asList("Work", "1", "Untagged", "3")));

        clickRow(drawer, "Favorites");
        // Only the Work note was stored with the favourite flag set.
        assertEquals(Collections.singletonList("Work note"), rowTitles(activity));
        assertTitle(activity, "Favorites", "1");
        clickRow(drawer, "To-dos");
        assertEquals(Collections.singletonList("Todo note"), rowTitles(activity));
        assertTitle(activity, "To-dos", "1");
        clickRow(drawer, "Reminders");
        assertEquals(Collections.singletonList("Reminder note"), rowTitles(activity));
        // The tag list is a second ListView, and picking a tag replaces whichever view the main
        // drawer had picked.
        clickRow(tags, "Work");
        assertEquals(Collections.singletonList("Work note"), rowTitles(activity));
        assertTitle(activity, "Work", "1");
        // The header row above the views picks nothing; the first row under it is "All notes".
        clickRow(drawer, "Notes");
        // The title still shows the tag picked before, which proves the header tap changed
        // nothing.
        assertTitle(activity, "Work", "1");
        clickRow(drawer, "All notes (4)");
        assertEquals(Arrays.asList("Reminder note", "Todo note", "Work note", "Plain note"), rowTitles(activity));
        assertTitle(activity, "All notes", "4");

        // A screen that goes away while the drawer closes after a tap picks nothing then.
        View favourites = drawer.getChildAt(drawer.getChildCount() - 1);
        // The tap is followed at once by pause, stop and destroy, with no settle in between, so
        // any pick still pending runs against a destroyed screen. The test passes when the final
        // settle throws nothing.
        drawer.performItemClick(favourites, drawer.getPositionForView(favourites), 0);
        controller.pause().stop().destroy();
        settle();
    }

    // ---- search

    @Test
    public void searchBarFiltersByTitleHighlightsAndShowsNoResults() {
        storeNote("Shopping list", 1_000L, 1L, false, false, null);
        storeNote("Meeting notes", 2_000L, 1L, false, false, null);
        storeNote("Shop hours", 3_000L, 1L, false, false, null);
        // A capital dotted I lowercases to two characters; the match still lines up with the title.
        storeNote("İzmir Shop", 4_000L, 1L, false, false, null);
        NotePadActivity activity = Host.launch().get();

        // Only the three titles containing shop in any case come back, newest first, and the
        // meeting note drops out.
        type(activity, "shop");
        assertEquals(Arrays.asList("İzmir Shop", "Shop hours", "Shopping list"), rowTitles(activity));
        for (TextView title : rowTitleViews(activity)) {
            Spanned text = (Spanned) title.getText();
            // Each title must carry exactly one colour span, and it must cover the matched text in
            // the title's own case. For the dotted-I title that is the span's start and end in the
            // title as shown, not in its lowercased copy.
            ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
            assertEquals(1, spans.length);
            assertEquals("Shop", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        }

        // Touching the results puts the keyboard away.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchView(activity).getQueryTextView().requestFocus();
        imm.showSoftInput(searchView(activity).getQueryTextView(), 0);
        // Only ACTION_DOWN is sent, so the keyboard has to go away on the press itself, not on a
        // tap.
        touch(rows(activity).get(0), MotionEvent.ACTION_DOWN, 10, 10, SystemClock.uptimeMillis());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(searchView(activity).getQueryTextView().isFocused());

        type(activity, "zzz");
        // With no match, the no-results layout replaces the list view, and its text is among the
        // texts shown on screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_search_notes_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notes_listview).getVisibility());
        assertTrue(Host.texts(activity).contains(activity.getString(R.string.Text_SearchList_NoResults)));

        type(activity, "");
        assertEquals(View.GONE, activity.findViewById(R.id.no_search_notes_layout).getVisibility());
        // Clearing the query brings back all four notes, newest first, with the meeting note among
        // them again.
        assertEquals(Arrays.asList("İzmir Shop", "Shop hours", "Meeting notes", "Shopping list"), rowTitles(activity));
    }

    @Test
    public void searchTextIsCappedAndItsWildcardsAreLiteral() {
        // Were % read as a LIKE wildcard it would match all four titles. Were _ read as one, e_c
        // would also match snakeXcase. Only the titles holding those characters literally may come
        // back.
        storeNote("100% done", 1_000L, 1L, false, false, null);
        storeNote("1000 done", 2_000L, 1L, false, false, null);
        storeNote("snake_case", 3_000L, 1L, false, false, null);
        storeNote("snakeXcase", 4_000L, 1L, false, false, null);
        NotePadActivity activity = Host.launch().get();

        type(activity, "%");
        assertEquals(Collections.singletonList("100% done"), rowTitles(activity));
        type(activity, "e_c");
        assertEquals(Collections.singletonList("snake_case"), rowTitles(activity));

        // 100 characters are one more than the 99 the search field ends up holding.
        char[] longText = new char[100];
        Arrays.fill(longText, 'a');
        type(activity, new String(longText));
        // Going over the cap shows the maximum-limit toast and cuts the query to 99 characters.
        assertEquals(activity.getString(R.string.Toast_maximum_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(99, searchView(activity).getQuery().length());
    }

    @Test
    public void searchIntentFiltersTheListWithItsQuery() {
        storeNote("Garden plan", 1_000L, 1L, false, false, null);
        storeNote("Tax papers", 2_000L, 1L, false, false, null);
        // An ACTION_SEARCH intent whose data is the notes content uri with a search query
        // parameter, sent explicitly to the list activity by class name.
        Intent search = new Intent(Intent.ACTION_SEARCH,
                DBConstants.NotesTable.CONTENT_URI.buildUpon().appendQueryParameter("search", "garden").build())
                .setClassName(RuntimeEnvironment.getApplication(), NotePadActivity.class.getName());
        ActivityController<NotePadActivity> controller = Robolectric.buildActivity(NotePadActivity.class, search);
        // setup takes the activity through create, start and resume, so the search intent is read
        // on creation.
        controller.setup();
        settle();
        NotePadActivity activity = controller.get();
        assertEquals(Collections.singletonList("Garden plan"), rowTitles(activity));
        // The query from the intent is also shown in the search field, not only applied to the
        // list.
        assertEquals("garden", searchView(activity).getQuery().toString());

        // Sent again to the running list (single top), it searches there.
        controller.newIntent(new Intent(search).setData(
                DBConstants.NotesTable.CONTENT_URI.buildUpon().appendQueryParameter("search", "tax").build()));
        settle();
        // After newIntent the same activity instance shows the new results, which the test reads
        // from the activity it already holds.
        assertEquals(Collections.singletonList("Tax papers"), rowTitles(activity));
    }

    @Test
    public void searchSuggestionsOfferMatchingNotesAndOpenTheEditor() throws Exception {
        storeNote("Holiday ideas", 1_000L, 1L, false, false, null);
        long id = storeNote("Holiday budget", 2_000L, 1L, false, false, null);
        storeNote("Groceries", 3_000L, 1L, false, false, null);
        NotePadActivity activity = Host.launch().get();

        // What the system search asks for, as the searchable xml of the list screen sets it out.
        String authority = null;
        String action = null;
        // Reads the suggestion authority and the suggestion intent action from the searchable
        // tag's android attributes, so the test queries exactly what the system search would.
        XmlResourceParser xml = activity.getResources().getXml(R.xml.searchable);
        while (xml.next() != XmlResourceParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlResourceParser.START_TAG && "searchable".equals(xml.getName())) {
                authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority");
                action = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestIntentAction");
            }
        }
        Uri query = new Uri.Builder().scheme("content").authority(authority)
                .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath("budget").build();
        List<String> texts = new ArrayList<>();
        String data = null;
        // data keeps the last row's intent data; the assert below requires exactly one row, so it
        // is that row's.
        try (Cursor c = activity.getContentResolver().query(query, null, null, null, null)) {
            while (c.moveToNext()) {
                texts.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
                data = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
            }
        }
        assertEquals(Collections.singletonList("Holiday budget"), texts);

        // The chosen suggestion's intent reaches the editor with that note.
        Uri noteUri = Uri.parse(data);
        // The chosen intent pairs the suggestion action with the note uri and the type the
        // provider reports for it, and resolving it must land on NoteEditor.
        Intent chosen = new Intent(action).setDataAndType(noteUri, activity.getContentResolver().getType(noteUri));
        ComponentName editor = chosen.resolveActivity(activity.getPackageManager());
        assertEquals(NoteEditor.class.getName(), editor.getClassName());
        // The note uri's second path segment must be the id the helper returned when the note was
        // stored.
        assertEquals(id, Long.parseLong(noteUri.getPathSegments().get(1)));
    }

    // ---- batch delete

    @Test
    public void longPressSelectsNotesAndDeleteRemovesThem() {
        long a = storeNote("Note A", 1_000L, 1L, false, false, null);
        storeNote("Note B", 2_000L, 1L, false, false, null);
        storeNote("Note C", 3_000L, 1L, false, false, null);
        NotePadActivity activity = Host.launch().get();

        // A long press enters selection mode with that row already checked, and every row then
        // shows its delete checkbox.
        longPress(row(activity, "Note B"));
        TextView selected = activity.findViewById(R.id.selected_delete_number);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_main_edit_bar).getVisibility());
        assertEquals("1", selected.getText().toString());
        for (View row : rows(activity)) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.checkbox_delete_item).getVisibility());
        }
        // In selection mode a tap toggles the row's checkbox, raising the count from 1 to 2.
        tap(row(activity, "Note C"));
        assertEquals("2", selected.getText().toString());
        assertTrue(((CheckBox) row(activity, "Note C").findViewById(R.id.checkbox_delete_item)).isChecked());

        activity.findViewById(R.id.app_bar_delete_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm text names the number of selected notes.
        assertEquals("Delete 2 notes?", ((TextView) dialog.findViewById(R.id.confirm_delete)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // Both the shown list and the provider hold only Note A, the main bar is back and the
        // drawer count drops to 1.
        assertEquals(Collections.singletonList("Note A"), rowTitles(activity));
        assertEquals(Collections.singletonList(a), storedIds());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_main_bar).getVisibility());
        assertTrue(texts(activity.findViewById(R.id.listview)).contains("All notes (1)"));
        // After the delete the remaining row no longer shows a selection checkbox.
        assertEquals(View.GONE, row(activity, "Note A").findViewById(R.id.checkbox_delete_item).getVisibility());
    }

    @Test
    public void selectAllThenDeleteLeavesTheEmptyList() {
        storeNote("Only note", 1_000L, 1L, false, false, null);
        storeNote("Second note", 2_000L, 1L, false, false, null);
        NotePadActivity activity = Host.launch().get();

        longPress(row(activity, "Only note"));
        TextView selectAll = activity.findViewById(R.id.app_bar_select_all);
        // The select-all control toggles. The first click selects both notes and relabels it
        // Deselect all; the second clears the selection, shows the not-selected title and hides
        // the delete icon; the third selects both again.
        selectAll.performClick();
        settle();
        assertEquals(activity.getString(R.string.ToolBar_MultiSetect_DeselectAll), selectAll.getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.selected_delete_number)).getText().toString());
        selectAll.performClick();
        settle();
        assertEquals(activity.getString(R.string.ActionBar_MultiSelect_NotSelected),
                ((TextView) activity.findViewById(R.id.title_select_textView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.app_bar_delete_icon).getVisibility());
        selectAll.performClick();
        settle();

        activity.findViewById(R.id.app_bar_delete_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With every note selected the dialog uses its delete-all wording instead of a count.
        assertEquals(activity.getString(R.string.Dialog_MultiSelect_DeleteOneNote_title_all),
                ((TextView) dialog.findViewById(R.id.confirm_delete)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(storedIds().isEmpty());
        assertTrue(Host.texts(activity).toString(),
                Host.texts(activity).contains(activity.getString(R.string.EmptyInterface_AllList_NoNotes_389)));
        assertTrue(rowTitles(activity).isEmpty());
        assertTrue(texts(activity.findViewById(R.id.listview)).contains("All notes (0)"));
        // With no notes left the empty message shows and the search bar is hidden.
        assertFalse(activity.findViewById(R.id.search_view_layout).isShown());

        // A note saved later brings back the list and its search bar.
        storeNote("New note", 3_000L, 1L, false, false, null);
        settle();
        assertEquals(Collections.singletonList("New note"), rowTitles(activity));
        assertTrue(activity.findViewById(R.id.search_view_layout).isShown());
    }

    // ---- swipe

    @Test
    public void swipedRowFavouritesThenDeletesItsNote() {
        long kept = storeNote("Kept note", 1_000L, 1L, false, false, null);
        long swiped = storeNote("Swiped note", 2_000L, 1L, false, false, null);
        NotePadActivity activity = Host.launch().get();

        // Each button is reached only after swipeOpen has revealed it, and the row is looked up by
        // title every time instead of being kept between steps.
        swipeOpen(row(activity, "Swiped note"));
        row(activity, "Swiped note").findViewById(R.id.img_favorite).performClick();
        settle();
        assertTrue(isFavorite(swiped));
        assertFalse(isFavorite(kept));
        // The favourite flag also shows as an icon on the row itself.
        assertEquals(View.VISIBLE, row(activity, "Swiped note").findViewById(R.id.item_icon_favourite).getVisibility());

        swipeOpen(row(activity, "Swiped note"));
        // A second favourite tap clears the flag again.
        row(activity, "Swiped note").findViewById(R.id.img_favorite).performClick();
        settle();
        assertFalse(isFavorite(swiped));

        swipeOpen(row(activity, "Swiped note"));
        // The delete button removes the note with no dialog step in between.
        row(activity, "Swiped note").findViewById(R.id.img_delete).performClick();
        settle();
        assertEquals(Collections.singletonList(kept), storedIds());
        assertEquals(Collections.singletonList("Kept note"), rowTitles(activity));
    }

    // ---- list or grid

    @Test
    public void styleBoxSwitchesToTheGridAndTheChoiceIsKept() {
        storeNote("First", 1_000L, 1L, false, false, null);
        storeNote("Second", 2_000L, 1L, false, false, null);
        NotePadActivity activity = Host.launch().get();
        CheckBox style = activity.findViewById(R.id.app_bar_style);
        assertFalse(style.isChecked());
        // Keeps a list row so it can be handed to the grid adapter after the switch.
        View listRow = row(activity, "First");

        style.performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notes_gridview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notes_listview).getVisibility());
        // The grid keeps the newest-first order.
        assertEquals(Arrays.asList("Second", "First"), rowTitles(activity));
        // a list row handed back for recycling in the grid gives way to a grid row of this position's note
        AbsListView grid = activity.findViewById(R.id.notes_gridview);
        // The grid adapter is given the list row as convertView. It must return a view whose title
        // is the note at position 0.
        View shown = grid.getAdapter().getView(0, listRow, grid);
        assertEquals("Second", ((TextView) shown.findViewById(R.id.item_title)).getText().toString());
        // The choice is written to Settings, and the relaunch below reads it back.
        assertEquals(NotePadFragment.STYLE_GRID, Settings.getInstance(activity).getLayoutMode());

        // A new launch opens in the grid with its style box already checked.
        NotePadActivity again = Host.launch().get();
        assertTrue(((CheckBox) again.findViewById(R.id.app_bar_style)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.notes_gridview).getVisibility());
        assertEquals(Arrays.asList("Second", "First"), rowTitles(again));

        again.findViewById(R.id.app_bar_style).performClick();
        settle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.notes_listview).getVisibility());
        // Switching back stores the list mode.
        assertEquals(NotePadFragment.STYLE_LIST, Settings.getInstance(again).getLayoutMode());
    }

    // ---- helpers

    static long storeNote(String title, long modified, long foldId, boolean favorite, boolean todo, String reminder) {
        // Builds the note in memory. Created and modified times are equal, and the content is the
        // title after a Text| prefix.
        NoteData note = new NoteData();
        note.setTitle(title);
        note.setContent("Text|" + title);
        note.setCreatedTime(modified);
        note.setLastModifiedTime(modified);
        note.setFoldId(foldId);
        note.setFavorite(favorite);
        note.setHasTodo(todo);
        // Leaving reminder null leaves the note with no related reminder, so it stays out of the
        // Reminders view.
        if (reminder != null) {
            note.setRelatedReminder(reminder);
        }
        // Inserts through the data helper rather than the UI and returns the new row's id.
        return new NotesDataHelper(RuntimeEnvironment.getApplication()).insertNote(note).getId();
    }

    private static List<Long> storedIds() {
        List<Long> ids = new ArrayList<>();
        // Queries every stored note's _id with no selection and the provider's default order.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DBConstants.NotesTable.CONTENT_URI, new String[] {"_id"}, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    private static boolean isFavorite(long id) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DBConstants.NotesTable.CONTENT_URI, new String[] {"favorite"}, "_id = ?",
                new String[] {String.valueOf(id)}, null)) {
            // Fails when no row has that id. The favorite column holds 1 when the flag is set.
            assertTrue(c.moveToFirst());
            return c.getInt(0) == 1;
        }
    }

    private static SearchViewWrapper searchView(NotePadActivity activity) {
        return activity.findViewById(R.id.searchview);
    }

    /** Replaces the text of the search field, as typing does. */
    private static void type(NotePadActivity activity, String text) {
        // setText replaces the whole query, so each call starts from the given text and not from
        // the previous one.
        searchView(activity).getQueryTextView().setText(text);
        settle();
    }

    private static void assertTitle(NotePadActivity activity, String title, String count) {
        assertEquals(title, ((TextView) activity.findViewById(R.id.app_bar_title)).getText().toString());
        TextView countView = activity.findViewById(R.id.title_count);
        // Requires the count view to be visible as well as to show the count.
        assertEquals(View.VISIBLE, countView.getVisibility());
        assertEquals(count, countView.getText().toString());
    }

    private static AbsListView shownNotes(NotePadActivity activity) {
        View grid = activity.findViewById(R.id.notes_gridview);
        // The grid wins only when it exists and is visible; otherwise the list view is used.
        if (grid != null && grid.getVisibility() == View.VISIBLE) {
            return (AbsListView) grid;
        }
        return activity.findViewById(R.id.notes_listview);
    }

    private static List<View> rows(NotePadActivity activity) {
        List<View> rows = new ArrayList<>();
        AbsListView list = shownNotes(activity);
        // Returns no rows when the notes view is hidden, for example while the no-results layout
        // shows.
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return rows;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Children without an item title are skipped, so only note rows count. Only laid-out
            // children are seen, so rows scrolled off screen are never included.
            if (child.findViewById(R.id.item_title) != null) {
                rows.add(child);
            }
        }
        return rows;
    }

    private static List<TextView> rowTitleViews(NotePadActivity activity) {
        List<TextView> titles = new ArrayList<>();
        for (View row : rows(activity)) {
            titles.add((TextView) row.findViewById(R.id.item_title));
        }
        return titles;
    }

    private static List<String> rowTitles(NotePadActivity activity) {
        List<String> titles = new ArrayList<>();
        for (TextView title : rowTitleViews(activity)) {
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private static View row(NotePadActivity activity, String title) {
        for (View row : rows(activity)) {
            if (title.equals(((TextView) row.findViewById(R.id.item_title)).getText().toString())) {
                return row;
            }
        }
        // Fails with the titles that are shown, so a missing row can be seen in the message.
        throw new AssertionError("no row " + title + " in " + rowTitles(activity));
    }

    /** Sends a touch at a point of the row through its list, as the window does. */
    private static void touch(View row, int action, float x, float y, long downTime) {
        // The event goes to the row's parent list, so its coordinates are the row's left and top
        // plus the offset inside the row.
        View list = (View) row.getParent();
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                row.getLeft() + x, row.getTop() + y, 0);
        list.dispatchTouchEvent(event);
        // The event is recycled once it has been dispatched, since MotionEvent.obtain takes it
        // from a pool.
        event.recycle();
    }

    private static void tap(View row) {
        // Down and up share one down time and follow each other at once, so the list sees a tap,
        // not a long press.
        long down = SystemClock.uptimeMillis();
        touch(row, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, down);
        touch(row, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getHeight() / 2f, down);
        settle();
    }

    private static void longPress(View row) {
        long down = SystemClock.uptimeMillis();
        touch(row, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, down);
        // Moves the main looper clock on by a second between down and up, longer than the
        // platform's long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(row, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getHeight() / 2f, down);
        settle();
    }

    /** Drags the row from right to left across most of its width, which reveals its buttons. */
    private static void swipeOpen(View row) {
        // Starts 10 px from the right edge and moves left a fifteenth of the width in each of ten
        // steps, ending two thirds of the width further left. For a width of 300 that is x = 290,
        // then 270, 250 and so on down to 90, where the finger lifts.
        long down = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        touch(row, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, down);
        for (int step = 1; step <= 10; step++) {
            touch(row, MotionEvent.ACTION_MOVE, row.getWidth() - 10 - step * row.getWidth() / 15f, y, down);
        }
        touch(row, MotionEvent.ACTION_UP, row.getWidth() - 10 - row.getWidth() * 10 / 15f, y, down);
        settle();
        // Fails unless the row holds the button layout the swipe reveals.
        View buttons = row.findViewById(R.id.swip_bottom);
        assertNotNull(buttons);
    }
}
