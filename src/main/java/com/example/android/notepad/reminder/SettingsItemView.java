/*
 * A settings row that inflates its own layout and shows a title and the current value. A click
 * offers the values in a single-choice dialog; a changed choice updates the row and is reported to
 * the listener. A click does nothing until setValueArray has been called.
 */
package com.example.android.notepad.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.notepad.R;

/**
 * A settings row (layout_arrow_settings_item: title in summary_text, current value in
 * value_select, an arrow). A click opens a single-choice dialog over the values; a new choice is
 * shown in the row and reported to the listener.
 */
public class SettingsItemView extends LinearLayout implements View.OnClickListener {
    private TextView mTitleView;
    private TextView mValueView;
    /**
     * 0 means the dialog is shown without a title.
     */
    private int mDialogTitleId;
    private String[] mValues;
    /**
     * Index into mValues; it is also the item checked when the dialog opens.
     */
    private int mSelected;
    private OnValueChangeListener mListener;

    public interface OnValueChangeListener {
        void onValueChange(TextView target, String value, int which);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_arrow_settings_item, this, true);
        mTitleView = (TextView) findViewById(R.id.summary_text);
        mValueView = (TextView) findViewById(R.id.value_select);
        setOnClickListener(this);
    }

    /** The dialog title, also shown as the row's title. */
    public void setPopupDialogTitle(int titleId) {
        mDialogTitleId = titleId;
        mTitleView.setText(titleId);
    }

    /**
     * selected must be a valid index of values, or the array access throws.
     */
    public void setValueArray(String[] values, int selected) {
        mValues = values;
        mSelected = selected;
        mValueView.setText(values[selected]);
    }

    public void setValueChangeListener(OnValueChangeListener l) {
        mListener = l;
    }

    @Override
    public void onClick(View v) {
        // Without values, a click does nothing.
        if (mValues == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (mDialogTitleId != 0) {
            builder.setTitle(mDialogTitleId);
        }
        builder.setSingleChoiceItems(mValues, mSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Picking the item that is already selected only closes the dialog; the listener
                // is not called.
                if (which == mSelected) {
                    return;
                }
                mSelected = which;
                mValueView.setText(mValues[which]);
                if (mListener != null) {
                    // The listener gets the value view, the new text and its index.
                    mListener.onValueChange(mValueView, mValues[which], which);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
