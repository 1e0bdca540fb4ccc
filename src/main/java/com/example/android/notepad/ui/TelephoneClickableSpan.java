/*
 * Supplies the menu operations, title and clipboard text for a phone number span whose URL begins
 * with tel:, with call and message entries chosen from the Wi-Fi-only and data-only modes read
 * once when the span is built.
 */
package com.example.android.notepad.ui;

import android.content.Context;

import com.example.android.notepad.R;
import com.example.android.notepad.util.NotesUtils;

import java.util.ArrayList;

public class TelephoneClickableSpan extends HwClickableSpan {
    private String mUrl;
    private boolean mIsWifiOnlyMode;
    private boolean mIsDataOnlyMode;

    public TelephoneClickableSpan(Context context, String url) {
        super(context, url, 1);
        mUrl = url;
        mIsWifiOnlyMode = NotesUtils.isWifiOnlyMode(context);
        mIsDataOnlyMode = NotesUtils.isDataOnlyMode(context);
    }

    @Override
    protected ArrayList<Integer> getOperations() {
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        if (mIsWifiOnlyMode) {
            // Do nothing, wifi-only mode,don't support callPhone
        } else if (mIsDataOnlyMode) {
            menuItems.add(R.string.OverFlowMenu_NoteDetail_KeyWordSendMessage);
        } else {
            menuItems.add(R.string.OverFlowMenu_NoteDetail_KeyWordCall);
            menuItems.add(R.string.OverFlowMenu_NoteDetail_KeyWordSendMessage);
        }
        menuItems.add(R.string.OverFlowMenu_NoteDetail_KeyWordCopyToClipboard);
        menuItems.add(R.string.OverFlowMenu_NoteDetail_KeyWordCreateNewContact);
        menuItems.add(R.string.OverFlowMenu_NoteDetail_KeyWordSaveExistingContact);
        menuItems.add(R.string.OverFlowMenu_NoteDetail_KeyWordEdit_382);
        return menuItems;
    }

    @Override
    protected String getShowingtitle() {
        // Drops the first four characters, the tel: prefix SpandTextView adds, so tel:12345 shows
        // as 12345.
        return mUrl.substring("tel:".length(), mUrl.length());
    }

    @Override
    protected String getCopiedString() {
        return mUrl.substring("tel:".length(), mUrl.length());
    }
}
