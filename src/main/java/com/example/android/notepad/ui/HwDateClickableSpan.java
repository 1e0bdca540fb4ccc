/*
 * Makes a recognized date in note text clickable. A tap first makes sure the READ_CALENDAR
 * permission is held, then shows a dialog titled with the date text that offers to add the date to
 * the calendar, copy it, or edit the note. The times passed in are copied at construction. When
 * the calendar row is chosen, they are sent in a broadcast limited to this app's own package.
 */
package com.example.android.notepad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.example.android.notepad.R;
import com.example.android.notepad.util.CompatManager;
import com.example.android.notepad.util.PreferenceUtil;

public class HwDateClickableSpan extends ClickableSpan {
    private String mData = "";
    
    private static final int DIALOG_DATE_ITEM_TO_CALENDAR = 0;
    
    private static final int DIALOG_DATE_ITEM_COPY = 1;
    
    private static final int DIALOG_DATE_ITEM_EDIT_NOTE = 2;
    
    public static final String ADD_CALENDAR_TIME = "times";
    
    private final long[] mTimes;
    
    private Context mContext;
    
    public HwDateClickableSpan(String data, Context context, long[] times) {
        mData = data;
        mContext = context;
        // The times array is copied, so later changes by the caller do not affect what is sent; a
        // null array throws.
        long[] lTimes = new long[times.length];
        System.arraycopy(times, 0, lTimes, 0, times.length);
        mTimes = lTimes;
    }

    @Override
    public void onClick(final View widget) {
        CompatManager compat = CompatManager.getInstance();
        // When the permission is already granted the dialog opens at once. Otherwise a registered
        // callback opens it on grant and does nothing on denial.
        if (compat.checkPermission(mContext,
                android.Manifest.permission.READ_CALENDAR)) {
            showDialog(widget);
        } else {
            compat.registerCallBack(android.Manifest.permission.READ_CALENDAR,
                    new CompatManager.PermissionCallBack() {
                        public void onPermissionGrante() {
                            showDialog(widget);
                        }

                        public void onPermissionDenied() {
                        }
                    });
            // The first request under code 103 goes through requestPermissions and records that it
            // has been shown; later requests go through doCalendarRequestPermission with the same
            // code.
            if (PreferenceUtil.isFirstShowPermission(mContext, 103)) {
                PreferenceUtil
                        .updateFirstShowPermission(
                                mContext,
                                103);
                compat.requestPermissions(
                        mContext,
                        new String[] { android.Manifest.permission.READ_CALENDAR },
                        103);
            } else {
                compat.doCalendarRequestPermission(
                        mContext,
                        new String[] { android.Manifest.permission.READ_CALENDAR },
                        103);
            }
        }

    }

    private void showDialog(final View widget) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(mData);
        // Row indexes follow setDialogItemString: 0 adds the date to the calendar, 1 copies the
        // date text, and 2 starts editing when the tapped view is a SpandTextView.
        builder.setItems(setDialogItemString(), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DIALOG_DATE_ITEM_TO_CALENDAR: {
                    sendCalendar(mTimes);
                    break;
                }
                case DIALOG_DATE_ITEM_COPY: {
                    SpanUtils.copyToClipboard(mContext, mData);
                    break;
                }
                case DIALOG_DATE_ITEM_EDIT_NOTE: {
                    if (null != widget && widget instanceof SpandTextView) {
                        SpandTextView textView = (SpandTextView) widget;
                        textView.onEditSpanSelect();
                    }
                    break;
                }
                default:
                    break;
                }
            }
        });
        try {
            // The dialog is shown only for an Activity context that is not destroyed. Any other
            // context, or an exception while showing, leaves no dialog.
            if (mContext instanceof Activity && !((Activity) mContext).isDestroyed()) {
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private CharSequence[] setDialogItemString() {
        String[] items = {
                mContext.getResources().getString(R.string.Dialog_add_event_to_calendar),
                mContext.getResources().getString(R.string.OverFlowMenu_NoteDetail_KeyWordCopyToClipboard),
                mContext.getResources().getString(R.string.OverFlowMenu_NoteDetail_KeyWordEdit_382)
        };
        return items;
    }

    private void sendCalendar(long[] times) {
        // The times go under the ADD_CALENDAR_TIME key, and setPackage restricts delivery to
        // receivers in this app's own package.
        Intent intent = new Intent("notify_sync_to_calendar");
        intent.putExtra(ADD_CALENDAR_TIME, times);
        intent.setPackage(mContext.getPackageName());
        this.mContext.sendBroadcast(intent);
    }
}
