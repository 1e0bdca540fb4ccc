package com.example.android.notepad.reminder;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.example.android.notepad.R;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.widget.NotesWidgetProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The contract of the GeoAlarm provider, such as scheme, authority, columns,
 * etc.
 * @see Reminder
 * @see ReminderActivity
 */
@SuppressLint("NewApi")
public final class GeoAlarmContract {
    private static final String TAG = "GeoAlarmContract";
    /**
     * Positions in READ_GEOALARM_PROJECTION; constructReminder reads columns by these indexes, so
     * the projection order and these values must change together.
     */
    public static final int COLUMN_INDEX_GEOALARM_UUID = 0;
    public static final int COLUMN_INDEX_ALARM_STARTTIME = 1;
    public static final int COLUMN_INDEX_GEOALARM_TYPE = 2;
    public static final int COLUMN_INDEX_VALIDDATE = 3;
    public static final int COLUMN_INDEX_LATITUDE = 4;
    public static final int COLUMN_INDEX_LONGITUDE = 5;
    public static final int COLUMN_INDEX_RADIUS = 6;
    public static final int COLUMN_INDEX_ROUTETYPE = 7;
    public static final int COLUMN_INDEX_ACTION = 8;
    public static final int COLUMN_INDEX_DESCRIPTION = 9;
    public static final String COLUMN_NAME_ALARM_STARTTIME = "starttime";
    public static final String COLUMN_NAME_GEOALARM_TYPE = "type";
    public static final String COLUMN_NAME_GEOALARM_UUID = "alarmid";
    public static final String COLUMN_NAME_VALIDDATE = "validdate";
    public static final String COLUMN_NAME_LATITUDE = "lat";
    public static final String COLUMN_NAME_LONGITUDE = "lng";
    public static final String COLUMN_NAME_RADIUS = "radius";
    public static final String COLUMN_NAME_ROUTETYPE = "routetype";
    public static final String COLUMN_NAME_ACTION = "action";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String PERMISSION = "huawei.permission.CASERVICE";
    public static final String KEY_REMINDER_TRIGGERED_ALARMID = "alarmid";
    public static final String KEY_REMINDER_TRIGGERED_COSTTIME_SMART = "costtime";
    public static final String ACTION_REMINDER_TRIGGERED = "com.huawei.action.GEO_ALARM_TRIGGERED";
    /**
     * Local URI used only for change notifications; the cursors returned by queryReminderCursor
     * are bound to it, so notifyChange on it refreshes them.
     */
    public static final Uri OBSERVED_GEOALARM_URI = Uri.parse("content://notepad.geoalarms/alarms");
    private static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.huawei.ca";
    private static final String PATH_ALARMS = "/alarminfo";
    private static final String PATH_ALARM_UUID = "/alarminfo/";
    private static final String PREFRENCE_NAME_REMINDER = "reminder";
    private static final String PREFRENCE_KEY_WORKINGTIME_REMINDER_ROUTE_TYPE = "workingtime_route_type";
    private static final String PREFRENCE_KEY_WORKINGTIME_REMINDER_ENABLE = "workingtime_reminder_enabled";
    public static final String PROVIDER_CALL_RESULT_KEY_SUCCESSFULL = "result";
    public static final String PROVIDER_CALL_ARGUMENTS_NAME_STARTCOMMUTING = "routeType";
    public static final int PROVIDER_CALL_RESULT_VALUE_SUCCESSFULL = 0;
    public static final int VALUE_COMMUTIMG_TYPE_WORKING_BEGIN = 1;
    public static final int VALUE_COMMUTIMG_TYPE_WORKING_END = 2;
    /**
     * for smart commuting reminder.
     */
    public static final String KEY_COMMUTIMG_TYPE = "type";
    public static final String KEY_COMMUTIMG_WORKING_STARTTIME = "time";

