/*
 * Base for clickable contact spans. A tap shows a menu built from the subclass's list of string
 * resource ids and titled by the subclass; the chosen row is mapped back to a fixed SPAN_OPER
 * operation and run against the stored URL. In split mode the menu is shown through the nested
 * SpanDialogFragment, reused by tag when one is present; otherwise a plain AlertDialog is used.
 * mTarget records the tapped view so the edit operation can reach it. Every dialog show, and every
 * operation except email, is reported through NotePadReporter.
 */
package com.example.android.notepad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.example.android.notepad.R;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;

import java.util.ArrayList;

public abstract class HwClickableSpan extends ClickableSpan {

    private String mUrl;
    private Context mContext;
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_PHONE = 1;
    // Operation indexes, in the order of ops_all
    public static final int SPAN_OPER_COPY = 0;
    public static final int SPAN_OPER_CALL = 1;
    public static final int SPAN_OPER_MSG = 2;
    public static final int SPAN_OPER_EMAIL = 3;
    public static final int SPAN_OPER_SAVE_CONTACT = 4;
    public static final int SPAN_OPER_NEW_CONTACT = 5;
    public static final int SPAN_OPER_EDIT_NOTE = 6;
    private static final String TAG_DIAlog = "span_dialog";
    /**
     * The SPAN_OPER constants are indexes into this array, so the two must be reordered together.
     * Subclasses may list any subset of these ids in any order.
     */
    private static final int[] ops_all = {
        R.string.OverFlowMenu_NoteDetail_KeyWordCopyToClipboard,
        R.string.OverFlowMenu_NoteDetail_KeyWordCall,
        R.string.OverFlowMenu_NoteDetail_KeyWordSendMessage,
        R.string.OverFlowMenu_NoteDetail_KeyWordSendEmail,
        R.string.OverFlowMenu_NoteDetail_KeyWordSaveExistingContact,
        R.string.OverFlowMenu_NoteDetail_KeyWordCreateNewContact,
        R.string.OverFlowMenu_NoteDetail_KeyWordEdit_382
    };
    /**
     * Set on each non-null click before the dialog opens and read when the edit row is chosen;
     * nothing clears it afterward.
     */
    protected View mTarget = null;
    DialogInterface.OnClickListener mClikcer = new DialogInterface.OnClickListener() {
        
        // Turns a dialog row position into an operation by looking up the row's resource id in
        // ops_all. In the email menu, row 0 holds the send-email id, found at ops_all index 3,
        // which gives SPAN_OPER_EMAIL. A row outside the list yields -1.
        private int getOperationByMenuSeq(int seq) {
            ArrayList<Integer> menus = getOperations();
            int length = menus.size();
            if ((seq >= length) || (seq < 0)) {
                return -1;
            }
            return getOperationByResId(menus.get(seq));
        }
        
        // Linear search. An id that is not in ops_all gives -1, which the switch below ignores.
        private int getOperationByResId(int resId) {
            for (int i = 0; i < ops_all.length; i++) {
                if (ops_all[i] == resId) {
                    return i;
                }
            }
            return -1;
        }
        
        // getOperations is called again on each tap, so the subclass must return the same order it
        // returned when the rows were built.
        public void onClick(DialogInterface dialog, int which) {
            int op = getOperationByMenuSeq(which);
            switch (op) {
            case SPAN_OPER_COPY: {
                SpanUtils.copyToClipboard(HwClickableSpan.this.mContext, getCopiedString());
                NotePadReporter.reportKetwordsCopytoclipboard(mContext);
                break;
            }
            case SPAN_OPER_CALL: {
                SpanUtils.dialNumber(dialog, mUrl, mContext);
                NotePadReporter.reportKetwordsCall(mContext);
                break;
            }
            case SPAN_OPER_MSG: {
                SpanUtils.messageContentSend(mUrl, mContext);
                NotePadReporter.reportKetwordsSendmessage(mContext);
                break;
            }
            // Sending email launches the stored URL directly and, unlike the other operations, is
            // not reported.
            case SPAN_OPER_EMAIL: {
                SpanUtils.launchUrl(mUrl, mContext);
                break;
            }
            case SPAN_OPER_SAVE_CONTACT: {
                SpanUtils.saveExistContact(mUrl, mContext);
                NotePadReporter.reportKetwordsSaveTocontact(mContext);
                break;
            }
            case SPAN_OPER_NEW_CONTACT: {
                SpanUtils.saveNewContact(mUrl, mContext);
                NotePadReporter.reportKetwordsCreateNewcontact(mContext);
                break;
            }
            case SPAN_OPER_EDIT_NOTE: {
                if (null != mTarget && mTarget instanceof SpandTextView) {
                    SpandTextView textView = (SpandTextView) mTarget;
                    textView.onEditSpanSelect();
                    NotePadReporter.reportKetwordsEdit(mContext);
                }
                break;
            }
            default:
                break;
            }
        }
    };
    
    /**
     * Both constructors keep only the context and the URL; the type and text arguments are not
     * stored.
     */
    public HwClickableSpan(Context context, String url, int type) {
        mUrl = url;
        mContext = context;
    }
    
    public HwClickableSpan(Context context, String url, CharSequence text, int Type) {
        mUrl = url;
        mContext = context;
    }
    
    /**
     * Gets the show dialog title
     *
     * @return  The show dialog title
     */
    protected abstract String getShowingtitle();
    
    protected abstract String getCopiedString();
    
    /**
     * Get the string resource ids of the menu operations
     */
    protected abstract ArrayList<Integer> getOperations();

    @Override
    public void onClick(View widget) {
        if (null == widget) {
            return;
        }
        
        mTarget = widget;
        showDialog(widget);
    }

