/*
 * Screen for an intelligent reminder that pairs a target place with the time to go there, all held
 * in one Reminder. onAttach stores the host activity and action bar, so it must run before
 * onCreateView, which fills the place and time rows from the Reminder; the constructor's
 * setPlaceInfo can seed it even earlier. Tapping a row starts LocationSetupActivity or a calendar
 * date picker, and onActivityResult writes the returned place or time back into the Reminder and
 * the views. The end action-bar button hands the Reminder to ReminderSetupActivity, saving it
 * first in mode 2, while the start button cancels.
 */
package com.example.android.notepad.reminder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.R;
import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.NotePadReporter;
import com.huawei.android.app.ActionBarEx;

public class IntelligentSetupFragment extends Fragment implements View.OnClickListener {
    public static final int SET_PLACE_REQUEST = 122;

    public static final int SET_TIME_REQUEST = 121;

    private static final String TAG = "IntelligentSetupFragment";

    private RelativeLayout mTargetPositionSet;

    private RelativeLayout mTargetTimeSet;

    private TextView mTargetPosition;

    private TextView mNeedGoThereTime;

    private Activity mActivity;

    /**
     * The one reminder this screen edits and returns; setPlaceInfo and onActivityResult fill its
     * fields.
     */
    private Reminder mReminder = new Reminder();

    private ActionBar mActionBar;
    public IntelligentSetupFragment() {
    }

    /**
     * Seeds the reminder with a place and a start time before the fragment is attached.
     */
    public IntelligentSetupFragment(MapPlaceInfo placeInfo, long mill) {
        setPlaceInfo(placeInfo, mill);
    }

