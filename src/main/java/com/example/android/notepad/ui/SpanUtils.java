package com.example.android.notepad.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;

import com.example.android.notepad.R;
import com.example.android.notepad.util.Log;

import java.util.List;
import java.util.Locale;

public class SpanUtils {
    private static final String TAG = "SpanUtils";

    public static final String TELE_PREFIX = "tel:";
    public static final String MAIL_PREFIX = "mailto:";
    public static final String BROWER_PREFIX = "http://";
    public static final String BROWER_PREFIX_1 = "https://";
    public static final String BROWER_PREFIX_2 = "rtsp://";

    public static final String CALENDAR_NOTIFY = "notify_sync_to_calendar";

    private static final String HANDLE_CREATE_NEW_CONTACT_BUTTON = "handle_create_new_contact";

    public static final int DIALOG_ITEM_TELE_INDEX = 0;
    public static final int DIALOG_ITEM_MAIL_INDEX = 1;
    public static final int DIALOG_ITEM_BROW_INDEX = 2;
    public static final int DIALOG_ITEM_UNKNOW_INDEX = 3;

    private static final int FIRST_SIM_SLOT = 0;
    private static final int SECOND_SIM_SLOT = 1;

    /**
     * copy the content spand text into the clip board.
     *
     * @param context
     *            context
     * @param content
     *            coped text
     */
    public static void copyToClipboard(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.
                getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    /**
     * This function is launch url.
     *
     * @param content the url content
     * @param context the context
     */
    public static void launchUrl(String content, Context context) {
        Uri uri = Uri.parse(content);
        Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
        launchIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        safeStartActivity(context, launchIntent);
    }

    /**
     * add the url into the bookmark.
     *
     * @param content the content
     * @param view the view
     */
    public static void setBookMark(String content, View view) {
        Context context = view.getContext();
        Intent addBookmark = new Intent(Intent.ACTION_INSERT, Browser.BOOKMARKS_URI);
        addBookmark.putExtra(Browser.BookmarkColumns.TITLE,
                context.getResources().getString(R.string.TextField_AddBookmark_URL));
        addBookmark.putExtra(Browser.BookmarkColumns.URL, content);
        PackageManager manager = context.getPackageManager();

        // Uses the browser bookmark insert when some activity can handle it, otherwise falls back
        // to the Chrome bookmark action.
        List<ResolveInfo> info = manager.queryIntentActivities(
                addBookmark, PackageManager.GET_RESOLVED_FILTER);
        if (info != null && info.size() > 0) {
            safeStartActivity(context, addBookmark);
        } else {
            addChromeBookMark(context, content);
        }
    }

    /**
     * when the browser does not support the add bookmark operation, use word
     * book of chrome instead.
     *
     * @param context
     *            the context of the view.
     * @param content
     *            the coped text.
     */
    public static void addChromeBookMark(Context context, String content) {
        Log.d(TAG, "addChromeBookMark");
        Intent addBookmark = new Intent("com.android.chrome.ADDBOOKMARK");
        addBookmark.putExtra(Browser.BookmarkColumns.TITLE,
                context.getResources().getString(R.string.TextField_AddBookmark_URL));
        addBookmark.putExtra(Browser.BookmarkColumns.URL, content);
        addBookmark.addCategory(Intent.CATEGORY_DEFAULT);
        safeStartActivity(context, addBookmark);
    }

    /**
     * Create contact for the selected content.
     *
     * @param content the content
     * @param context the context
     */
    public static void saveNewContact(String content, Context context) {
        // Empty content opens nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Intent addToContact = createContactIntent(content, Intent.ACTION_INSERT);
        if (addToContact == null) {
            return;
        }
        addToContact.setData(Contacts.CONTENT_URI);
        safeStartActivity(context, addToContact);
    }

    /**
     * save the selected content to exist contact or new contact.
     *
     * @param content the content
     * @param context the context
     */
    public static void saveExistContact(String content, Context context) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Intent addToContact = createContactIntent(content, Intent.ACTION_INSERT_OR_EDIT);
        if (addToContact == null) {
            return;
        }
        addToContact.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        // Passed to the contacts screen so the insert-or-edit flow is asked not to handle the
        // create-new-contact button.
        addToContact.putExtra(HANDLE_CREATE_NEW_CONTACT_BUTTON, false);
        safeStartActivity(context, addToContact);
    }