    /**
     * Insert target; the provider's returned URI ends in the new alarm's uuid, which addReminder
     * copies back onto the reminder.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.huawei.ca/alarminfo");
    /**
     * Single-alarm URIs are built by appending the uuid as one path segment, e.g. base + "abc"
     * gives ".../alarminfo/abc".
     */
    public static final Uri CONTENT_UUID_URI_BASE = Uri.parse("content://com.huawei.ca/alarminfo/");
    public static final Uri CONTENT_UUID_URI_PATTERN = Uri
            .parse("content://com.huawei.ca/alarminfo//*");
    /**
     * use uuid to query the special reminder.
     */
    static final String[] READ_GEOALARM_PROJECTION = new String[] {
            COLUMN_NAME_GEOALARM_UUID, COLUMN_NAME_ALARM_STARTTIME, COLUMN_NAME_GEOALARM_TYPE,
            COLUMN_NAME_VALIDDATE, COLUMN_NAME_LATITUDE, COLUMN_NAME_LONGITUDE,
            COLUMN_NAME_RADIUS, COLUMN_NAME_ROUTETYPE, COLUMN_NAME_ACTION, COLUMN_NAME_DESCRIPTION
    };
    public static final Uri ADDRESS_URI_BASE = Uri.parse("content://com.huawei.ca/place/");
    /**
     * Home and office places are the fixed ids 1 and 2 under the place path.
     */
    public static final Uri ADDRESS_URI_HOME = ContentUris.withAppendedId(ADDRESS_URI_BASE, 1L);
    public static final Uri ADDRESS_URI_OFFICE = ContentUris
            .withAppendedId(ADDRESS_URI_BASE, 2L);
    static final String[] READ_HOME_OFFICE_ADDRESS_PROJECTION = new String[] {
            COLUMN_NAME_LATITUDE, COLUMN_NAME_LONGITUDE
    };
    public static final Uri COMMUTING_URI = Uri.parse("content://com.huawei.caapi");

    /**
     * Delete reminder by its uuid.
     * @param context The application context.
     * @param uuid The unique id of the remind.
     * @return The delete has done.
     */
    public static boolean deleteReminder(Context context, String uuid) {
        // An empty uuid is rejected here, since appending it would give the bare base URI.
        if ((context == null) || TextUtils.isEmpty(uuid)) {
            Log.i(TAG, "try to delete reminder while the context, reminder or it's uuid is null");
            return false;
        }
        int delCount = 0;
        try {
            // Any provider failure leaves the count at 0, so the method reports false rather than
            // throwing.
            delCount = context.getContentResolver()
                    .delete(Uri.withAppendedPath(CONTENT_UUID_URI_BASE, uuid), null, null);
        } catch (Exception error) {
            Log.i(TAG, "Try to delete reminder: " + uuid + "failed");
        }
        Log.i(TAG, "Try to delete reminder count " + delCount);
        // Observers and the widget are notified only when at least one row was removed.
        boolean result = delCount > 0;
        if (result) {
            notifyDataSetChange(context);
        }
        return result;
    }

