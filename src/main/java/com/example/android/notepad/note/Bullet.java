/*
 * Holds one checklist item whose content string starts with a check flag, "1" for checked or "0"
 * for unchecked, followed by the title. The constructor and setContent split that string, and
 * getContent rebuilds it from the live checkbox and text view once they exist. Autolinking and
 * search highlighting requested before the view exists are kept in fields and applied in
 * createDisplayView. The selection lives in mCurrentSelection and is legalized against the title
 * whenever it is read from or written to the view.
 */
package com.example.android.notepad.note;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.android.notepad.R;
import com.example.android.notepad.richedit.helper.RelativeSizeSpanHelper;
import com.example.android.notepad.ui.NoteTextView;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

public class Bullet extends NoteElement {

    /**
     * Prefix for unchecked items in shared text; SHARE_PREFREX_CHECKED is its checked counterpart.
     */
    public static final String SHARE_PREFREX_UNCHECKED = "- ";

    public static final String SHARE_PREFREX_CHECKED = "\u221A ";

    /**
     * Stored flag characters that lead the content string.
     */
    public static final String PREFREX_CHECKED = "1";

    public static final String PREFREX_UNCHECKED = "0";

    /**
     * Font scale below this value makes size index 1 count as small in onTextSizeChange.
     */
    private static final float STAND_FONT_SACLE = 1f;

    private CheckBox mCheckBox;

    private NoteTextView mContentView;

    /**
     * Check state parsed from the content; it is applied to the checkbox when the view is created.
     */
    private boolean mIsCheckOrigin = false;

    /**
     * Pending autolink request, applied once in createDisplayView and then cleared.
     */
    boolean mIsNeedAutolinkWhenCreate = false;

    /**
     * Pending search query, highlighted once in createDisplayView and then cleared.
     */
    String mCreateQuery = null;

    private static final int DEFAULT_SIZE_INDEX = 1;

    private static final int MIN_SIZE_INDEX = 0;

