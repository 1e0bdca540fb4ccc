/*
 * Implements the text element of a note. It keeps its text as a SpannableStringBuilder, and once
 * createDisplayView has inflated the layout, the NoteTextView holds the live copy. getContent
 * pulls the view's text back into mContent and mTitle, and the title, selection and search methods
 * all read through it. Auto-link, search highlight and selection requests made before the view
 * exists are stored in fields and applied at creation. Text and link changes made by code are
 * wrapped between disableElementReportTransient and enableElementReport.
 */
package com.example.android.notepad.note;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.example.android.notepad.R;
import com.example.android.notepad.ui.NoteTextView;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

/**
 * A block of rich text. Its content and title are the same text, kept as a
 * SpannableStringBuilder so the list, indent and size spans travel with it.
 */
public class TextNote extends NoteElement {

    /**
     * Null until createDisplayView runs; every method checks it and falls back to the stored
     * fields.
     */
    private NoteTextView mContentView;

    /**
     * Auto-link and search highlight requests made before the view exists are applied once in
     * createDisplayView.
     */
    boolean mIsNeedAutolinkWhenCreate = false;

    /**
     * Query whose highlight is waiting for the view; it is cleared once applied.
     */
    String mCreateQuery = null;

    public TextNote(Type type, CharSequence content) {
        super(type, toBuilder(content));
    }

    /**
     * A SpannableStringBuilder is used as given, without a copy, so later edits to it change this
     * element's content. Any other text is wrapped, and null becomes empty.
     */
    private static SpannableStringBuilder toBuilder(CharSequence content) {
        if (content instanceof SpannableStringBuilder) {
            return (SpannableStringBuilder) content;
        }
        return new SpannableStringBuilder(content == null ? "" : content);
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    protected View createDisplayView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_text_element, null, false);
        mDisplayView = view;
        mContentView = (NoteTextView) view.findViewById(R.id.notetext_textview);
        mContentView.setText(mContent);
        if (mIsNeedAutolinkWhenCreate) {
            setAutoLink(true);
            mIsNeedAutolinkWhenCreate = false;
        }
        if (!TextUtils.isEmpty(mCreateQuery)) {
            addSpanForSpecifiedQuery(mCreateQuery);
            mCreateQuery = null;
        }
        // The selection may have been set before the view existed, so it is clamped to the text
        // before use.
        NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, getTitle());
        mContentView.setSelection(mCurrentSelection[0], mCurrentSelection[1]);
        addDefaultEditorSupprot(mContentView);
        return view;
    }

    @Override
    public CharSequence getContent() {
        if (mContentView != null) {
            // The view holds the user's edits, so its text is read back on every call, and mTitle
            // follows because title and content are the same text.
            mContent = mContentView.getText();
            mTitle = mContent;
        }
        return mContent;
    }

    @Override
    public CharSequence getTitle() {
        return getContent();
    }

    @Override
    public void setContent(CharSequence content) {
        mContent = toBuilder(content);
        mTitle = mContent;
        if (mContentView != null) {
            // Not a user edit: the change is not reported.
            disableElementReportTransient();
            mContentView.setText(mContent);
            enableElementReport();
            // Reads back the text the view now holds, keeping mContent and mTitle in step with it.
            getContent();
        }
    }

    @Override
    public boolean requestFocus() {
        boolean result = false;
        if (mContentView != null) {
            result = mContentView.requestFocus();
        }
        // The keyboard is also shown when the view already had focus and requestFocus returned
        // false.
        if (result || (mContentView != null && mContentView.isFocused())) {
            NotesUtils.showSoftInput(mContentView);
        }
        return result;
    }

    @Override
    public void setAutoLink(boolean link) {
        // Turning links off also cancels a request stored before the view existed.
        if (!link) {
            mIsNeedAutolinkWhenCreate = false;
        }
        // When a view exists but its text is empty, nothing changes and no request is stored.
        if (mContentView != null && !TextUtils.isEmpty(mContentView.getText())) {
            disableElementReportTransient();
            mContentView.setLinkeable(link);
            enableElementReport();
        } else if (mContentView == null && link) {
            mIsNeedAutolinkWhenCreate = true;
        }
    }

    @Override
    public int[] getCurrentSelection() {
        if (mContentView != null) {
            mCurrentSelection[0] = mContentView.getSelectionStart();
            mCurrentSelection[1] = mContentView.getSelectionEnd();
        }
        NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, getTitle());
        // Returns a copy, so callers cannot alter the stored selection.
        return new int[] {
                mCurrentSelection[0], mCurrentSelection[1]
        };
    }

    @Override
    public void setCurrentSelection(int selectionStart, int selectionEnd) {
        mCurrentSelection[0] = selectionStart;
        mCurrentSelection[1] = selectionEnd;
        // Without a view, the values are stored unclamped, and createDisplayView clamps them
        // later.
        if (mContentView != null) {
            NotesUtils.checkAndLegalizeSelectionRange(mCurrentSelection, getTitle());
            mContentView.setSelection(mCurrentSelection[0], mCurrentSelection[1]);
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
        // Saves the current selection before the text or its spans change, because that may move
        // the cursor; the saved range is restored below.
        getCurrentSelection();
        // An empty query sets the view's text again from the current content.
        if (TextUtils.isEmpty(queryString)) {
            mContentView.setText(getTitle());
        } else {
            int c = Utils.getControlColor(mContentView.getContext());
            // A control colour of 0 counts as none, so the resource colour is used instead.
            if (c == 0) {
                c = mContentView.getContext().getResources().getColor(R.color.search_text_color);
            }
            NotesUtils.setSelect(getTitle(), queryString, c);
        }
        mContentView.setSelection(mCurrentSelection[0], mCurrentSelection[1]);
        enableElementReport();
    }
}