    /**
     * Update the reminder, in this method, the uuid of the reminder will not be
     * modified.
     * @param context The application context.
     * @param reminder The reminder will be updated.
     * @return the update operation done.
     */
    public static boolean updateReminder(Context context, Reminder reminder) {
        if ((context == null) || (reminder == null)) {
            Log.i(TAG, "try to update reminder while the context or reminder is null");
            return false;
        }
        
        String uuid = reminder.uuid;
        // Update needs the uuid to build the row URI; without it there is no row to target.
        if (TextUtils.isEmpty(uuid)) {
            Log.i(TAG, "try to update reminder while the uuid is null");
            return false;
        }         
        
        ContentValues contentValues = constructFromReminder(reminder);
        if (contentValues == null) {
            Log.i(TAG, "construct reminder to contentvalues, got null");
            return false;
        }
        int delCount = 0;
        try {
            // The count is taken before the follow-up steps, so a failure while saving the history
            // address still returns true if the row changed.
            delCount = context.getContentResolver().update(
                    Uri.withAppendedPath(CONTENT_UUID_URI_BASE, uuid), contentValues,
                    null, null);
            // For type 2 the start time is set on the in-memory object only, after the values were
            // sent, so the provider row keeps the earlier value.
            if (reminder.type == 2) {
                reminder.startTime = System.currentTimeMillis();
            }
            AddressInfo address = new AddressInfo();
            address.lat = reminder.latitude;
            address.lon = reminder.longitude;
            address.formatAddress = reminder.formattedAddress;
            HistoryAddressProvider.addAddress(context, address);
        } catch (IllegalArgumentException argumentError) {
            Log.i(TAG, "try to update reminder uuid: " + reminder.uuid + "failed");
        } catch (Exception error) {
            Log.i(TAG, "try to update reminder uuid: " + reminder.uuid + "failed");
        }
        Log.i(TAG, "try to update reminder: " + reminder + " count: " + delCount);
        boolean result = delCount > 0;
        if (result) {
            // Expiry is cleared and listeners are told only when the provider reports a changed
            // row.
            Reminder.disExpired(context, reminder);
            notifyDataSetChange(context);
        }
        return result;
    }

