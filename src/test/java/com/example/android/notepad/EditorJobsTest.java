/*
 * Walks the note editor through the user's jobs, starting from the note list. Covered are
 * creating, opening and editing notes, reminders, the length cap, deleting, favourites and tags,
 * full storage, recreation, and the content format round trip. Each test launches the list through
 * Host and opens the editor with follow, or by feeding it an intent that the list, a widget or a
 * quick action started. It then checks the editor state from getEditorStats, the notes read back
 * from the provider, and the list's visible text. Because AsyncTasks run inline, Host.idle and
 * settle are enough to let background loads finish before each assertion.
 */
package com.example.android.notepad;

import static com.example.android.notepad.UserActions.clickRow;
import static com.example.android.notepad.UserActions.elements;
import static com.example.android.notepad.UserActions.follow;
import static com.example.android.notepad.UserActions.settle;
import static com.example.android.notepad.UserActions.storeNote;
import static com.example.android.notepad.UserActions.storedTitles;
import static com.example.android.notepad.UserActions.tap;
import static com.example.android.notepad.UserActions.texts;
import static com.example.android.notepad.UserActions.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.android.notepad.data.Constants;
import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.note.ContentHandler;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.note.NoteElementFactory;
import com.example.android.notepad.quickAction.HwQuickActionServices;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.richedit.span.TabSpan;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.widget.NotesWidgetProvider;
import com.huawei.android.quickaction.QuickAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The editor's jobs, run from the app's start as the user does them. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    @Before
    public void runBackgroundTasksInPlace() {
        // Every AsyncTask runs on the thread that starts it, for all tests in this class.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void addButtonOpensAnEmptyNoteSavedOnBackAndListed() {
        NotePadActivity list = Host.launch().get();
        list.findViewById(R.id.app_bar_text_add).performClick();
        NoteEditor editor = follow(list);
        // A new note opens in state 0. An opened note shows 2 and moves to 1 when its text is
        // tapped, as the tests below check.
        assertEquals(0, editor.getEditorStats());
        assertEquals(1, elements(editor).size());
        assertTrue(elements(editor).get(0).hasFocus());
        // The new note is ready to type into: focus is on its one element and the keyboard is up.
        assertTrue(shadowOf(editor.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        type(editor, 0, "Buy milk");
        editor.onBackPressed();
        Host.idle();
        assertTrue(editor.isFinishing());
        // Back saves the note, and the list shows it after settle.
        assertEquals(Collections.singletonList("Buy milk"), storedTitles());
        settle();
        assertTrue(Host.texts(list).toString(), Host.texts(list).contains("Buy milk"));
    }

    @Test
    public void widgetComposeAndQuickActionOpenAnEmptyNoteThatIsNotSavedEmpty() throws Exception {
        NotePadActivity list = Host.launch().get();
        AppWidgetManager widgets = AppWidgetManager.getInstance(list);
        // A widget built from the app's provider and layout; its compose button starts a SENDTO
        // intent with "from" = 1.
        int widgetId = shadowOf(widgets).createWidget(NotesWidgetProvider.class, R.layout.widget);
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_compose).performClick();
        Intent compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals(1, compose.getIntExtra("from", 0));
        // The started intent is handed to the editor by hand, because no activity starts by itself
        // here.
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, compose).setup().get();
        Host.idle();
        assertEquals(0, editor.getEditorStats());
        assertEquals("", elements(editor).get(0).getText().toString());
        editor.onBackPressed();
        Host.idle();
        assertTrue(editor.isFinishing());

        HwQuickActionServices service = Robolectric.setupService(HwQuickActionServices.class);
        // The first quick action; sending its intent sender records the activity start read below.
        QuickAction action = service.onGetQuickActions(null).get(0);
        action.getIntentSender().sendIntent(service, 0, null, null, null);
        Intent quick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(quick.getBooleanExtra("from_quick", false));
        editor = Robolectric.buildActivity(NoteEditor.class, quick).setup().get();
        Host.idle();
        assertEquals(0, editor.getEditorStats());
        // Text of only spaces counts as empty, so no note is stored from either route.
        type(editor, 0, "   ");
        editor.findViewById(R.id.menu_note_editor).performClick();
        Host.idle();
        assertTrue(editor.isFinishing());
        assertEquals(Collections.emptyList(), storedTitles());
    }

    @Test
    public void openRowShowsDetailTapTextEditsAndSavesOnDoneAndBack() {
        // A modified time of 1,000,000 ms falls in January 1970, which the date check below relies
        // on.
        storeNote("Old text", 1_000_000L);
        NotePadActivity list = Host.launch().get();
        settle();
        clickRow(list.findViewById(R.id.notes_listview), "Old text");
        NoteEditor editor = follow(list);
        assertEquals(2, editor.getEditorStats());
        assertTrue(Host.texts(editor).toString(), Host.texts(editor).contains("Old text"));
        // the note's own date (1970), not today's
        String date = ((TextView) editor.findViewById(R.id.notecontent_date_text)).getText().toString();
        assertTrue(date, date.contains("1970"));
        tap(elements(editor).get(0));
        assertEquals(1, editor.getEditorStats());
        type(editor, 0, " and new");
        // The editor's menu button saves the edit and returns to detail state 2.
        editor.findViewById(R.id.menu_note_editor).performClick();
        Host.idle();
        assertEquals(2, editor.getEditorStats());
        assertEquals(Collections.singletonList("Old text and new"), storedTitles());

        tap(elements(editor).get(0));
        type(editor, 0, "!");
        editor.onBackPressed();
        Host.idle();
        assertTrue(editor.isFinishing());
        assertEquals(Collections.singletonList("Old text and new!"), storedTitles());
        settle();
        assertTrue(Host.texts(list).toString(), Host.texts(list).contains("Old text and new!"));
    }

    @Test
    public void quitConfirmSavesOrDiscardsWhenTheReminderCannotBeStored() {
        NotePadActivity list = Host.launch().get();
        // the reminder app refuses to store reminders
        Robolectric.setupContentProvider(RefusingProvider.class, GeoAlarmContract.AUTHORITY);
        // Negative runs first: that note is discarded, so the store is empty before the positive
        // pass saves its note.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            list.findViewById(R.id.app_bar_text_add).performClick();
            NoteEditor editor = follow(list);
            type(editor, 0, "Call the bank");
            editor.findViewById(R.id.add_remind).performClick();
            Host.idle();
            // Picks the dialog's first item, which starts the reminder setup for a result.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Host.idle();
            Intent setup = shadowOf(editor).getNextStartedActivityForResult().intent;
            Reminder reminder = new Reminder();
            // A reminder with type 1, one hour (3,600,000 ms) ahead, returned as the setup's
            // result.
            reminder.type = 1;
            reminder.startTime = System.currentTimeMillis() + 3_600_000L;
            shadowOf(editor).receiveResult(setup, Activity.RESULT_OK,
                    new Intent().putExtra(Constants.INTENT_EXTRA_KEY_CURRENT_REMINDER, reminder));
            Host.idle();
            editor.onBackPressed();
            Host.idle();
            // Back with a reminder that could not be stored brings up the quit confirmation, and
            // the editor stays open until a button is pressed.
            AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(editor.getString(R.string.dialog_notedetail_quit_confirm_message),
                    shadowOf(quit).getMessage().toString());
            assertTrue(!editor.isFinishing());
            quit.getButton(button).performClick();
            Host.idle();
            assertTrue(editor.isFinishing());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE
                    ? Collections.singletonList("Call the bank") : Collections.emptyList(), storedTitles());
        }
    }

    @Test
    public void textOverTheCapIsCutWithAToast() {
        NotePadActivity list = Host.launch().get();
        list.findViewById(R.id.app_bar_text_add).performClick();
        NoteEditor editor = follow(list);
        StringBuilder text = new StringBuilder();
        // 7,990 characters stay under the cap with no toast. The 20 typed next make 8,010, so the
        // text is cut to 8,000 and the toast appears.
        for (int i = 0; i < 7990; i++) {
            text.append('a');
        }
        type(editor, 0, text.toString());
        assertEquals(null, ShadowToast.getLatestToast());
        type(editor, 0, "bbbbbbbbbbbbbbbbbbbb");
        assertEquals(editor.getString(R.string.Toast_EditNote_ContentMaximum), ShadowToast.getTextOfLatestToast());
        assertEquals(8000, elements(editor).get(0).getText().length());
        editor.onBackPressed();
        Host.idle();
        assertEquals(8000, storedTitles().get(0).length());
    }

    @Test
    public void deleteFromTheMoreMenuAsksFirstThenTheListAndCountFollow() {
        // Two stored notes, so after one is deleted the list and the count still have one entry to
        // show.
        storeNote("Doomed", 1_000_000L);
        storeNote("Kept", 2_000_000L);
        NotePadActivity list = Host.launch().get();
        settle();
        clickRow(list.findViewById(R.id.notes_listview), "Doomed");
        NoteEditor editor = follow(list);
        // Negative first leaves the note and the editor as they were; positive then deletes it and
        // closes the editor.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            editor.findViewById(R.id.tool_bar_more).performClick();
            PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
            // The popup's click listener is called with the delete item directly, as a tap on it
            // would.
            shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.menu_delete));
            Host.idle();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Delete this note?", shadowOf(confirm).getTitle().toString());
            assertEquals("", shadowOf(confirm).getMessage().toString());
            confirm.getButton(button).performClick();
            Host.idle();
        }
        assertTrue(editor.isFinishing());
        assertEquals(Collections.singletonList("Kept"), storedTitles());
        settle();
        assertTrue(Host.texts(list).toString(), !Host.texts(list).contains("Doomed"));
        // The drawer's count for all notes drops to one.
        assertTrue(texts(list.findViewById(R.id.listview)).toString(),
                texts(list.findViewById(R.id.listview)).contains("All notes (1)"));
    }

    @Test
    public void favouriteAndMoveToTagSaveAtOnceAndTheDrawerFollows() throws Exception {
        storeNote("Trip plan", 1_000_000L);
        NotePadActivity list = Host.launch().get();
        settle();
        ListView tags = list.findViewById(R.id.tag_listview);
        // Before the move, the only note is untagged: "Work" shows 0 and "Untagged" shows 1.
        assertEquals(Arrays.asList("0", "1"), tagCounts(tags, "Work", "Untagged"));
        clickRow(list.findViewById(R.id.notes_listview), "Trip plan");
        NoteEditor editor = follow(list);

        editor.findViewById(R.id.tool_bar_favorite).performClick();
        Host.idle();
        assertEquals(editor.getString(R.string.ToolBar_NoteDetail_Favorites_cancel),
                ((TextView) editor.findViewById(R.id.toolbar_txt_favorite)).getText().toString());
        assertTrue(stored().get(0).isFavorite());

        // the move is stored at once, off the main thread: wait for the provider's change
        final CountDownLatch saved = new CountDownLatch(1);
        // A null handler means onChange may arrive on any thread; the latch lets the test wait for
        // the provider's change notification.
        editor.getContentResolver().registerContentObserver(DBConstants.NotesTable.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        saved.countDown();
                    }
                });
        editor.findViewById(R.id.note_tag).performClick();
        Host.idle();
        ShadowAlertDialog tagDialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Clicks the row whose label is "Work", wherever it stands in the dialog.
        tagDialog.clickOnItem(Arrays.asList(tagDialog.getItems()).indexOf("Work"));
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        Host.idle();
        assertEquals("Work", ((TextView) editor.findViewById(R.id.note_tag)).getText().toString());
        editor.onBackPressed();
        Host.idle();
        assertTrue(editor.isFinishing());

        settle();
        // After the move the counts swap; the Favorites entry then lists the note.
        assertEquals(Arrays.asList("1", "0"), tagCounts(tags, "Work", "Untagged"));
        clickRow(list.findViewById(R.id.listview), "Favorites");
        assertTrue(Host.texts(list).toString(), Host.texts(list).contains("Trip plan"));
    }

    @Test
    public void everyElementKeepsItsTextStateAndSpansThroughSaveAndReopen() throws Exception {
        NotePadActivity list = Host.launch().get();
        File picture = new File(NotesUtils.getImageFileDir(list), "p_4_4_1.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // "Line one" covers offsets 0–8, the escaped-character line ends at 25, and "Big" covers
        // 26–29. The size span marks "Big" and the tab span "Line one"; both ranges are checked
        // again after reading back.
        SpannableStringBuilder text = new SpannableStringBuilder("Line one\n\n  a < b & c > d\nBig");
        text.setSpan(new RelativeSizeSpan(1.15f), 26, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TabSpan tab = new TabSpan();
        tab.setLevel(2);
        text.setSpan(tab, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        NoteElementFactory factory = new NoteElementFactory();
        List<NoteElement> written = Arrays.asList(factory.getNoteElement(NoteElement.Type.Text, text),
                factory.getNoteElement(NoteElement.Type.Bullet, "1bought"),
                factory.getNoteElement(NoteElement.Type.Bullet, "0to buy"),
                factory.getNoteElement(NoteElement.Type.Attachment, picture.getPath()),
                factory.getNoteElement(NoteElement.Type.Text, "end\n"));
        // Writing the elements into a note and finding them again must return the same types,
        // texts and spans.
        ContentHandler handler = new ContentHandler.Builder().build();
        Noteable note = handler.writeElementsBackToNote(new NoteData(), written);
        NoteElement[] read = handler.findElements(note);
        assertEquals(written.size(), read.length);
        for (int i = 0; i < read.length; i++) {
            assertEquals(written.get(i).getType(), read[i].getType());
            assertEquals(written.get(i).getContent().toString(), read[i].getContent().toString());
        }
        Spanned back = (Spanned) read[0].getContent();
        RelativeSizeSpan[] sizes = back.getSpans(0, back.length(), RelativeSizeSpan.class);
        assertEquals(1, sizes.length);
        assertEquals(1.15f, sizes[0].getSizeChange(), 0f);
        assertEquals(26, back.getSpanStart(sizes[0]));
        assertEquals(29, back.getSpanEnd(sizes[0]));
        TabSpan[] tabs = back.getSpans(0, back.length(), TabSpan.class);
        assertEquals(1, tabs.length);
        assertEquals(2, tabs[0].getLevel());
        assertEquals(8, back.getSpanEnd(tabs[0]));
        String html = note.getHtmlContent().toString();
        // Writing the read elements again gives identical HTML, so one round trip changes nothing.
        assertEquals(html, handler.writeElementsBackToNote(new NoteData(), Arrays.asList(read)).getHtmlContent());

        // saved by the editor after an edit that is undone, the note does not change
        Noteable stored = new NotesDataHelper(list).insertNote(note);
        settle();
        clickRow(list.findViewById(R.id.notes_listview), "Line one");
        NoteEditor editor = follow(list);
        // Typing "x" and then deleting it leaves the text as it was.
        tap(elements(editor).get(0));
        type(editor, 0, "x");
        EditText first = elements(editor).get(0);
        first.getText().delete(first.length() - 1, first.length());
        editor.onBackPressed();
        Host.idle();
        Noteable again = new NotesDataHelper(list).querySepecifiedNote(stored.getId());
        // The save still stamps a newer modified time, while the HTML and content stay identical.
        assertTrue(again.getLastModifiedTime() > stored.getLastModifiedTime());
        assertEquals(html, again.getHtmlContent().toString());
        assertEquals(note.getContent().toString(), again.getContent().toString());
    }

    @Test
    public void aFullStorageRefusesTheSaveWithAToast() {
        NotePadActivity list = Host.launch().get();
        // 1000 blocks of 4096 bytes: under the 5,120,000 bytes a save needs
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        list.findViewById(R.id.app_bar_text_add).performClick();
        NoteEditor editor = follow(list);
        type(editor, 0, "Too late");
        editor.onBackPressed();
        Host.idle();
        assertEquals(editor.getString(R.string.Toast_EditNote_FullStorage_344), ShadowToast.getTextOfLatestToast());
        // Nothing is stored after the refused save.
        assertEquals(Collections.emptyList(), storedTitles());
    }

    @Test
    public void typedTextOutlivesRecreationAndIsSavedAfter() {
        NotePadActivity list = Host.launch().get();
        list.findViewById(R.id.app_bar_text_add).performClick();
        // The list's intent is taken directly, so that the editor gets a controller that can be
        // recreated.
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<NoteEditor> controller = Robolectric.buildActivity(NoteEditor.class, intent).setup();
        Host.idle();
        type(controller.get(), 0, "Kept over rotation");
        // Recreation tears the editor down and builds it again, as a rotation does; the typed text
        // must survive it.
        controller.recreate();
        Host.idle();
        NoteEditor editor = controller.get();
        assertEquals("Kept over rotation", elements(editor).get(0).getText().toString());
        editor.onBackPressed();
        Host.idle();
        assertEquals(Collections.singletonList("Kept over rotation"), storedTitles());
    }

    // ---- helpers

    static List<Noteable> stored() {
        // A new helper on the application each call, so the result reflects what the provider
        // holds at that moment.
        return new NotesDataHelper(RuntimeEnvironment.getApplication()).queryAllNotes();
    }

    /** The counts the drawer shows beside the named tags. */
    static List<String> tagCounts(ListView tags, String... names) {
        // Names are looked up in the order given, but only among the rows currently shown. A name
        // without a visible row adds nothing, so the list can come back shorter than names.
        List<String> out = new ArrayList<>();
        for (String name : names) {
            for (int i = 0; i < tags.getChildCount(); i++) {
                View row = tags.getChildAt(i);
                TextView tag = row.findViewById(R.id.tag_name);
                if (tag != null && name.equals(tag.getText().toString())) {
                    out.add(((TextView) row.findViewById(R.id.tag_count)).getText().toString());
                }
            }
        }
        return out;
    }

    /** The reminder app's provider when it refuses every change. */
    public static class RefusingProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null cursor: there are no reminders to read.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returning null instead of a new row's Uri is how the refusal shows up to the editor.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
