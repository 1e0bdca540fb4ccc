/*
 * Lets the user pick the date and time of a reminder, and hands the chosen instant back to the
 * caller as a new Reminder. init reads the passed "current_reminder", seeds the date picker, the
 * time picker and the shared calendar mTempCalendar, and both picker callbacks route through
 * setDateDisplay. setDateDisplay merges each change into that calendar, pushes any past choice to
 * one minute from now, and refreshes the label. On the end icon, onClick builds the Reminder from
 * the calendar and, in mode 2, saves it first. When geo reminders are disabled, the activity
 * finishes at once.
 */
package com.example.android.notepad.reminder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.android.notepad.R;
import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.NotePadReporter;
import com.huawei.android.app.ActionBarEx;

import java.util.Calendar;

/**
 * Activity for setting the date and time of a reminder.
 */
public class TimeSetupActivity extends Activity implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener, View.OnClickListener {
    private static final String TAG = "TimeSetupActivity";

    /**
     * One minute in milliseconds, added to the current time when a past choice is corrected.
     */
    private static final long DELAY_MIN_MINUTE = 60000; // 1 min ahead of the current time
    private long mInitTime = 0;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private TextView mDateDisplay;
    /**
     * Holds the selected instant. onDateChanged takes hour and minute from it, and onTimeChanged
     * takes the date from it, so every picker change must be written back here.
     */
    private Calendar mtempCalendar = Calendar.getInstance();
    /**
     * Cleared while setDateDisplay moves the pickers itself, so onTimeChanged ignores those
     * updates instead of re-entering setDateDisplay.
     */
    private boolean mTimeChangeListenerEnable = true;

    private ActionBar mActionBar;

    /**
     * Maximum valid julianday.
     */
    public static final int MAX_JULIANDAY = 2465424;

    private Time mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView means init never runs, so no view or field is set up.
        if (!RemindUtils.isGeoReminderEnable(this)) {
            finish();
            return;
        }
        setContentView(R.layout.time_set);
        mActionBar = getActionBar();
        // This activity is passed as the click listener for both action bar icons, and onClick
        // tells them apart by android.R.id.icon1 and icon2.
        ActionBarEx.setStartIcon(mActionBar, true, null, this);
        ActionBarEx.setEndIcon(mActionBar, true, null, this);

