package com.example.android.notepad.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.util.Log;

/**
 * Receiver receive system broadcast, to trigger the reminder on time
 * @see Reminder
 */
public class GeoReciever extends BroadcastReceiver {

    private static final String TAG = "GeoReciever";
    /**
     * remind type
     */
    public static final int REMIND_TYPE = 4;

    public static final String DIALOG_KEY_TYPE = "dialog_type";
    public static final String AURO_ADD_CALENDAR = "addCalendarSwitch_default";
    public static final String NOTEPAD_CONTENT = "notePad_content";

    private NotesDataHelper mNotesDataHelper;

    private static Handler sHandler;
    private static HandlerThread sHandThread;

    static {
        // One shared thread for all receiver instances; it is started on demand in createHandler.
        sHandThread = new HandlerThread("remind_dialog");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The geo reminder switch is checked before anything else, so when it is off the broadcast
        // is ignored.
        if (!RemindUtils.isGeoReminderEnable(context) || (intent == null)) {
            return;
        }
        String action = intent.getAction();
        Log.d(TAG, "GeoReciever action = " + action);
        createHandler();
        /**
         * Trigger reminder,if the receiver got an intent contained the uuid is a
         * remind.
         */
        if (GeoAlarmContract.ACTION_REMINDER_TRIGGERED.equals(action)) {
            triggerReminder(context, intent, REMIND_TYPE);
        }
    }
    
    /**
     * Synchronized so that concurrent broadcasts start the thread once and create one handler.
     */
    private static synchronized void createHandler() {
        if (!sHandThread.isAlive()) {
            sHandThread.start();
        }
        // getLooper blocks until the started thread has a looper, so the handler is bound to that
        // looper.
        if (sHandler == null && sHandThread.getLooper() != null) {
            sHandler = new Handler(sHandThread.getLooper());
        }
    }

    /**
     * On the handler thread, marks the triggered reminder as expired, then
     * shows the notification and the dialog for the note it belongs to.
     * @param context The application context
     * @param intent The intent contains the alarm's uuid
     * @param type The type of remind
     */
    private void triggerReminder(final Context context, Intent intent, final int type) {
        mNotesDataHelper = new NotesDataHelper(context);
        // The same uuid names both the alarm and the note it belongs to.
        final String uuid = intent.getStringExtra(GeoAlarmContract.KEY_REMINDER_TRIGGERED_ALARMID);
        long costTime = intent.getLongExtra(GeoAlarmContract.KEY_REMINDER_TRIGGERED_COSTTIME_SMART,
                0);
        // The extra is in seconds; it becomes milliseconds, e.g. 90 becomes 90000.
        costTime *= 1000L;
        Log.e(TAG, "Got reminder with uuid:" + uuid + " costTime: " + costTime + " action:"
                + intent.getAction());
        if (sHandler == null) {
            return;
        }
        final long newCostTime = costTime;
        final Context ctx = context.getApplicationContext();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // Provider and database queries run on the handler thread instead of the
                // receiver's main thread.
                Reminder reminder = GeoAlarmContract.queryReminderByUUID(context, uuid);
                //If get the reminder.
                if (reminder != null) {
                    // Expired whenever the alarm exists, even when no note is found and nothing is
                    // shown.
                    Reminder.expired(context, reminder);
                }
                Noteable noteable = mNotesDataHelper.querySepecifiedNote(uuid);
                //Only remind when both the note and the reminder still exist.
                if (noteable != null && reminder != null) {
                    // Type 1 reminders are shown only when the note still wants reminding.
                    if (reminder.type == 1
                            && !noteable.isNeedReminder()) {
                        return;
                    }
                    //Get the wakelock and display the notification.
                    RemindUtils.acquireWakeLock(context);
                    displayNotifiAndDialog(ctx, reminder, noteable, newCostTime, type);
                }
            }
        });

    }

    /**
     * Display notification and Dialog when the reminder triggered
     * @param context The application context
     * @param reminder The reminder need to be notified
     * @param noteable The note which remind by the reminder
     * @param costTime If there's smart reminder, the user may need time to
     *            reach.
     * @param type The remind type
     */
    private void displayNotifiAndDialog(Context context,
            Reminder reminder, Noteable noteable,
            long costTime, int type) {
        Intent intent = new Intent();
        intent.setClass(context, ReminderActivity.class);
        intent.putExtra(GeoAlarmContract.KEY_REMINDER_TRIGGERED_COSTTIME_SMART, costTime);
        intent.putExtra(DIALOG_KEY_TYPE, type);
        // The whole reminder is put under the alarm id key, not the uuid string.
        intent.putExtra(GeoAlarmContract.KEY_REMINDER_TRIGGERED_ALARMID, reminder);
        intent.putExtra(NOTEPAD_CONTENT, noteable);
        // NEW_TASK is needed to start an activity from a non-activity context; MULTIPLE_TASK lets
        // each trigger open its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

}
