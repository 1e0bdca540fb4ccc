package com.example.android.notepad.settings;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.example.android.notepad.R;

/**
 * The settings row of the watermark: title, description and whether the watermark is on. A tap
 * goes to the listener (which opens WatermarkActivity).
 */
public class SettingsWatermark extends Preference {
    /**
     * Preferences file and key of the switch, as written by WatermarkActivity.
     */
    private static final String ADD_WATERMARK_SWITCH = "addWatermark";

    private int mPreferenceId = View.NO_ID;

    private View.OnClickListener mOnClickListener;

    private View mView;

    public SettingsWatermark(Context context) {
        super(context);
        setLayoutResource(R.layout.settings_watermark);
    }

    public void setPreferenceId(int id) {
        mPreferenceId = id;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Shows the stored on/off state again, e.g. after WatermarkActivity changed it.
     */
    public void updateStatus() {
        if (mView != null) {
            bindStatus(mView);
        }
        // Asks the list to bind the row again, which runs bindStatus on the new view.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Kept for updateStatus and onClick; it is null until the first bind, so a click before
        // then passes null to the listener.
        mView = view;
        // Gives the row view the id set with setPreferenceId, or View.NO_ID if none was set.
        view.setId(mPreferenceId);
        bindStatus(view);
    }

    @Override
    protected void onClick() {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(mView);
        }
    }

    private void bindStatus(View view) {
        TextView status = (TextView) view.findViewById(R.id.Watermark_open);
        // A layout without the status text is left as it is.
        if (status == null) {
            return;
        }
        // The file and the key share one name; with no stored value the watermark counts as on.
        boolean enabled = getContext().getSharedPreferences(ADD_WATERMARK_SWITCH, Context.MODE_PRIVATE)
                .getBoolean(ADD_WATERMARK_SWITCH, true);
        status.setText(enabled ? R.string.Watermark_title_open : R.string.Watermark_title_close);
    }
}