    private static Intent createContactIntent(String content, String args) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Intent addToContact = new Intent(args);
        // Content not starting with "tel:" is taken as an email and loses the length of "mailto:";
        // input shorter than that prefix throws.
        if (content.startsWith(TELE_PREFIX)) {
            String number = content.substring(TELE_PREFIX.length(), content.length());
            addToContact.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        } else {
            String email = content.substring(MAIL_PREFIX.length(), content.length());
            addToContact.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        }
        return addToContact;
    }

    /**
     * message the content to the show.
     *
     * @param content the message content
     * @param context the context
     */
    public static void messageContentSend(String content, Context context) {
        String number = null;
        if (content.startsWith(TELE_PREFIX)) {
            number = content.substring(TELE_PREFIX.length(), content.length());
        } else {
            number = content.substring(MAIL_PREFIX.length(), content.length());
        }
        Uri smsToUri = Uri.parse("smsto:" + number);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        safeStartActivity(context, sendIntent);
    }

    /**
     * get the number from the content.
     *
     * @param prefix the prefix
     * @param number the number
     * @param bron the body content
     * @return the url after modify the lower or upper
     */
    public static String copyUrl(String prefix, String number, String bron) {
        String numberLowerCase = bron.toLowerCase(Locale.ENGLISH);
        String urlLowerCase = number.toLowerCase(Locale.ENGLISH);
        if (numberLowerCase.contains(urlLowerCase)) {
            int index = numberLowerCase.indexOf(urlLowerCase);
            return bron.substring(index, number.length() + index);
        } else {
            return number.substring(prefix.length(), number.length());
        }
    }

    /**
     * Here to find the prefix of the content.
     *
     * @param args content for find prefix
     * @return int the prefix
     */
    public static int findPrefix(String args) {
        // Prefix checks are case-sensitive and run in order; anything unmatched maps to the
        // unknown index.
        int prefix = DIALOG_ITEM_UNKNOW_INDEX;
        if (args.startsWith(TELE_PREFIX)) {
            prefix = DIALOG_ITEM_TELE_INDEX;
        } else if (args.startsWith(MAIL_PREFIX)) {
            prefix = DIALOG_ITEM_MAIL_INDEX;
        } else if (args.startsWith(BROWER_PREFIX) || args.startsWith(BROWER_PREFIX_1)
                || args.startsWith(BROWER_PREFIX_2)) {
            prefix = DIALOG_ITEM_BROW_INDEX;
        }
        return prefix;
    }

    public static Uri getContactUriForEmail(String email, Context context) {
        Uri emailUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                Uri.encode(email));
        Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), emailUri,
                new String[] {
                        Email.CONTACT_ID, Email.DISPLAY_NAME
                }, null, null, null);
        if (cursor != null) {
            try {
                // Returns the first matching contact that has a display name; rows without a name
                // are skipped, and the cursor is always closed.
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    if (!TextUtils.isEmpty(name)) {
                        return ContentUris.withAppendedId(Contacts.CONTENT_URI,
                                cursor.getLong(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * dial the number.
     *
     * @param dialog the dialog list
     * @param uriContent the uri content
     * @param context the context
     */
    public static void dialNumber(DialogInterface dialog, String uriContent, Context context) {
        // The dialog is dismissed even when there is nothing to dial.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (TextUtils.isEmpty(uriContent) || context == null) {
            return;
        }

        dialNumberBySubscription(context, uriContent);
    }

    public static void dialNumberBySubscription(Context context, String uri) {
        Intent dialer = new Intent(Intent.ACTION_DIAL, Uri
                .parse(uri));
        safeStartActivity(context, dialer);
    }

    /**
     * avoid start a activity but the intent does not support.
     * @param context the context
     * @param intent the intent
     */
    public static void safeStartActivity(Context context, Intent intent) {
        // Intents with no matching activity are silently dropped, so callers get no feedback that
        // nothing opened.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no activity handles this intent; ignore
        }
    }

}
