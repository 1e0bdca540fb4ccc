/*
 * Stores a short history of picked addresses in a local SQLite table and exposes it as a content
 * provider, with static helpers that go through the ContentResolver. addAddress builds values from
 * an AddressInfo, and insert encodes latitude, longitude and address with EncryptUtil.encryptAES.
 * insert then drops older rows with the same coordinates or the same address before adding the new
 * row, stamped with the current time. queryHistoryList reads rows back newest first, decodes them
 * with EncryptUtil.decryptAES and returns at most LIMIT_COUNT entries, and clearHistory removes
 * every row. The DatabaseHelper created in onCreate is the database handle shared by all provider
 * calls.
 */
package com.example.android.notepad.reminder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.example.android.notepad.R;
import com.example.android.notepad.util.Log;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAddressProvider extends ContentProvider {
    private static final String TAG = "HistoryAddressProvider";

    private static final String DATA_BASE_NAME = "address_hisory";

    private static final String TABLE_NAME = "history";

    public static final String AUTHORITY = "com.android.notepad.history";

    public static final Uri HISTORY_URI = Uri.parse("content://"
            + AUTHORITY + "/histories");

    public static final Uri HISTORY_ID_URI_BASE = Uri
            .parse("content://" + AUTHORITY + "/histories/");

    private static final String PATH_HISTORIES = "/histories";

    private static final String PATH_HISTORY_ID = "/histories/";

    private static final String DEFAULT_SORT_ORDER = "time DESC";

    public static final String COLUMN_ID = "_ID";

    public static final String COLUMN_LAT = "lat";

    public static final String COLUMN_LON = "lon";

    public static final String COLUMN_NAME = "names";

    public static final String COLUMN_FORMAT_ADDTESS = "address";

    public static final String COLUMN_TIME = "time";

    /**
     * These indexes follow the order of READ_PROJECTION, not the column order of the CREATE TABLE
     * statement, so they are only valid for cursors queried with READ_PROJECTION, as
     * queryHistoryList does.
     */
    public static final int COLUMN_ID_INDEX = 0;

    public static final int COLUMN_LAT_INDEX = 1;

    public static final int COLUMN_LON_INDEX = 2;

    public static final int COLUMN_NAME_INDEX = 3;

    public static final int COLUMN_TIME_INDEX = 4;

    public static final int COLUMN_FORMAT_ADDTESS_INDEX = 5;


    private static final String[] READ_PROJECTION = new String[]{
            COLUMN_ID, COLUMN_LAT, COLUMN_LON, COLUMN_NAME,
            COLUMN_TIME, COLUMN_FORMAT_ADDTESS
    };


    /**
     * Upper bound on the entries queryHistoryList returns; with the time DESC order these are the
     * 30 most recent rows.
     */
    private static final int LIMIT_COUNT = 30;



    private static final int DATABASE_VERSION = 1;

    private static HashMap<String, String> sNotesProjectionMap;
    private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_FORMAT_ADDTESS + " TEXT,"
            + COLUMN_NAME + " TEXT,"
            + COLUMN_LAT + " TEXT,"
            + COLUMN_LON + " TEXT,"
            + COLUMN_TIME + " INTEGER"
            + ");";


    static {
        // Identity map for SQLiteQueryBuilder: requested column names are translated through it,
        // so only these six names resolve to plain table columns.
        sNotesProjectionMap = new HashMap<String, String>();
        sNotesProjectionMap.put(COLUMN_ID, COLUMN_ID);
        sNotesProjectionMap.put(COLUMN_NAME, COLUMN_NAME);
        sNotesProjectionMap.put(COLUMN_FORMAT_ADDTESS, COLUMN_FORMAT_ADDTESS);
        sNotesProjectionMap.put(COLUMN_LAT, COLUMN_LAT);
        sNotesProjectionMap.put(COLUMN_LON, COLUMN_LON);
        sNotesProjectionMap.put(COLUMN_TIME, COLUMN_TIME);
    }

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Only constructs the helper; SQLiteOpenHelper opens or creates the database file lazily
        // on the first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return (mOpenHelper == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // The URI is not parsed, so every query reads the whole history table, filtered only by
        // selection and selectionArgs.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        qb.setProjectionMap(sNotesProjectionMap);
        String orderBy;
        // An empty or null sortOrder falls back to time DESC, so the newest entries come first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // A null projection becomes READ_PROJECTION, which keeps the column positions that the
        // COLUMN_*_INDEX constants expect.
        Cursor c = qb.query(
                db,
                projection == null ? READ_PROJECTION : projection,
                selection,
                selectionArgs,
                null,
                null,
                orderBy
        );
        // Ties the cursor to the query URI so that a notifyChange on that URI marks it as changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
    @Override
    public void shutdown() {
        super.shutdown();
        // Releases the database handle held by mOpenHelper after the base shutdown.
        mOpenHelper.close();
    }
    @Override
    public String getType(Uri uri) {
        return COLUMN_FORMAT_ADDTESS;
    }
    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        return new String[0];
    }
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Values lacking lon, lat or a non-empty address are rejected by returning null, without
        // touching the table.
        if (!checkContentValues(initialValues)) {
            return null;
        }
        ContentValues values;
        // Works on a copy so that the encoding below does not change the caller's ContentValues.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Coordinates arrive as numbers and are stored as text: each is read as a Double, turned
        // into a string and then encoded, e.g. 31.5 becomes "31.5" before encryptAES.
        String lon = String.valueOf(values.getAsDouble(COLUMN_LON));
        values.remove(COLUMN_LON);
        String lat = String.valueOf(values.getAsDouble(COLUMN_LAT));
        values.remove(COLUMN_LAT);

        lat = EncryptUtil.encryptAES(lat);
        lon = EncryptUtil.encryptAES(lon);

        values.put(COLUMN_LAT, lat);
        values.put(COLUMN_LON, lon);

        Long now = Long.valueOf(System.currentTimeMillis());

        // A caller-supplied time is kept; otherwise the row is stamped with now, which drives the
        // time DESC order. addAddress never sets time, so its rows always get the current time.
        if (values.containsKey(COLUMN_TIME) == false) {
            values.put(COLUMN_TIME, now);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Removing the same lat/lon pair first means re-adding a place moves it to the top instead
        // of duplicating it; this matches older rows only when encryptAES gives the same output
        // for the same input.
        String finalwhere = COLUMN_LAT + "=? AND " + COLUMN_LON + "=?";

        String[] finalWhereArgs = new String[] {
                lat, lon
        };
        db.delete(TABLE_NAME, finalwhere, finalWhereArgs);
        // The encoded address is a second key: any older row with the same encoded address is
        // removed, so an address cannot appear twice even if its coordinates differ.
        String formatAddress = values.getAsString(COLUMN_FORMAT_ADDTESS);
        formatAddress = EncryptUtil.encryptAES(formatAddress);
        values.put(COLUMN_FORMAT_ADDTESS, formatAddress);
        if(!TextUtils.isEmpty(formatAddress)){
            finalwhere = COLUMN_FORMAT_ADDTESS + "=?";
            finalWhereArgs = new String[] {values.getAsString(COLUMN_FORMAT_ADDTESS)};
            db.delete(TABLE_NAME, finalwhere, finalWhereArgs);
        }
        // COLUMN_NAME is passed as the null-column hack, which lets SQLite insert a row even when
        // values would otherwise be empty.
        long rowId = db.insert(TABLE_NAME, COLUMN_NAME, values);
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(HISTORY_ID_URI_BASE, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

        // A failed insert is raised as SQLException, while rejected input only returns null.
        throw new SQLException("Failed to insert row into " + uri);
    }

    private boolean checkContentValues(ContentValues values) {
        if (values == null) {
            return false;
        }
        // For the coordinates only key presence is checked; the address must also be non-empty
        // text.
        boolean resOK = values.containsKey(COLUMN_LON)
                && values.containsKey(COLUMN_LAT)
                && values.containsKey(COLUMN_FORMAT_ADDTESS)
                && !TextUtils.isEmpty(values.getAsString(COLUMN_FORMAT_ADDTESS));
        if (resOK) {
            return true;
        }
        return false;
    }

    /**
     * where and whereArgs go straight to SQLite, so a null where deletes every row, as
     * clearHistory relies on; returns the number of rows removed.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(TABLE_NAME, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        return 0;
    }


     /**
      * Returns the helper set by onCreate, or null before onCreate has run.
      */
     HistoryAddressProvider.DatabaseHelper getOpenHelperForTest() {
        return mOpenHelper;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Opens the file named by DATA_BASE_NAME at version 1; onCreate below runs only when
            // the database does not yet exist.
            super(context, DATA_BASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }


    /**
     * Returns an empty list rather than null when context is null, or when the query yields no
     * rows or fails before the first row.
     */
    public static ArrayList<GeoAlarmContract.AddressInfo> queryHistoryList(Context context) {
        ArrayList<GeoAlarmContract.AddressInfo> historyAddress = new ArrayList<GeoAlarmContract.AddressInfo>();
        if (context == null) {
            return historyAddress;
        }
        Cursor cursor = null;
        try {
            // Uses the same projection and order as the provider defaults, so the index constants
            // line up and rows come newest first.
            cursor = context.getContentResolver().query(HISTORY_URI, READ_PROJECTION, null, null,
                    DEFAULT_SORT_ORDER);
            if (cursor != null && cursor.moveToFirst()) {
                int count = 0;
                do {
                    GeoAlarmContract.AddressInfo address = new GeoAlarmContract.AddressInfo();
                    String formatAddress = cursor.getString(COLUMN_FORMAT_ADDTESS_INDEX);
                    formatAddress = EncryptUtil.decryptAES(formatAddress);
                    address.formatAddress = formatAddress;
                    String lat = cursor.getString(COLUMN_LAT_INDEX);
                    String lon = cursor.getString(COLUMN_LON_INDEX);
                    // Each coordinate is decoded and parsed on its own; text that is not a number
                    // is skipped and leaves that field at its AddressInfo default, while the entry
                    // is still added.
                    try {
                        lat = EncryptUtil.decryptAES(lat);
                        address.lat = Double.valueOf(lat);
                    } catch (NumberFormatException ne) {
                        ne.printStackTrace();
                    }

                    try {
                        lon = EncryptUtil.decryptAES(lon);
                        address.lon = Double.valueOf(lon);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    address.imageResource = R.drawable.ic_notepad_date;
                    historyAddress.add(address);
                    // The loop stops after LIMIT_COUNT rows.
                    if (++count >= LIMIT_COUNT) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any other exception ends reading, and entries collected before it are still
            // returned.
            Log.d(TAG, e.toString());

        } finally {
            // The cursor is closed on every path, and a failure while closing is only logged.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception exc) {
                    Log.d(TAG, "cursor close error ; " + exc);
                }
            }
        }
        return historyAddress;
    }
    public static void addAddress(Context context, GeoAlarmContract.AddressInfo addressInfo) {
        if (context == null || addressInfo == null) {
            return;
        }
        // An address equal to the unknown-address placeholder is never stored.
        if (TextUtils.equals(addressInfo.formatAddress, ExtendGaodeManager.UNKNOWN_ADDRESS_NAME)) {
            return;
        }
        ContentValues values = new ContentValues();
        // Coordinates are put as numbers; insert reads them back with getAsDouble and encodes
        // them, and rejects the values if the address is empty.
        values.put(HistoryAddressProvider.COLUMN_LAT, addressInfo.lat);
        values.put(HistoryAddressProvider.COLUMN_LON, addressInfo.lon);
        values.put(HistoryAddressProvider.COLUMN_FORMAT_ADDTESS, addressInfo.formatAddress);

        context.getContentResolver().insert(HistoryAddressProvider.HISTORY_URI,
              values);
    }
    public static void clearHistory(Context context) {
        if (context == null) {
            return;
        }
        // A null selection removes all rows, and the provider then notifies HISTORY_URI.
        context.getContentResolver().delete(HISTORY_URI, null,
                null);
    }
}