    /**
     * Query the reminder by it's uuid.
     * @param context The application context.
     * @param uuid The uuid of the reminder.
     * @return The matched reminder.
     */
    public static Reminder queryReminderByUUID(Context context, String uuid) {
        if ((context == null) || TextUtils.isEmpty(uuid)) {
            Log.i(TAG, "try to query reminder while the context, reminder or it's uuid is null");
            return null;
        }
        Reminder remind = null;
        Cursor cursor = null;
        try {            
            Uri uri = Uri.withAppendedPath(GeoAlarmContract.CONTENT_UUID_URI_BASE, uuid);
            Log.i(TAG, "query uri: " + uri);
            cursor = context.getContentResolver().query(uri, 
                    GeoAlarmContract.READ_GEOALARM_PROJECTION, null, null, null);
            Log.i(TAG, "query special count: " 
                    + (cursor == null ? "null" : cursor.getCount()));
            // Only the first row is used; the uuid is expected to match at most one alarm.
            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                remind = constructReminder(cursor);
            }
        } catch (Exception error) {
            Log.i(TAG, "query reminder by uuid throws exception " + error.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    // Close errors are logged and dropped so they never replace the query result.
                    cursor.close();
                } catch (Exception error) {
                    Log.i(TAG, "cursor close error ; " + error);
                }
            }
        }
        Log.i(TAG, "query special remidner by uuid: " + uuid + " reminder: " 
                + (remind == null ? "null" : remind.toString()));
        return remind;
    }

    /**
     * This method construct all the reminders to a map. The Key of the map is
     * the uuids of the reminders, and the value is the correspond reminder.
     * @param cursor The cursor which point to all the reminders.
     * @return The map which containt all the reminders.
     * @see GeoAlarmContract#constructReminder(Cursor)
     */
    public static Map<String, Reminder> constructReminderList(Cursor cursor) {
        long startTime = System.currentTimeMillis();
        Map<String, Reminder> result = new HashMap<String, Reminder>();
        if ((cursor == null)) {
            return result;
        }
        try {
            if (!cursor.moveToFirst()) {
                return result;
            }
            do {
                Reminder reminder = constructReminder(cursor); 
                // Rows without a uuid are skipped; a repeated uuid keeps the last row read.
                if ((reminder != null) && !TextUtils.isEmpty(reminder.uuid)) {
                    result.put(reminder.uuid, reminder);
                }
            } while (cursor.moveToNext());
        } catch (Exception error) {
            Log.i(TAG, "construct reminders map  throws exception " + error.getMessage());
        }
        Log.i(TAG, "construct all reminders to map usage: " + (System.currentTimeMillis() - startTime));
        return result;
    }

    /**
     * Query cursor of all the current reminders.
     * @param context The application context
     * @return The cursor which points all the current reminders.
     */
    public static Cursor queryReminderCursor(Context context) {
        if ((context == null)) {
            Log.i(TAG, "try to query all reminders while the context is null");
            return null;
        }
        long startTime = System.currentTimeMillis();
        Cursor result = null;
        try {
        	// Only alarms whose action is the reminder broadcast are listed, which keeps out
        	// alarms registered with other actions.
        	String selection = COLUMN_NAME_ACTION + " = ?";
            String[] selectionArgs = new String[]{GeoAlarmContract.ACTION_REMINDER_TRIGGERED};            
            result = context.getContentResolver().query(CONTENT_UUID_URI_BASE,
                    READ_GEOALARM_PROJECTION, selection, selectionArgs, null);
            if (result != null) {
                // Binding the cursor to the observed URI lets notifyDataSetChange and addReminder
                // trigger its reload.
                result.setNotificationUri(context.getContentResolver(), 
                        GeoAlarmContract.OBSERVED_GEOALARM_URI);
            }
            Log.i(TAG, "query special count: " + (result == null ? "null" : result.getCount()));
        } catch (Exception error) {
            Log.i(TAG, "query reminder cursor throws exception " + error.getMessage());
        }
        Log.i(TAG, "got all reminders usage: " + (System.currentTimeMillis() - startTime));
        // The caller owns and must close the returned cursor; null means no context or a failed
        // query.
        return result;
    }

    /**
     * Add a reminder to database, then if add success, the reminder's uuid will
     * be changed to the assigned value. Notify the columns changed to
     * ContentObserver.
     * @param context The applicaiton context.
     * @param reminder The new remind need to be added.
     * @return The add operation done.
     */
    public static boolean addReminder(Context context, Reminder reminder) {
        if ((context == null) || (reminder == null)) {
            Log.i(TAG, "try to add reminder while the reminder or the context is null");
            return false;
        }
        ContentValues contentValues = constructFromReminder(reminder);
        if (contentValues == null) {
            Log.i(TAG, "construct reminder to contentvalues, got null");
            return false;
        }
        Uri result = null;
        try {
            result = context.getContentResolver().insert(CONTENT_URI, contentValues);
            if (result != null) {
                // The last path segment of the insert URI is taken as the assigned uuid; an empty
                // one leaves the old uuid in place.
                String uuid = result.getLastPathSegment();
                if (!TextUtils.isEmpty(uuid)) {
                    reminder.uuid = uuid;
                }
                if (reminder.type == 2) {
                    reminder.startTime = System.currentTimeMillis();
                }
                AddressInfo address = new AddressInfo();
                address.lat = reminder.latitude;
                address.lon = reminder.longitude;
                address.formatAddress = reminder.formattedAddress;
                HistoryAddressProvider.addAddress(context, address);
                // Unlike update and delete, insert notifies only the observed URI and not the
                // widget.
                context.getContentResolver().notifyChange(OBSERVED_GEOALARM_URI, null);
            } else {
                Log.w(TAG, "insert reminder fail.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Insert reminder got the uri: " + (result == null ? "null." : result.toString())
                + " reminder.uuid" + reminder.uuid);
        // Success depends only on the insert URI; a later exception is printed but still returns
        // true if the row was created.
        return result != null;
    }

    /**
     * Notify data set changes, this will notify widget of notes, and let
     * contract's observer know about that.
     * @param context The application context
     */
    public static void notifyDataSetChange(Context context) {
        if (context != null) {
            context.getContentResolver().notifyChange(OBSERVED_GEOALARM_URI, null);
            NotesWidgetProvider.notifyDatasetChanged(context);
        }
    }

    /**
     * get home address which has been set.
     * @param context The application context
     * @param result The array to store the result, 0 correspond to lat, 1
     *            correspond to lng
     * @return The get operation has done.
     */
    public static boolean getHomeAddress(Context context, double[] result) {
        // The result must have exactly two slots: index 0 gets the latitude and index 1 the
        // longitude.
        if ((context == null) || (result == null) || (result.length != 2)) {
            Log.i(TAG, "Get home address while context is null or result is illegal");
            return false;
        }
        return getAddressNocheck(context, result, ADDRESS_URI_HOME);
    }

    /**
     * get office address which has been set.
     * @param context The application context
     * @param result The array to store the result, 0 correspond to lat, 1
     *            correspond to lng
     * @return The get operation has done.
     */
    public static boolean getOfficeAddress(Context context, double[] result) {
        if ((context == null) || (result == null) || (result.length != 2)) {
            Log.i(TAG, "Get office address while context is null or result is illegal");
            return false;
        }
        return getAddressNocheck(context, result, ADDRESS_URI_OFFICE);
    }

    /**
     * Get address from uri
     * @param context The application context
     * @param result The array to store the result, 0 correspond to lat, 1
     *            correspond to lng
     * @param cUri The uri of home or office address.
     * @return The query operation has done.
     */
    private static boolean getAddressNocheck(Context context, double[] result, Uri cUri) {
        boolean success = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(cUri,
                    READ_HOME_OFFICE_ADDRESS_PROJECTION, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                Double lat = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_LATITUDE));
                Double lng = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_LONGITUDE));
                // A point within 1e-5 degrees of 0,0 on both axes counts as not set, so the result
                // array is left untouched and false is returned.
                if ((Math.abs(lat.doubleValue()) > 1.0e-5) || (Math.abs(lng.doubleValue()) > 1.0e-5)) {
                    success = true;
                    result[0] = lat;
                    result[1] = lng;
                }
            }
        } catch (Exception error) {
            Log.i(TAG, "query reminder by uuid throws exception " + error.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception error) {
                    Log.i(TAG, "cursor close error ; " + error);
                }
            }
        }
        Log.i(TAG, "getAddress with the reuslt :" + success + " uri:" + cUri);
        return success;
    }

    /**
     * Construct the reminder from cursor, please notice to close the cursor
     * after the reminder constructed.
     * @param cursorReminders The cursor about the reminder which need to do
     *            construction, please notice close the cursor.
     * @return the constructed reminder
     */
    public static Reminder constructReminder(Cursor cursorReminders) {
        Reminder reminder = null;
        if (cursorReminders != null) {
            reminder = new Reminder();
            // Reads by fixed index, so the cursor must use READ_GEOALARM_PROJECTION and already
            // sit on a row.
            reminder.latitude = cursorReminders.getDouble(COLUMN_INDEX_LATITUDE);
            reminder.longitude = cursorReminders.getDouble(COLUMN_INDEX_LONGITUDE);
            reminder.startTime = cursorReminders.getLong(COLUMN_INDEX_ALARM_STARTTIME);
            reminder.validateDate = cursorReminders.getLong(COLUMN_INDEX_VALIDDATE);
            reminder.type = cursorReminders.getInt(COLUMN_INDEX_GEOALARM_TYPE);
            reminder.routeType = cursorReminders.getInt(COLUMN_INDEX_ROUTETYPE);
            reminder.radius = cursorReminders.getFloat(COLUMN_INDEX_RADIUS);
            String address = cursorReminders.getString(COLUMN_INDEX_DESCRIPTION);
            // The description column holds the address in encrypted form; it is decrypted here and
            // encrypted in constructFromReminder.
            String destAddress = EncryptUtil.decryptAES(address);
            reminder.formattedAddress = destAddress;
            reminder.action = cursorReminders.getString(COLUMN_INDEX_ACTION);
            reminder.uuid = cursorReminders.getString(COLUMN_INDEX_GEOALARM_UUID);
        }
        return reminder;
    }

    /**
     * construct the contentvalues by reminder
     * @param reminder The reminder to be constructed
     * @return The constructed contentvalues.
     */
    private static ContentValues constructFromReminder(Reminder reminder) {
        ContentValues contentValues = null;
        if (reminder != null) {
            Log.i(TAG, "construct contentvalues for reminder: " + reminder);
            contentValues = new ContentValues();
            String uuid = reminder.uuid;
            // The uuid is written only when one exists, so a new reminder gets its id from the
            // provider.
            if (!TextUtils.isEmpty(uuid)) {                
                contentValues.put(GeoAlarmContract.COLUMN_NAME_GEOALARM_UUID, reminder.uuid);
            }            
            contentValues.put(GeoAlarmContract.COLUMN_NAME_GEOALARM_TYPE, reminder.type);
            // Position, radius and valid date are sent only when the position is not 0,0, so an
            // update without a position keeps the stored ones.
            if ((reminder.latitude != 0) || (reminder.longitude != 0)) {
                contentValues.put(GeoAlarmContract.COLUMN_NAME_LATITUDE, reminder.latitude);
                contentValues.put(GeoAlarmContract.COLUMN_NAME_LONGITUDE, reminder.longitude);
                contentValues.put(GeoAlarmContract.COLUMN_NAME_RADIUS, reminder.radius);
                contentValues.put(GeoAlarmContract.COLUMN_NAME_VALIDDATE, reminder.validateDate);
            }
            // A start time of 0 means unset and is left out, keeping any stored value.
            if (reminder.startTime != 0) {
                contentValues.put(GeoAlarmContract.COLUMN_NAME_ALARM_STARTTIME, reminder.startTime);
            }
            // -1 is the marker for no route type chosen.
            if (reminder.routeType != -1) {
                contentValues.put(GeoAlarmContract.COLUMN_NAME_ROUTETYPE, reminder.routeType);
            } else {
                // Default route type when none was chosen.
                contentValues.put(GeoAlarmContract.COLUMN_NAME_ROUTETYPE, 2);
            }
            // An empty address is left out and not stored as an encrypted empty string.
            if (!TextUtils.isEmpty(reminder.formattedAddress)) {
                String address = EncryptUtil.encryptAES(reminder.formattedAddress);
                contentValues.put(GeoAlarmContract.COLUMN_NAME_DESCRIPTION, address);
            }
            contentValues.put(GeoAlarmContract.COLUMN_NAME_ACTION, reminder.action);
        }
        return contentValues;
    }

    /**
     * The object encapsulate the result of the place address geo coded.
     */
    public static class AddressInfo implements Parcelable {
        public int imageResource = R.drawable.ic_public_gps_reminder;
        public double lat;
        public double lon;
        public String formatAddress;
        public String city;

        public AddressInfo() {
        }

        /**
         * used to build the address by parcel data.
         * @param in The parcel of data construct the address.
         */
        public AddressInfo(Parcel in) {
            if (in != null) {
                // Fields are read in the same order writeToParcel writes them; both must change
                // together.
                imageResource = in.readInt();
                lat = in.readDouble();
                lon = in.readDouble();
                formatAddress = in.readString();
                city = in.readString();
            }
        }

        public void copyForm(AddressInfo address) {
            if (address != null) {
                this.imageResource = address.imageResource;
                this.lat = address.lat;
                this.lon = address.lon;
                this.formatAddress = address.formatAddress;
                this.city = address.city;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flag) {
            if (dest != null) {
                dest.writeInt(imageResource);
                dest.writeDouble(lat);
                dest.writeDouble(lon);
                // Null strings are written as "", so an unparcelled address has "" where the
                // original had null.
                dest.writeString(TextUtils.isEmpty(formatAddress) ? "" : formatAddress);
                dest.writeString(TextUtils.isEmpty(city) ? "" : city);
            }
        }

        /**
         * is the address empty
         */
        public boolean isEmptyAddress() {
            // Exactly 0,0 counts as empty; unlike getAddressNocheck, no tolerance is applied here.
            return Double.compare(lat, 0) == 0 && Double.compare(lon, 0) == 0;
        }

        public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {

            @Override
            public AddressInfo createFromParcel(Parcel source) {
                return new AddressInfo(source);
            }

            @Override
            public AddressInfo[] newArray(int size) {
                return new AddressInfo[size];
            }
        };

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