    /**
     * Resolves each resource id to its text in list order, so dialog row i corresponds to
     * getOperations().get(i).
     */
    private String[] getOperationStrings() {
        
        ArrayList<Integer> res = getOperations();
        int length = res.size();
        String[] retStrs = new String[length];
        for (int i = 0; i < length; i++) {
            retStrs[i] = mContext.getString(res.get(i));
        }
        return retStrs;
    }

    private void showDialog(View widget) {
        // Nothing is shown for a null or empty URL.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // The context is cast to Activity here, so any other context throws ClassCastException
        // before a dialog appears.
        if (Utils.isEnterSplitModel((Activity) mContext)) {
            showDialogFragment(SpanDialogFragment.DIALOG_TYPE_MENU);
            NotePadReporter.reportketwords(mContext);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
            AlertDialog urlDialog = builder.create();
            if (!urlDialog.isShowing()) {
                builder.setItems(getOperationStrings(), mClikcer);
                AlertDialog urlDialog1 = builder.create();
                String content = getShowingtitle();
                urlDialog1.setTitle(content);
                urlDialog1.show();
                NotePadReporter.reportketwords(mContext);
            }
        }
    }

    private void showDialogFragment(int type) {

        // Only an Activity context can host the fragment; otherwise nothing is shown.
        if (mContext instanceof Activity) {
            SpanDialogFragment newFragment = null;
            // An existing fragment under the same tag is shown as it is, keeping its earlier rows,
            // title and listener, instead of a new one being built.
            if (((Activity) mContext).getFragmentManager().findFragmentByTag(TAG_DIAlog) != null
                    && Utils.isEnterSplitModel((Activity) mContext)) {
                newFragment = (SpanDialogFragment) ((Activity) mContext).getFragmentManager()
                        .findFragmentByTag(TAG_DIAlog);
            } else {
                newFragment = SpanDialogFragment.newInstance(SpanDialogFragment.DIALOG_TYPE_MENU);
                newFragment.setItems(getOperationStrings(), getShowingtitle(), mClikcer);
        
            }
            try {
                // Showing can throw IllegalStateException, for example after the activity has
                // saved its state. Such failures are logged and the menu is simply not shown.
                newFragment.show(((Activity) mContext).getFragmentManager(), TAG_DIAlog);
            } catch (IllegalStateException ie) {
        
                Log.w("SpanFragment", "IllegalStateException catched " + ie.getMessage());
                return;
            } catch (Exception e) {
                Log.w("SpanFragment", "Exception catched " + e.getMessage());
                return;
            }
        }

    }

    /**
     * Dialog fragment that shows a titled item list. Its rows and title come from setItems or,
     * after recreation, from saved state.
     */
    public static class SpanDialogFragment extends DialogFragment {

        public static final String TAG = "SpanFragment";

        /**
         * Dialog type:Menu
         */
        public static final int DIALOG_TYPE_MENU = 2;

        private CharSequence[] mItem;

        private int mType;

        private DialogInterface.OnClickListener mListener;

        private String mTitle;

        private static final String KEY_DIALOG_TYPE = "type";

        private static final String KEY_DIALOG_MENU_ITEMS = "key_dialog_menu_items";

        private static final String KEY_DIALOG_TITLE_TEXT = "title_text";

        private static final String KEY_OPERATE_STRINGS = "key_operate_strings";

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            Log.i(TAG, "onConfigurationChanged");
            // On a configuration change the dialog is dismissed rather than redrawn. The
            // state-loss-allowing variant avoids failing if state has already been saved.
            dismissAllowingStateLoss();
            super.onConfigurationChanged(newConfig);
        }

        /**
         * The type is stored both in the field and in the arguments bundle.
         */
        public final static SpanDialogFragment newInstance(int pType) {

            SpanDialogFragment f = new SpanDialogFragment();
        
            f.mType = pType;
        
            Bundle args = new Bundle();
            args.putInt(KEY_DIALOG_TYPE, pType);
            f.setArguments(args);
        
            return f;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            try {
                // Runtime exceptions from the superclass propagate unchanged; only checked
                // exceptions are logged and swallowed.
                super.onActivityCreated(savedInstanceState);
            } catch (RuntimeException r) {
        
                throw r;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        
            super.onSaveInstanceState(outState);
        
            // Title, rows and type are saved, but the click listener is not, so a fragment
            // recreated from this state holds no listener.
            outState.putInt(KEY_DIALOG_TYPE, mType);
            outState.putString(KEY_DIALOG_TITLE_TEXT, mTitle);
            outState.putCharSequenceArray(KEY_DIALOG_MENU_ITEMS, mItem);
        }

        /**
         * set Items
         * 
         * @param items
         * @param title
         * @param listener
         */
        public void setItems(CharSequence[] items, String title, DialogInterface.OnClickListener listener) {
            // The array is cloned, so later changes to the caller's array do not alter the menu. A
            // null array throws.
            mItem = items.clone();
            mTitle = title;
            mListener = listener;
        }

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
        
                mTitle = savedInstanceState.getString(KEY_DIALOG_TITLE_TEXT);
                mItem = savedInstanceState.getCharSequenceArray(KEY_DIALOG_MENU_ITEMS);
                mType = savedInstanceState.getInt(KEY_DIALOG_TYPE);
            }

            // Only DIALOG_TYPE_MENU builds the item list; any other type falls back to the
            // superclass dialog.
            switch (mType) {
            case DIALOG_TYPE_MENU: {
        
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(mItem, mListener);
                AlertDialog urlDialog = builder.create();
                urlDialog.setTitle(mTitle);
                return urlDialog;

            }
            default:
                return super.onCreateDialog(savedInstanceState);
            }
        }
    }
}
