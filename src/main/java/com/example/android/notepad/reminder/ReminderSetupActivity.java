package com.example.android.notepad.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Host of the smart ("intelligent out") reminder setup: shows IntelligentSetupFragment with the
 * place and time of the reminder passed as "current_reminder"; the fragment hands its result back
 * through notifiBack and finishes.
 */
public class ReminderSetupActivity extends Activity {
    private static final String TAG = "ReminderSetupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ends before any result is set, so the caller gets RESULT_CANCELED.
        if (!RemindUtils.isGeoReminderEnable(this)) {
            finish();
            return;
        }
        Reminder reminder = (Reminder) getIntent().getParcelableExtra("current_reminder");
        MapPlaceInfo placeInfo = null;
        // Without a reminder, the fragment gets a null place and time 0.
        long time = 0;
        if (reminder != null) {
            placeInfo = new MapPlaceInfo(reminder.latitude, reminder.longitude, reminder.radius,
                    reminder.formattedAddress);
            time = reminder.startTime;
        }
        // Always replaced: a fragment rebuilt by the framework would have lost its reminder.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new IntelligentSetupFragment(placeInfo, time))
                .commit();
    }

    /**
     * Only sets the result; it does not finish the activity.
     */
    public void notifiBack(Intent data) {
        setResult(RESULT_OK, data);
    }
}
