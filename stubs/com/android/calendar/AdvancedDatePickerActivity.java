/*
 * Stand-in for the calendar app's date and time picker (another app, not part of the project): started with the
 * action android.intent.action.AdvancedDatePickerActivity, type date.picher.activity/time and the bundle "date_data"
 * (year, month from 0, day, hours, minutes), it shows a date and a time picker set from that bundle. OK answers the
 * result code 1204 with the chosen date and time in "date_data"; cancel or back answers nothing. The test host
 * registers it for that action, as the calendar app would be installed.
 */
package com.android.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

public class AdvancedDatePickerActivity extends Activity {
    public static final int RESULT_DATE_SET = 1204;
    private static final String KEY_DATE_DATA = "date_data";
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle date = getDateData();
        mDatePicker = new DatePicker(this);
        mDatePicker.updateDate(date.getInt("year"), date.getInt("month"), date.getInt("day"));
        mTimePicker = new TimePicker(this);
        mTimePicker.setHour(date.getInt("hours"));
        mTimePicker.setMinute(date.getInt("minutes"));

        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mDatePicker);
        layout.addView(mTimePicker);
        layout.addView(ok);
        layout.addView(cancel);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }

    private Bundle getDateData() {
        Bundle date = getIntent().getBundleExtra(KEY_DATE_DATA);
        return date != null ? date : new Bundle();
    }

    /** The chosen date and time, in the bundle it was started with (its other keys kept). */
    private void answer() {
        Bundle date = new Bundle(getDateData());
        date.putInt("year", mDatePicker.getYear());
        date.putInt("month", mDatePicker.getMonth());
        date.putInt("day", mDatePicker.getDayOfMonth());
        date.putInt("hours", mTimePicker.getHour());
        date.putInt("minutes", mTimePicker.getMinute());
        setResult(RESULT_DATE_SET, new Intent().putExtra(KEY_DATE_DATA, date));
        finish();
    }
}