    public Bullet(Type type, CharSequence content) {
        super(type, content);
        CharSequence todotitle = (content == null) ? "" : content;
        CharSequence titleString = "";
        // Content without a leading flag leaves the title empty and unchecked. For example "1Buy
        // milk" gives title "Buy milk", checked, while "Buy milk" gives an empty title.
        if (todotitle.toString().startsWith(PREFREX_UNCHECKED)
                || todotitle.toString().startsWith(PREFREX_CHECKED)) {
            titleString = todotitle.subSequence(1, todotitle.length());
            mIsCheckOrigin = PREFREX_CHECKED.equals(todotitle.subSequence(0, 1).toString());
        }
        mTitle = titleString;
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    protected View createDisplayView(final Context context) {
        View bulletview = LayoutInflater.from(context).inflate(R.layout.layout_bullet_element,
                null, false);
        mDisplayView = bulletview;
        mContentView = (NoteTextView) bulletview.findViewById(R.id.bullet_textview);
        mContentView.setText(mTitle);

        // The size index over the whole text decides whether the checkbox aligns to the text
        // baseline.
        int textSizeIndex = RelativeSizeSpanHelper.getTextSizeIndex(mContentView, 0,
                mContentView.getText().length());
        onTextSizeChange(textSizeIndex);

        mCheckBox = (CheckBox) bulletview.findViewById(R.id.bullet_checkbox);
        mCheckBox.setChecked(mIsCheckOrigin);
        // Applies strike-through and the done color at creation for items already checked; the
        // listener below handles later toggles.
        if (mIsCheckOrigin) {
            mContentView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            int doneColor = context.getResources().getColor(R.color.text_todo_done);
            mContentView.setTextColor(doneColor);
        }
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NotePadReporter.reportClickBullet(context);
                NoteElementEventListener listener = getEnterWatcher().getNoteElementEventListener();
                // Defaults for an unchecked item, replaced when isChecked is true.
                int paintFlag = Paint.ANTI_ALIAS_FLAG;
                int color = context.getResources().getColor(R.color.text_todo_default);
                if (isChecked) {
                    paintFlag = Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
                    color = context.getResources().getColor(
                            R.color.text_todo_done);
                }
                mContentView.setPaintFlags(paintFlag);
                mContentView.setTextColor(color);
                if (listener != null) {
                    listener.onBulletCheckedStatusChanges(Bullet.this, isChecked);
                }
            }
        });
        if (mIsNeedAutolinkWhenCreate) {
            setAutoLink(true);
            mIsNeedAutolinkWhenCreate = false;
        }

        if (!TextUtils.isEmpty(mCreateQuery)) {
            addSpanForSpecifiedQuery(mCreateQuery);
            mCreateQuery = null;
        }
        // The stored selection may exceed the title length, so it is legalized before
        // setSelection.
        NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, mTitle);
        mContentView.setSelection(mCurrentSelection[0],
                mCurrentSelection[1]);

        addDefaultEditorSupprot(mContentView);
        return bulletview;
    }

    @Override
    public boolean requestFocus() {
        boolean result = false;
        if (mContentView != null) {
            result = mContentView.requestFocus();
        }
        // The keyboard is shown even when requestFocus returned false, as long as the view already
        // has focus.
        if (result || (mContentView != null && mContentView.isFocused())) {
            NotesUtils.showSoftInput(mContentView);
        }
        return result;
    }

    @Override
    public CharSequence getContent() {
        // Before the view exists, the last stored content is returned unchanged.
        if (mCheckBox != null && mContentView != null) {
            mContent = (mCheckBox.isChecked() ? PREFREX_CHECKED : PREFREX_UNCHECKED)
                    + getTitle();
            String prefrex = (mCheckBox.isChecked() ? PREFREX_CHECKED : PREFREX_UNCHECKED);
            try {
                // The SpannableStringBuilder keeps the title's spans. If it throws, a plain
                // StringBuilder with the same prefix is used instead.
                mContent = new SpannableStringBuilder(getTitle()).insert(0, prefrex);
            } catch (Exception e) {
                StringBuilder builder = new StringBuilder(getTitle());
                mContent = builder.insert(0, prefrex);
                Log.e("Bullet", "some thing to happen :" + getTitle());
            }

        }
        return mContent;
    }

    @Override
    public CharSequence getTitle() {
        if (mContentView != null) {
            // Once the view exists, the live text replaces the cached title.
            CharSequence memory = mContentView.getText();
            mTitle = memory;
        }
        return mTitle;
    }

    /**
     * Set the content; the first char is the check state and the rest becomes the title.
     *
     * @param content The content to set, "0" is used when it is null or empty
     */
    @Override
    public void setContent(CharSequence content) {
        // Null or empty content becomes "0", an empty unchecked item; "1" gives an empty checked
        // item.
        CharSequence todotitle = (content == null || content.length() == 0) ? "0" : content;
        mTitle = todotitle.subSequence(1, todotitle.length());
        mIsCheckOrigin = PREFREX_CHECKED.equals(todotitle.subSequence(0, 1).toString());
        if (mContentView != null) {
            // Element reporting is suspended around the programmatic text and checkbox update and
            // re-enabled right after.
            disableElementReportTransient();
            mContentView.setText(mTitle);
            if (mCheckBox != null) {
                mCheckBox.setChecked(mIsCheckOrigin);
            }
            enableElementReport();
        }
        // The superclass stores the normalized string, flag included.
        super.setContent(todotitle);
    }

    @Override
    protected boolean onDeleteKey() {
        return super.onDeleteKey();
    }

    @Override
    public boolean isEmptyContent() {
        // Empty means only the flag character is left after removing newlines and trimming; for
        // example "0\n " reduces to "0".
        return getContent().toString().replaceAll("\n", "").trim().length() == 1;
    }

    @Override
    public void setAutoLink(boolean link) {
        // false always clears the pending request. true with no view sets it. true with a view but
        // empty text does nothing.
        if (!link) {
            mIsNeedAutolinkWhenCreate = link;
        }
        if (mContentView != null && !TextUtils.isEmpty(mContentView.getText())) {
            NoteTextView view = mContentView;
            disableElementReportTransient();
            view.setLinkeable(link);
            enableElementReport();
        } else if (mContentView == null) {
            if (link) {
                mIsNeedAutolinkWhenCreate = link;
            }
        }
    }

    @Override
    public int[] getCurrentSelection() {
        EditText editText = mContentView;
        if (editText != null) {
            // Reads the live selection before legalizing it against the current title.
            mCurrentSelection[0] = editText.getSelectionStart();
            mCurrentSelection[1] = editText.getSelectionEnd();
        }
        NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, getTitle());
        return new int[] {
                mCurrentSelection[0], mCurrentSelection[1]
        };
    }

    @Override
    public void setCurrentSelection(int selectionStart, int selectionEnd) {
        EditText editText = mContentView;
        // Stored even without a view; it is legalized only when a view exists to apply it.
        mCurrentSelection[0] = selectionStart;
        mCurrentSelection[1] = selectionEnd;
        if (editText != null) {
            NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, getTitle());
            editText.setSelection(mCurrentSelection[0], mCurrentSelection[1]);
        }
    }

    @Override
    public void moveSelectionToEnd() {
        setCurrentSelection(getTitle().length(), getTitle().length());
    }

    @Override
    public void addSpanForSpecifiedQuery(String queryString) {
        if (mContentView == null) {
            mCreateQuery = queryString;
            return;
        }
        disableElementReportTransient();
        // Captures the current selection into mCurrentSelection so it can be restored after the
        // text is replaced.
        getCurrentSelection();
        if (TextUtils.isEmpty(queryString)) {
            mContentView.setText(getTitle());
        } else {
            int c = Utils.getControlColor(mContentView.getContext());
            // A control color of 0 falls back to the search text color resource.
            if (c == 0) {
                c = mContentView.getContext().getResources().getColor(R.color.search_text_color);
            }
            NotesUtils.setSelect(getTitle(), queryString, c);
        }
        mContentView.setSelection(mCurrentSelection[0], mCurrentSelection[1]);
        enableElementReport();
    }

    @Override
    public CharSequence getShareableContent() {
        String prefix = (mCheckBox != null && mCheckBox.isChecked()) ? SHARE_PREFREX_CHECKED
                : SHARE_PREFREX_UNCHECKED;
        return prefix + getTitle();
    }

    @Override
    public CharSequence getDataTitleContent() {
        return getShareableContent();
    }

    /**
     * Align the check box with the text according to the text size.
     *
     * @param storageSizeIndex The text size index.
     */
    public void onTextSizeChange(int storageSizeIndex) {
        if (mCheckBox == null || mContentView == null) {
            return;
        }
        float scale = mContentView.getResources().getConfiguration().fontScale;
        int min = MIN_SIZE_INDEX;
        if (Float.compare(scale, STAND_FONT_SACLE) < 0) {
            min = DEFAULT_SIZE_INDEX;
        }
        ViewGroup.LayoutParams params = mCheckBox.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams reparams = (RelativeLayout.LayoutParams) params;
            // Example: at fontScale 0.9 the min is 1, so index 1 drops baseline alignment and
            // index 2 aligns the checkbox to the text. At scale 1 only index 0 drops it.
            if (storageSizeIndex <= min) {
                reparams.removeRule(RelativeLayout.ALIGN_BASELINE);
            } else {
                reparams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.bullet_textview);
            }
            mCheckBox.requestLayout();
        }
    }
}
