/*
 * Robolectric tests that drive the notepad's reminder flow end to end: a note is made through the
 * list and the editor, a reminder of one of three kinds is added through the editor's menu and the
 * matching setup activity, and that activity's result is fed back to the editor before back saves
 * the note. The tests then read the stored alarm rows, the Reminder and the note, and fire the
 * alarm by passing time, moving location fixes or broadcasting the trigger action. Each then
 * builds the started ReminderActivity by hand and checks its dialog, its notification and the note
 * it opens. Helpers pass state along through Robolectric's shadows (latest dialog, next started
 * activity), so each helper reads them right after the action that produces them.
 */
package com.example.android.notepad.reminder;

import static com.example.android.notepad.UserActions.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.Noteable;
import android.content.Context;
import android.app.NotificationManager;
import android.widget.TextView;
import android.os.Bundle;
import android.location.Location;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.example.android.notepad.Host;
import com.example.android.notepad.NoteEditor;
import com.example.android.notepad.NotePadActivity;
import com.example.android.notepad.R;
import com.android.calendar.AdvancedDatePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceGeocoder.class)
public class ReminderJobsTest {
    /**
     * Alarm rows are read back through this URI, and the tests use each row's alarmid both as the
     * reminder UUID and as the key given to querySepecifiedNote.
     */
    private static final Uri ALARMS = Uri.parse("content://com.huawei.ca/alarminfo");

    @Before
    public void setUp() {
        Host.installReminderService();
    }

    /** Opens a new note from the list, types its text. */
    private static NoteEditor newNote(String text) {
        // The add click only records the editor intent on the list's shadow, so the editor is
        // built from that intent here rather than started by the click.
        NotePadActivity list = Host.launch().get();
        list.findViewById(R.id.app_bar_text_add).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
        Host.idle();
        // The first shown EditText in find's depth-first order is taken as the note body.
        EditText field = find(editor.getWindow().getDecorView(), EditText.class).get(0);
        field.setText(text);
        Host.idle();
        return editor;
    }