        init();
        tips();
    }

    private void init() {

        mDatePicker = (DatePicker) findViewById(R.id.date_selet);
        mTimePicker = (TimePicker) findViewById(R.id.timeSelet);
        mDateDisplay = (TextView) findViewById(R.id.date_display);
        Reminder r = (Reminder)this.getIntent().
        getParcelableExtra("current_reminder");
        // With no reminder passed, type 1 is assumed. Type 1 gets the plain time title, and any
        // other type gets the smart title.
        int reminderType = 1;
        if (r != null) {
            reminderType = r.type;
        }
        if (reminderType == 1) {
            mActionBar.setTitle(getResources().getString(R.string.title_time_remidner));
        } else {
            mActionBar.setTitle(getResources().getString(R.string.title_time_remidner_smart));
        }

        // A missing reminder gives 0, which is never in the future, so the default time is used
        // below.
        mInitTime = (r != null) ? r.startTime : 0;
        mTime = new Time();
        // Fall back to the default time if the start time is not in the future
        if (mInitTime <= System.currentTimeMillis()) {
            mInitTime = RemindUtils.giveDefaultTime();
        }
        mTime.set(mInitTime);
        // Seeded before the listeners see any change, so the first callback merges into the shown
        // values.
        mtempCalendar.setTimeInMillis(mInitTime);
        mDatePicker.init(mTime.year, mTime.month, mTime.monthDay, this);
        // The minimum is today with hour and minute cleared, so today stays selectable but earlier
        // days do not.
        mDatePicker.setMinDate(setCurrentMinDate());
        mDatePicker.setMaxDate(calculateMaxDate());
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        mTimePicker.setCurrentHour(mTime.hour);
        mTimePicker.setCurrentMinute(mTime.minute);
        // The listener is attached only after hour and minute are set, so those two setters do not
        // reach onTimeChanged.
        mTimePicker.setOnTimeChangedListener(this);
        setDateDisplay(mTime.year, mTime.month, mTime.monthDay, mTime.hour, mTime.minute);
    }

    private void tips() {
        Toast.makeText(this, R.string.notpad_time_setting_reminder, Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts the fixed maximum Julian day into milliseconds, which serve as the date picker's
     * upper bound.
     */
    private long calculateMaxDate() {
        Time temp = new Time();
        temp.setJulianDay(MAX_JULIANDAY); // maximum valid julianday
        temp.normalize(true);
        return temp.toMillis(true);
    }

    private long setCurrentMinDate() {
        Time time = new Time();
        time.setToNow();
        time.minute = 0;
        time.hour = 0;
        return time.toMillis(false);
    }

    private void setDateDisplay(int year, int month, int day, int hour, int minute ) {
        // Seconds are zeroed, so the instant is compared and stored at minute precision.
        mtempCalendar.set(year, month, day, hour, minute, 0);
        // Example: at 10:30:20 a choice of 10:30 gives 10:30:00, which is not after now. Both
        // pickers then jump to 10:31 (now plus 60000 ms), and the calendar becomes 10:31:00.
        if (mtempCalendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // reset default time if selected time is past
            mTimeChangeListenerEnable = false;
            Time time = new Time();
            // delay 1 min so the reminder lies in the future
            time.set(System.currentTimeMillis() + DELAY_MIN_MINUTE);
            mDatePicker.init(time.year, time.month, time.monthDay, this);
            mTimePicker.setCurrentHour(time.hour);
            mTimePicker.setCurrentMinute(time.minute);
            mtempCalendar.set(time.year, time.month, time.monthDay, time.hour, time.minute, 0);
            mTimeChangeListenerEnable = true;
        }
        // The label shows date, time and year, and adds the 24-hour flag when the device uses
        // 24-hour time.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR;
        if (android.text.format.DateFormat.is24HourFormat(this)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        String timeString = NotePadDateUtils.formatDateTime(
                                     this, mtempCalendar.getTimeInMillis(), flags);
        if (mDateDisplay != null) {
            mDateDisplay.setText(timeString);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // A date change keeps the hour and minute already stored in the calendar.
        setDateDisplay(year, monthOfYear, dayOfMonth, mtempCalendar.get(Calendar.HOUR_OF_DAY),
                mtempCalendar.get(Calendar.MINUTE));
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Skips updates made by setDateDisplay while it corrects a past time.
        if (!mTimeChangeListenerEnable) {
            return;
        }
        Log.i(TAG, "onTimechange H:" + hourOfDay + " M:" + minute);
        setDateDisplay(mtempCalendar.get(Calendar.YEAR), mtempCalendar.get(Calendar.MONTH),
                mtempCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Save path: the result carries a Reminder whose start time is the calendar's instant.
            case android.R.id.icon2:
                NotePadReporter.reportSave(this);
                Intent intent = new Intent();
                intent.setPackage(getPackageName());
                Reminder newReminder = new Reminder();
                Reminder r = (Reminder)this.getIntent().
                        getParcelableExtra("current_reminder");
                // Keeps the incoming reminder's type, or 1 when none was passed.
                int reminderType = (r != null) ? r.type: 1;
                newReminder.type = reminderType;
                newReminder.startTime = mtempCalendar.getTimeInMillis();
                newReminder.isUpdated = true;
                // In mode 2 the reminder is saved here. A nonzero result returns before finish, so
                // the activity stays open.
                if (getIntent().getIntExtra("mode", 0)
                        == 2) {
                    Reminder lastReminder = getIntent().getParcelableExtra(
                            "last_saved_reminder");
                    int ret = NoteManager.tryDoSave(this, null,
                            lastReminder, newReminder, true);
                    if (ret != 0) {
                        return;
                    }
                    // After a successful save, the new reminder also goes back as the last saved
                    // one.
                    intent.putExtra("last_saved_reminder", newReminder);
                }
                intent.putExtra("current_reminder", newReminder);
                setResult(Activity.RESULT_OK, intent);
                if (reminderType == 1) {
                    NotePadReporter.reportTimeReminderSetTime(this);
                }
                break;
            // Cancel sets no result, so the caller gets the default canceled result.
            case android.R.id.icon1:
                NotePadReporter.reportCancel(this);
                break;
            default:
                break;
        }
        // Reached after a successful save, after cancel and for any other id.
        finish();
    }
}
