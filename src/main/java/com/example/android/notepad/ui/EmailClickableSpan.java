/*
 * Supplies the email-specific parts of a clickable address span: a menu of five actions as string
 * resource ids, the dialog title and the text to copy. The base span uses these when it builds and
 * handles its dialog.
 */
package com.example.android.notepad.ui;

import android.content.Context;

import com.example.android.notepad.R;

import java.util.ArrayList;

public class EmailClickableSpan extends HwClickableSpan {

    private String mUrl;

    private String mBodyText;

    public EmailClickableSpan(Context context, String address, CharSequence text) {
        super(context, address, text, TYPE_EMAIL);
        mUrl = address;
        mBodyText = text.toString();
    }

    @Override
    protected ArrayList<Integer> getOperations() {
        ArrayList<Integer> operations = new ArrayList<Integer>();
        operations.add(R.string.OverFlowMenu_NoteDetail_KeyWordSendEmail);
        operations.add(R.string.OverFlowMenu_NoteDetail_KeyWordCopyToClipboard);
        operations.add(R.string.OverFlowMenu_NoteDetail_KeyWordCreateNewContact);
        operations.add(R.string.OverFlowMenu_NoteDetail_KeyWordSaveExistingContact);
        operations.add(R.string.OverFlowMenu_NoteDetail_KeyWordEdit_382);
        return operations;
    }

    @Override
    protected String getShowingtitle() {
        return mUrl.substring("mailto:".length(), mUrl.length());
    }

    @Override
    protected String getCopiedString() {
        return SpanUtils.copyUrl("mailto:", mUrl, mBodyText);
    }

}