    /**
     * Depth-first, parent before children in index order, so get(0) is the first match in the
     * tree. isShown() is false when the view or any ancestor is hidden, so a hidden subtree adds
     * nothing even though it is still walked.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The editor's add-reminder menu, then the kind (0 time, 1 place, 2 leave in time); returns the started setup. */
    private static Intent addReminder(NoteEditor editor, int kind) {
        // The add-remind item can sit in any action menu view of the window, so each bar is
        // checked and only the first one with a visible item is used.
        for (ActionMenuView bar : find(editor.getWindow().getDecorView(), ActionMenuView.class)) {
            Menu menu = bar.getMenu();
            if (menu.findItem(R.id.add_remind) != null && menu.findItem(R.id.add_remind).isVisible()) {
                menu.performIdentifierAction(R.id.add_remind, 0);
                break;
            }
        }
        Host.idle();
        // The kind chooser is the most recent AlertDialog, and clickOnItem picks its row by index,
        // so kind must match the row order.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(kind);
        Host.idle();
        // The setup activity was started for a result; its intent is returned so the caller can
        // build that activity and later pass the same intent to returnResult.
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    private static void clickIcon(Activity activity, int id) {
        // Setup screens put their icons in the action bar's custom view; the tests click
        // android.R.id.icon2 there to confirm and expect RESULT_OK.
        activity.getActionBar().getCustomView().findViewById(id).performClick();
        Host.idle();
    }

    private static void returnResult(Activity caller, Intent started, Activity callee) {
        // Robolectric finds the request code from the started intent, so started must be the
        // intent the caller actually started for a result, or no result is delivered.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        Host.idle();
    }

    private static List<String> alarmIds() {
        List<String> ids = new ArrayList<>();
        // Only column 0, the alarm id, is read; try-with-resources closes the cursor even when an
        // assertion fails later.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ALARMS,
                new String[] {"alarmid", "type", "starttime"}, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    private static NoteEditor openNote(Intent intent) {
        // Builds the editor from a copy of the intent and runs it through create, start and resume
        // before idling.
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, new Intent(intent)).setup().get();
        Host.idle();
        return editor;
    }

    /** The note-edit intent the app's notification and dialog use: the stored note in detail mode. */
    private static Intent viewIntent(Noteable note) {
        // Mode 2 is what getEditorStats reports for the note opened from the fired reminder's
        // dialog in the second test.
        Intent intent = new Intent("android.huawei.intent.action.note.edit").setPackage("com.example.android.notepad");
        intent.putExtra("mode", 2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("notedata", note);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    /** A new note with a time reminder set through the editor and TimeSetupActivity, saved on back. */
    private static Reminder noteWithTimeReminder(String text) {
        NoteEditor editor = newNote(text);
        Intent setup = addReminder(editor, 0);
        assertEquals(RemindUtils.ACTION_TIME_SETUP, setup.getAction());
        TimeSetupActivity time = Robolectric.buildActivity(TimeSetupActivity.class, new Intent(setup)).setup().get();
        // No time is picked; the reminder is whatever the setup holds on confirm, read back below
        // from the current_reminder extra.
        clickIcon(time, android.R.id.icon2);
        assertEquals(Activity.RESULT_OK, shadowOf(time).getResultCode());
        returnResult(editor, setup, time);
        Reminder chosen = shadowOf(time).getResultIntent().getParcelableExtra("current_reminder");
        // The formatted time must show in the editor, proving the result reached it before the
        // note is saved.
        assertTrue(Host.texts(editor).contains(chosen.formatTimeInfo(editor)));
        // Back is what saves the note and its alarm; every later alarmIds() read depends on this
        // step.
        editor.onBackPressed();
        Host.idle();
        assertTrue(editor.isFinishing());
        return chosen;
    }

    private static NotesDataHelper notes() {
        return new NotesDataHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void timeReminderIsStoredWithTheNoteAndDeletedFromItsHeader() {
        Reminder chosen = noteWithTimeReminder("Call the bank");
        assertTrue(chosen.startTime > System.currentTimeMillis());
        List<String> ids = alarmIds();
        // One note with one reminder gives exactly one alarm row.
        assertEquals(1, ids.size());
        Reminder stored = GeoAlarmContract.queryReminderByUUID(RuntimeEnvironment.getApplication(), ids.get(0));
        // Type 1 is what a time reminder stores; place reminders store 2 and leave-in-time
        // reminders 3 in the later tests.
        assertEquals(1, stored.type);
        assertEquals(chosen.startTime, stored.startTime);
        Noteable note = notes().querySepecifiedNote(ids.get(0));
        assertEquals("Call the bank", note.getTitle().toString().trim());

        NoteEditor editor = openNote(viewIntent(note));
        assertTrue(Host.texts(editor).contains(stored.formatTimeInfo(editor)));
        // the header's delete X shows in edit mode only
        View delete = editor.getWindow().getDecorView().findViewById(R.id.delete_image);
        assertFalse(delete.isShown());
        // Tapping the body switches the editor to edit mode, which is what makes the header's
        // delete image visible.
        tap(find(editor.findViewById(R.id.note_elements_container), EditText.class).get(0));
        assertTrue(delete.isShown());
        delete.performClick();
        Host.idle();
        assertFalse(Host.texts(editor).contains(stored.formatTimeInfo(editor)));
        editor.onBackPressed();
        Host.idle();
        // After the header delete and a save on back, no alarm row remains and the old alarm id no
        // longer resolves to a note.
        assertTrue(alarmIds().isEmpty());
        assertNull(notes().querySepecifiedNote(ids.get(0)));
    }

    /** Runs what the receiver handed to its worker thread. */
    private static void idleReceiverThread() {
        // Main looper first so the broadcast reaches the receiver, then each looper on the
        // remind_dialog thread, then main again for anything that thread posted back.
        Host.idle();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("remind_dialog".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        Host.idle();
    }

    @Test
    public void dueTimeReminderFiresShowsItsDialogAndNotificationAndLooksAtTheNote() {
        Reminder chosen = noteWithTimeReminder("Water the plants");
        String uuid = alarmIds().get(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();

        // Stops one second short of the start time so nothing may fire yet; the next 2000 ms carry
        // it one second past. If the start is now + T, the passes are T - 1000 and then 2000,
        // ending at T + 1000.
        Host.passTime(chosen.startTime - System.currentTimeMillis() - 1000);
        idleReceiverThread();
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.passTime(2000);
        idleReceiverThread();
        Intent fired = shadowOf(app).getNextStartedActivity();
        assertNotNull(fired);
        // Once fired, the stored reminder counts as expired.
        assertTrue(Reminder.isExpired(app, GeoAlarmContract.queryReminderByUUID(app, uuid)));

        // The fired intent is only recorded on the application's shadow, so ReminderActivity is
        // built from it here to show the dialog.
        ReminderActivity shown = Robolectric.buildActivity(ReminderActivity.class, fired).setup().get();
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Water the plants", ((TextView) dialog.findViewById(R.id.note_one)).getText().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, titled with the note text, is posted alongside the dialog.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Water the plants", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());

        // The positive button finishes the activity, closes the dialog and starts the note-edit
        // intent that opens the note in detail mode.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(shown.isFinishing());
        assertFalse(dialog.isShowing());
        Intent look = shadowOf(shown).getNextStartedActivity();
        assertEquals("android.huawei.intent.action.note.edit", look.getAction());
        NoteEditor editor = openNote(look);
        assertEquals(2, editor.getEditorStats());
        assertTrue(Host.texts(editor).toString(), Host.texts(editor).contains("Water the plants"));
    }

    /** Fires the note's alarm as the service does and shows what GeoReciever started. */
    private static ReminderActivity fireAndShow(String uuid, long costSeconds) {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so the activity read after the broadcast is the one the receiver started, not
        // one left over from an earlier step.
        shadowOf(app).clearNextStartedActivities();
        // Broadcasts the trigger directly with the alarm id and a cost time, skipping the wait for
        // a time or a place.
        app.sendBroadcast(new Intent(GeoAlarmContract.ACTION_REMINDER_TRIGGERED).putExtra("alarmid", uuid)
                .putExtra("costtime", costSeconds));
        idleReceiverThread();
        Intent fired = shadowOf(app).getNextStartedActivity();
        ReminderActivity shown = Robolectric.buildActivity(ReminderActivity.class, fired).setup().get();
        Host.idle();
        return shown;
    }

    @Test
    public void closeOrDeletingTheNoteDismissesTheFiredReminder() {
        noteWithTimeReminder("Pay rent");
        String uuid = alarmIds().get(0);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ReminderActivity shown = fireAndShow(uuid, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button closes without starting anything and removes the notification.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(shown.isFinishing());
        assertNull(shadowOf(shown).getNextStartedActivity());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        noteWithTimeReminder("Feed the cat");
        // A second note adds a second alarm row. If the first row's id still resolves to a note,
        // the new one is taken as the second row, otherwise as the first; the next line checks the
        // choice by title.
        uuid = notes().querySepecifiedNote(alarmIds().get(0)) != null ? alarmIds().get(1) : alarmIds().get(0);
        assertEquals("Feed the cat", notes().querySepecifiedNote(uuid).getTitle().toString().trim());
        shown = fireAndShow(uuid, 0);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The note is deleted through the data helper, not the UI, and that alone must finish the
        // shown reminder, close its dialog and clear its notification.
        notes().deleteNotes(notes().querySepecifiedNote(uuid));
        Host.idle();
        assertTrue(shown.isFinishing());
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void placeReminderIsChosenBySearchWithRadiusAndValidityAndFiresNearThePlace() {
        // Both places go into the test geocoder, and the device fix starts at Central Station.
        Host.DeviceGeocoder.addPlace("Museum Island", "Berlin", 52.5169, 13.4019);
        Host.DeviceGeocoder.addPlace("Central Station", "Berlin", 52.5251, 13.3694);
        Host.locationFix(52.5251, 13.3694);
        NoteEditor editor = newNote("Buy stamps");
        Intent setup = addReminder(editor, 1);
        assertEquals(RemindUtils.ACTION_LOCATION_SETUP, setup.getAction());
        LocationSetupActivity place = Robolectric.buildActivity(LocationSetupActivity.class, new Intent(setup))
                .setup().get();
        Host.idle();
        Host.locationFix(52.5251, 13.3694);

        ((EditText) place.findViewById(R.id.text_location_display)).setText("Museum");
        Host.idle();
        ListView suggestions = place.findViewById(R.id.suggest_address_list);
        assertTrue(suggestions.isShown());
        assertEquals("Museum Island", ((GeoAlarmContract.AddressInfo) suggestions.getAdapter().getItem(0)).formatAddress);
        suggestions.performItemClick(null, 0, 0);
        Host.idle();
        // The 1000 m radius button and validity row 3 give the radius 1000 and the validity 7 * 24
        // * 3600 * 1000 = 604800000 ms asserted below.
        place.findViewById(R.id.tool_1000).performClick();
        place.findViewById(R.id.validate_settings).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
        Host.idle();
        clickIcon(place, android.R.id.icon2);
        returnResult(editor, setup, place);
        assertTrue(Host.texts(editor).contains("Museum Island"));
        editor.onBackPressed();
        Host.idle();

        String uuid = alarmIds().get(0);
        Application app = RuntimeEnvironment.getApplication();
        Reminder stored = GeoAlarmContract.queryReminderByUUID(app, uuid);
        // Type 2 is what a place reminder stores.
        assertEquals(2, stored.type);
        assertEquals(52.5169, stored.latitude, 1e-6);
        assertEquals(1000f, stored.radius, 0f);
        assertEquals(7L * 24 * 3600 * 1000, stored.validateDate);
        // The chosen place is also saved as the first history entry.
        assertEquals("Museum Island", HistoryAddressProvider.queryHistoryList(app).get(0).formatAddress);

        shadowOf(app).clearNextStartedActivities();
        // Central Station lies about 2.4 km from Museum Island, outside the 1000 m radius, so
        // nothing fires. The next fix at 52.5200, 13.4050 is about 400 m away, inside it, so the
        // reminder fires.
        Host.locationFix(52.5251, 13.3694);
        idleReceiverThread();
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.locationFix(52.5200, 13.4050);
        idleReceiverThread();
        Intent fired = shadowOf(app).getNextStartedActivity();
        // The fired intent carries the whole Reminder as a parcelable under the alarmid key.
        assertEquals(uuid, ((Reminder) fired.getParcelableExtra("alarmid")).uuid);

        place = Robolectric.buildActivity(LocationSetupActivity.class, new Intent(setup)).setup().get();
        Host.idle();
        // A second LocationSetupActivity built from the same setup intent clears the history list
        // the first one filled.
        place.findViewById(R.id.clear_history).performClick();
        Host.idle();
        assertTrue(HistoryAddressProvider.queryHistoryList(app).isEmpty());
    }

    /** Taps the time row and picks the time in the calendar app that answers, as the user does there. */
    private static void chooseInCalendar(Activity smart, long millis) {
        // The time row starts the picker for a result, and the test requires that the intent
        // resolves to the installed calendar's AdvancedDatePickerActivity.
        smart.findViewById(R.id.need_time).performClick();
        Intent when = shadowOf(smart).getNextStartedActivityForResult().intent;
        String picker = smart.getPackageManager().resolveActivity(when, 0).activityInfo.name;
        assertEquals(AdvancedDatePickerActivity.class.getName(), picker);
        AdvancedDatePickerActivity calendar = Robolectric.buildActivity(AdvancedDatePickerActivity.class,
                new Intent(when)).setup().get();
        // Fields are read in the default time zone, the same one the pickers show, and seconds are
        // dropped because only hour and minute are set.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        find(calendar.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(time.get(Calendar.YEAR),
                time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        TimePicker clock = find(calendar.getWindow().getDecorView(), TimePicker.class).get(0);
        clock.setHour(time.get(Calendar.HOUR_OF_DAY));
        clock.setMinute(time.get(Calendar.MINUTE));
        calendar.findViewById(android.R.id.button1).performClick();
        // The picker's result goes back to the caller through the intent it actually started.
        returnResult(smart, when, calendar);
    }

    @Test
    public void leaveInTimeReminderFiresWithTravelTimeAndRecommendsRoutes() {
        Host.DeviceGeocoder.addPlace("Museum Island", "Berlin", 52.5169, 13.4019);
        Host.locationFix(52.5251, 13.3694);
        NoteEditor editor = newNote("Concert");
        Intent setup = addReminder(editor, 2);
        assertEquals(RemindUtils.ACTION_REMINDER_SETUP, setup.getAction());
        ReminderSetupActivity smart = Robolectric.buildActivity(ReminderSetupActivity.class, new Intent(setup))
                .setup().get();
        Host.idle();
        // Confirm stays disabled until a place and a time are both chosen.
        assertFalse(smart.getActionBar().getCustomView().findViewById(android.R.id.icon2).isEnabled());

        // The place row starts LocationSetupActivity for a result, and its pick is fed back into
        // the setup screen.
        smart.findViewById(R.id.selector_group).performClick();
        Intent where = shadowOf(smart).getNextStartedActivityForResult().intent;
        LocationSetupActivity place = Robolectric.buildActivity(LocationSetupActivity.class, new Intent(where))
                .setup().get();
        Host.idle();
        ((EditText) place.findViewById(R.id.text_location_display)).setText("Museum");
        Host.idle();
        ((ListView) place.findViewById(R.id.suggest_address_list)).performItemClick(null, 0, 0);
        Host.idle();
        clickIcon(place, android.R.id.icon2);
        returnResult(smart, where, place);
        assertTrue(Host.texts(smart).contains("Museum Island"));

        // the calendar app's date and time picker answers with the chosen time; a time already past is refused
        Host.installCalendar();
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, an intent with no installed activity fails to start, so the
        // calendar must be installed first.
        shadowOf(app).checkActivities(true);
        String before = ((TextView) smart.findViewById(R.id.time_display)).getText().toString();
        // Current time cut down to the minute plus 120 minutes, in milliseconds; at 10:17:42 this
        // gives 12:17:00. The whole minute matches the picker's precision and the comparison
        // below, which cuts startTime to the minute.
        long leaveAt = (System.currentTimeMillis() / 60000 + 120) * 60000;
        // Three hours before leaveAt is about an hour in the past, so the setup refuses it with a
        // toast and keeps the old time text.
        chooseInCalendar(smart, leaveAt - 3 * 3600000);
        assertEquals(smart.getString(R.string.notpad_time_setting_reminder), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ((TextView) smart.findViewById(R.id.time_display)).getText().toString());
        chooseInCalendar(smart, leaveAt);
        assertFalse(before.equals(((TextView) smart.findViewById(R.id.time_display)).getText().toString()));
        clickIcon(smart, android.R.id.icon2);
        returnResult(editor, setup, smart);
        editor.onBackPressed();
        Host.idle();

        String uuid = alarmIds().get(0);
        Reminder stored = GeoAlarmContract.queryReminderByUUID(app, uuid);
        // Type 3 is what a leave-in-time reminder stores, with the chosen place's address.
        assertEquals(3, stored.type);
        assertEquals(leaveAt, stored.startTime / 60000 * 60000);
        assertEquals("Museum Island", stored.formattedAddress);

        shadowOf(app).clearNextStartedActivities();
        // Passes time to one second after the stored start so the reminder fires.
        Host.passTime(stored.startTime - System.currentTimeMillis() + 1000);
        idleReceiverThread();
        Intent fired = shadowOf(app).getNextStartedActivity();
        float[] metres = new float[1];
        Location.distanceBetween(52.5251, 13.3694, 52.5169, 13.4019, metres);
        // The expected cost time is the straight-line distance divided by 11, rounded, times 1000.
        // About 2380 m gives round(216.4) = 216, so roughly 216000.
        assertEquals(Math.round(metres[0] / 11.0) * 1000, fired.getLongExtra("costtime", 0));
        ReminderActivity shown = Robolectric.buildActivity(ReminderActivity.class, fired).setup().get();
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String info = ((TextView) dialog.findViewById(R.id.note_one)).getText().toString();
        assertTrue(info, info.contains("Museum Island"));
        // This kind's dialog shows the navigation layer, and lookout opens the note, which must
        // contain the dialog's info text.
        assertTrue(dialog.findViewById(R.id.navigation_layer).isShown());
        dialog.findViewById(R.id.lookout).performClick();
        Host.idle();
        editor = openNote(shadowOf(shown).getNextStartedActivity());
        assertTrue(Host.texts(editor).toString(), Host.texts(editor).contains(info));

        editor.getWindow().getDecorView().findViewById(R.id.recommend_way).performClick();
        Intent routes = shadowOf(editor).getNextStartedActivity();
        // Route recommendation is built from the editor's started intent, and a fix is given after
        // the activity exists; it must list one or two paths and label the first as recommended.
        RouteRecommendedActivity route = Robolectric.buildActivity(RouteRecommendedActivity.class, routes).setup().get();
        Host.locationFix(52.5251, 13.3694);
        Host.idle();
        ListView paths = route.findViewById(R.id.rout_path_list);
        assertTrue(paths.isShown());
        assertTrue(paths.getAdapter().getCount() >= 1 && paths.getAdapter().getCount() <= 2);
        assertTrue(Host.texts(route).toString(), Host.texts(route).contains(route.getString(R.string.first_recommend_route_path)));
    }
}

