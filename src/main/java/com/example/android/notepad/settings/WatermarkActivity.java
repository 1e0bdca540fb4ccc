/*
 * Lets the user turn the note watermark on or off and edit its text, keeping the two settings in
 * separate private SharedPreferences files. When enabled, the saved text sits in the field as
 * editable text; when disabled, or after the field loses focus, it is shown only as a hint in an
 * emptied field. The focus listener, the switch listener and the text watcher all write the
 * content preference, each after collapsing repeated blank lines and dropping a leading line
 * break. The watcher also caps the text at 50 non-whitespace characters and stores the default
 * text instead of a blank one.
 */
package com.example.android.notepad.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.example.android.notepad.R;
import com.example.android.notepad.util.Log;

public class WatermarkActivity extends Activity {
    public final String TAG = "WatermarkActivity";

    /**
     * Matches a line break, any whitespace, then one or more repeats of the same break; replacing
     * the match with the first group keeps a single break, so "a\n\n\nb" becomes "a\nb".
     */
    private static final String BLANK_INPUTS = "((\r\n)|\n)[\\s\t ]*(\\1)+";
    private static final String BOUNDARY_SPACES = "\\s*";
    private static final String BACKWARD_MARK = "$1";
    private static final String NEW_LINES = "^((\r\n)|\n)";
    private static final String ADD_WATERMARK_SWITCH = "addWatermark";
    private static final String ADD_WATERMARK_CONTENT = "addWatermarkContent";
    /**
     * The limit counts characters after all whitespace is removed, so spaces and line breaks are
     * not counted.
     */
    private static final int MAX_WATERMARK_CONTENT_COUNT = 50;

    private SharedPreferences mSharePre;
    private SharedPreferences mSharePreContent;
    private boolean mIsWatermarkEnabled = true;
    private String mWartermarkDefaultText;
    private String mWatermarkContent;
    private EditText mWatermarkContentText;
    private Switch mWatermarkSwitch;
    private InputMethodManager mImm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        initWatermarkActivity();
    }

    private void initWatermarkActivity() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.watermark);
        mWartermarkDefaultText = getResources().getString(R.string.Wartermark_default);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mSharePre = getSharedPreferences(ADD_WATERMARK_SWITCH, MODE_PRIVATE);
        mSharePreContent = getSharedPreferences(ADD_WATERMARK_CONTENT, MODE_PRIVATE);
        // When nothing is stored yet, the switch defaults to enabled and the content to the
        // default watermark text.
        mIsWatermarkEnabled = mSharePre.getBoolean(ADD_WATERMARK_SWITCH, true);
        mWatermarkContent = mSharePreContent.getString(ADD_WATERMARK_CONTENT, mWartermarkDefaultText);
        mWatermarkContentText = (EditText) findViewById(R.id.Watermark_content);
        if (mIsWatermarkEnabled) {
            mWatermarkContentText.setText(mWatermarkContent);
            mWatermarkContentText.setHint("");
        } else {
            mWatermarkContentText.setText("");
            mWatermarkContentText.setHint(mWatermarkContent);
        }
        mWatermarkContentText.clearFocus();
        // A disabled watermark leaves the field unfocusable, so it can't be edited until the
        // switch is turned on.
        mWatermarkContentText.setFocusable(mIsWatermarkEnabled);
        mWatermarkContentText.setOnFocusChangeListener(mOnFocusChangeListener);
        mWatermarkSwitch = (Switch) findViewById(R.id.watermark_switch);
        mWatermarkSwitch.setChecked(mIsWatermarkEnabled);
        mWatermarkSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mWatermarkContentText.addTextChangedListener(mTextChangedListener);
    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mWatermarkContentText.setCursorVisible(hasFocus);
            String tempWatermarkContentText;
            if (hasFocus) {
                // Gaining focus moves the content from hint to real text so it can be edited.
                // Blank content falls back to the default text, and the cursor goes to the end.
                mWatermarkContentText.setText(mWatermarkContent);
                mWatermarkContentText.setHint(mWartermarkDefaultText);
                if (mWatermarkContentText.getText().toString().trim().equals("")) {
                    mWatermarkContentText.setText(mWartermarkDefaultText);
                }
                mWatermarkContentText.setSelection(mWatermarkContentText.getText().length());
                tempWatermarkContentText = mWatermarkContentText.getText().toString()
                        .replaceAll("((\r\n)|\n)[\\s\t ]*(\\1)+", "$1").replaceAll("^((\r\n)|\n)", "");
            } else {
                // Losing focus reloads the last saved content, which the text watcher has already
                // written on each edit, and shows it as a hint in the emptied field.
                mWatermarkContent = mSharePreContent.getString(ADD_WATERMARK_CONTENT, mWartermarkDefaultText);

                mWatermarkContentText.setText("");
                mWatermarkContentText.setHint(mWatermarkContent);
                if (mWatermarkContentText.getHint().toString().trim().equals("")) {
                    mWatermarkContentText.setHint(mWartermarkDefaultText);
                }
                mImm.hideSoftInputFromWindow(mWatermarkContentText.getWindowToken(), 0);
                tempWatermarkContentText = mWatermarkContentText.getHint().toString()
                        .replaceAll("((\r\n)|\n)[\\s\t ]*(\\1)+", "$1").replaceAll("^((\r\n)|\n)", "");
            }
            // Both branches save the normalized text; unlike the text watcher, this path does not
            // trim surrounding spaces.
            mSharePreContent.edit().putString(ADD_WATERMARK_CONTENT, tempWatermarkContentText).commit();
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mWatermarkContentText.setFocusable(isChecked);
            mWatermarkContentText.setFocusableInTouchMode(isChecked);
            mIsWatermarkEnabled = isChecked;
            if (isChecked) {
                // Turning the switch on requests focus, which runs the focus listener and loads
                // the content into the field for editing.
                mWatermarkContentText.requestFocus();
                mWatermarkContentText.requestFocusFromTouch();
            }
            mSharePre.edit().putBoolean(ADD_WATERMARK_SWITCH, mIsWatermarkEnabled).commit();

        }
    };

    private TextWatcher mTextChangedListener = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        private CharSequence temp = null;
        static final int num = MAX_WATERMARK_CONTENT_COUNT;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = mWatermarkContentText.getSelectionStart();
            selectionEnd = mWatermarkContentText.getSelectionEnd();
            // Over the limit, the character before the cursor is removed: typing a 51st non-blank
            // character at position 51 deletes the range 50 to 51.
            if (temp.toString().replaceAll("\\s*", "").length() > num) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                // setText replaces the field's content and runs this watcher again; the cursor is
                // then put back at the earlier position.
                mWatermarkContentText.setText(s);
                mWatermarkContentText.setSelection(tempSelection);
            }
            String tempWatermarkContentText = mWatermarkContentText.getText()
                    .toString().trim()
                    .replaceAll("((\r\n)|\n)[\\s\t ]*(\\1)+", "$1")
                    .replaceAll("^((\r\n)|\n)", "");
            SharedPreferences.Editor editor = mSharePreContent.edit();
            // A blank field never stores blank content; the default text is saved instead, so the
            // hint shown after losing focus is not empty from this path.
            if (tempWatermarkContentText.trim().equals("")) {
                tempWatermarkContentText = mWartermarkDefaultText;
            }
            editor.putString(ADD_WATERMARK_CONTENT, tempWatermarkContentText)
                    .commit();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
