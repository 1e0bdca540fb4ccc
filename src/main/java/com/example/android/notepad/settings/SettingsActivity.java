/*
 * Settings screen with an auto-add-to-calendar switch and a watermark entry that opens
 * WatermarkActivity. The preference XML is loaded first, and when geo reminders are off the whole
 * screen is emptied; the watermark entry is appended in either case. The switch state lives in a
 * private SharedPreferences file whose name equals its key. onPreferenceChange writes that state
 * by flipping the stored value rather than using the value the framework passes. onResume
 * refreshes the watermark entry so that changes made in WatermarkActivity show on return.
 */
package com.example.android.notepad.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.view.View;

import com.example.android.notepad.R;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.util.NotePadReporter;

public class SettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    public static final String AURO_ADD_CALENDAR = "addCalendarSwitch_default";

    private static final String TAG = "Notes.SettingsSwitchActivity";

    private boolean mIsAutoAddToCalendar = true;

    private boolean mIsReminderEnable;

    public PreferenceScreen mPreferenceScreen;

    public SharedPreferences mSharePre;

    public SwitchPreference mSwitchPre;

    public boolean getIsAutoAddToCalendar() {
        // Until initSettingsActivity opens the preferences file, the switch counts as on.
        if (mSharePre == null) {
            return true;
        }
        // The field is used only as the fallback for a missing key; after a change it matches what
        // was stored.
        return mSharePre.getBoolean(AURO_ADD_CALENDAR, mIsAutoAddToCalendar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSettingsActivity();
    }

    private void initSettingsActivity() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.settings_switch);
        mPreferenceScreen = getPreferenceScreen();
        mIsReminderEnable = RemindUtils.isGeoReminderEnable(this);
        if (!mIsReminderEnable) {
            // This also removes the calendar switch, so findPreference below can then return null
            // and no change listener is attached.
            mPreferenceScreen.removeAll();
        }
        initWatermarkPreference();
        if (mWatermark != null) {
            mPreferenceScreen.addPreference(mWatermark);
        }
        mSharePre = SettingsActivity.this.getSharedPreferences(AURO_ADD_CALENDAR,
                MODE_PRIVATE);
        mSwitchPre = (SwitchPreference) findPreference(AURO_ADD_CALENDAR);
        if (mSwitchPre != null) {
            mSwitchPre.setChecked(getIsAutoAddToCalendar());
            mSwitchPre.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new state comes from inverting the stored one, not from newValue. For example,
        // stored true becomes false, is committed, the switch is shown unchecked and the close
        // event is reported.
        mIsAutoAddToCalendar = !getIsAutoAddToCalendar();
        if (mSharePre == null) {
            return false;
        }
        mSharePre.edit().putBoolean(AURO_ADD_CALENDAR, mIsAutoAddToCalendar).commit();
        mSwitchPre.setChecked(getIsAutoAddToCalendar());
        if (getIsAutoAddToCalendar()) {
            NotePadReporter.reportOpenCalendarSwitch(getApplicationContext());
        } else {
            NotePadReporter.reportCloseCalendarSwitch(getApplicationContext());
        }
        // Returning false tells the framework not to apply newValue itself, because the state was
        // already saved and shown above.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the action-bar up arrow, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public SettingsWatermark mWatermark;

    private void initWatermarkPreference() {
        mWatermark = new SettingsWatermark(this);
        mWatermark.setPreferenceId(R.id.SettingsActivity_watermark);
        mWatermark.setOnClickListener(onWatermarkClickListener);
    }

    private View.OnClickListener onWatermarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SettingsActivity.this, WatermarkActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (mWatermark != null) {
            mWatermark.updateStatus();
        }
    }
}