    private final View.OnClickListener mStartActionBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancelling finishes the host without handing any reminder back.
            NotePadReporter.reportCancel(mActivity);
           mActivity.finish();
        }
    };
    /**
     * Complete the corresponding settings as data was sent back according to the settings result
     */
    private final View.OnClickListener mEndActionBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           NotePadReporter.reportSave(mActivity);
           if (mActivity instanceof ReminderSetupActivity) {
               // Type 3 is the same value that postTargetPositionSet passes to
               // LocationSetupActivity.
               mReminder.type = 3;
               mReminder.isUpdated = true;
               Intent newIntent = new Intent();
               // In mode 2 the reminder is saved here first against the last saved one; any
               // non-zero result from tryDoSave returns early, leaving the screen open and sending
               // nothing back.
               if (mActivity.getIntent().getIntExtra("mode", 0) == 2) {
                   Reminder lastSavedReminder = (Reminder) mActivity.getIntent()
                           .getParcelableExtra("last_saved_reminder");
                   int result = NoteManager.tryDoSave(mActivity, null, lastSavedReminder,
                           mReminder, true);
                   if (result != 0) {
                       return;
                   }
                   newIntent.putExtra("last_saved_reminder", mReminder);
               }
               // The edited reminder goes back under current_reminder, and after a save also under
               // last_saved_reminder, before the host finishes.
               ReminderSetupActivity parent = (ReminderSetupActivity) mActivity;
               newIntent.putExtra("current_reminder", mReminder);
               parent.notifiBack(newIntent);
           }
           mActivity.finish();
        }
    };
    /**
     * Prepare added activities
     *
     * @param placeInfo The information of setting place
     * @param mill Time
     */
    public final void setPlaceInfo(MapPlaceInfo placeInfo, long mill) {
        // startTime is set even when placeInfo is null; position Y maps to latitude and position X
        // to longitude.
        mReminder.startTime = mill;
        if (placeInfo != null) {
            mReminder.latitude = placeInfo.getPositionY();
            mReminder.longitude = placeInfo.getPositionX();
            mReminder.radius = placeInfo.getRadius();
            mReminder.formattedAddress = placeInfo.getPositionName();
        }
        // isUpdated stays false until the end button confirms the setup.
        mReminder.isUpdated = false;
        // Give the going time a default value
        setDefaultTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intelligent_setting, null);
        mTargetPositionSet = (RelativeLayout) view.findViewById(R.id.selector_group);
        mTargetTimeSet = (RelativeLayout) view.findViewById(R.id.need_time);
        mTargetPosition = (TextView) view.findViewById(R.id.target_positon);
        mNeedGoThereTime = (TextView) view.findViewById(R.id.time_display);
        // The end icon is enabled only once an address is known, so a reminder without a place
        // cannot be confirmed from this screen.
        if (TextUtils.isEmpty(mReminder.formattedAddress)) {
            ActionBarEx.setEndIcon(mActionBar, false, null, mEndActionBarListener);
            mTargetPosition.setText(mActivity.getResources().getString(R.string.no_place_select));
        } else {
            mTargetPosition.setText(mReminder.formattedAddress);
            ActionBarEx.setEndIcon(mActionBar, true, null, mEndActionBarListener);
        }
        Log.i(TAG, "mPlaceInfo = " + mReminder);
        mNeedGoThereTime.setText(setTimeDisplay(mReminder.startTime));
        mTargetPositionSet.setOnClickListener(this);
        mTargetTimeSet.setOnClickListener(this);
        return view;
    }
    /**
     * Is used to set a defalut display for the time
     */
    private void setDefaultTime() {
        // If the current time is set , cannot reset
        if (mReminder.startTime == 0) {
            // Only an unset startTime of 0 is replaced, so a time passed to setPlaceInfo is kept.
            mReminder.startTime = RemindUtils.giveDefaultTime();
        }
    }

    /**
     * the time set for going , Should display the setted time
     *
     * @param timeMill set time
     * @return corresponding time set by user
     */
    private String setTimeDisplay(long timeMill) {
        // show time, year and date; add the 24-hour flag when the system uses it
        int cFlag = 21;
        if(DateFormat.is24HourFormat(mActivity)){
            cFlag = 149;
        }
        // A startTime of 0 is shown as the current moment rather than as the epoch.
        if (timeMill == 0) {
            return NotePadDateUtils.formatDateTime(mActivity, System.currentTimeMillis(), cFlag);
        }
        return NotePadDateUtils.formatDateTime(mActivity, timeMill, cFlag);
    }

    /**
     * @param view click event
     */
    public void onClick(View view) {
        // Rows are told apart by view id, so the two layouts need distinct ids.
        if (view.getId() == mTargetPositionSet.getId()) {
            postTargetPositionSet();
        } else if (view.getId() == mTargetTimeSet.getId()) {
            AdjustTimeUtils atu = new AdjustTimeUtils();
            // The picker opens at the current startTime, packed into the date_data bundle by
            // RemindUtils and marked as not lunar.
            atu.set(mReminder.startTime);
            Intent intent = new Intent();
            // Targets an explicit package and action; the reply is handled under SET_TIME_REQUEST
            // in onActivityResult.
            intent.setPackage("com.android.calendar");
            intent.setAction("android.intent.action.AdvancedDatePickerActivity");
            intent.setType("date.picher.activity/time");
            Bundle bundle = new Bundle();
            RemindUtils.putTimeToCalendar(bundle, atu);
            bundle.putBoolean("is_lunar_time", false);
            intent.putExtra("date_data", bundle);
            startActivityForResult(intent, SET_TIME_REQUEST);
        }
    }

    /**
     * According to the user's touch event , jump to the setted place activity
     */
    private void postTargetPositionSet() {
        Intent intent = new Intent();
        intent.setClass(mActivity.getBaseContext(), LocationSetupActivity.class);
        // LocationSetupActivity receives a new Reminder built from mReminder, and mReminder is
        // updated only from the place returned in onActivityResult.
        Reminder r = new Reminder(mReminder);
        r.type = 3;
        intent.putExtra("current_reminder", r);
        startActivityForResult(intent, SET_PLACE_REQUEST);
    }

    /**
     * According to the result which user's set , activity proceeds corresponding processing.
     *
     * @param requestCode request code
     * @param resultCode result code
     * @param data result data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored for both request codes.
        if (data == null) {
            return;
        }
        Reminder r = (Reminder) data.getParcelableExtra("current_reminder");
        // 1204 is the only result code accepted from the date picker. A picked time not later than
        // now is rejected: with now at 10:00, a pick of 9:30 shows the toast and keeps the
        // previous startTime, while 10:30 replaces it.
        if (requestCode == SET_TIME_REQUEST && resultCode == 1204) {
            AdjustTimeUtils atu = new AdjustTimeUtils();
            RemindUtils.setBackTimeFromCalendar(data, atu);
            long sTime = atu.getTimeInMillis();
            if (atu.getCurrentMillis() >= sTime) {
                tips();
                mNeedGoThereTime.setText(setTimeDisplay(mReminder.startTime));
            } else {
                mNeedGoThereTime.setText(setTimeDisplay(sTime));
                mReminder.startTime = sTime;
            }
            NotePadReporter.reportIntelligentReminderSetTime(getActivity());
        }
        if (requestCode == SET_PLACE_REQUEST && resultCode == Activity.RESULT_OK) {
            // A result with no reminder extra resets the place to zero coordinates and an empty
            // address.
            mReminder.latitude = r != null ? r.latitude : 0L;
            mReminder.longitude = r != null ? r.longitude : 0L;
            mReminder.radius =  r != null ? r.radius : 0L;
            String address = r != null ? r.formattedAddress : "";
            mReminder.formattedAddress = address;
            // After any accepted place result the end icon is enabled.
            ActionBarEx.setEndIcon(mActionBar, true, null, mEndActionBarListener);
            mTargetPosition.setText(address);
            NotePadReporter.reportIntelligentReminderSetLocation(getActivity());
        }
    }

    /**
     * Tells the user that the chosen time is not later than now
     */
    private void tips() {
        Toast.makeText(getActivity(), R.string.notpad_time_setting_reminder, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // mActivity and mActionBar are set here and used by onCreateView, setTimeDisplay and both
        // action-bar listeners.
        mActionBar = activity.getActionBar();
        mActionBar.setTitle(activity.getResources().getString(R.string.intelligent_out_remind));
        ActionBarEx.setStartIcon(mActionBar, true, null, mStartActionBarListener);
    }
}
