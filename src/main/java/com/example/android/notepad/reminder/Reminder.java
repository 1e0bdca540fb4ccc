/*
 * Holds one note reminder, whose type code selects time, location, smart or other behaviour, and
 * carries it between components as a Parcelable. Fields are public and set directly; the Parcel
 * constructor and writeToParcel must handle the same fields in the same order. Expiry status is
 * kept in a shared preferences file keyed by uuid: expired and disExpired write it, and isExpired
 * reads it together with the reminder's times. The triggered flag lives only in the object, and
 * getReminderInfo and formatTimeInfo turn the fields into display text.
 */
package com.example.android.notepad.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.PreferenceUtil;

public final class Reminder implements Parcelable {

    private static final String TAG = "Reminder";

    public static final String TIME_REMINDER_STATUS_FATE_KEY = "time_reminder_expierd";

    /**
     * Status values are stored per uuid; isExpired treats any stored value other than
     * REMINDER_STATUS_NEW as expired, and a missing entry reads as new.
     */
    private static final int REMINDER_STATUS_EXPIRED = 2;

    private static final int REMINDER_STATUS_NEW = 0;

    public static final int CALL_BACK_CODE = 1204;

    // 0 add/update request.
    public static final int REMINDER_ADD_UPDATE_REQUEST = 0;

    // delete request.
    public static final int REMINDER_DELETE_REQUEST = 1;

    /**
     * default radius
     */
    public static final float DEFAULT_CHECKED_RADIUS = 500.0F;

    public static final int MAX_TIME_REMINDER_STATUS_CHANGE_VALUE = Integer.MAX_VALUE;

    public static final int REMINDER_TYPE_TIME = 1;

    public static final int REMINDER_TYPE_LOCATION = 2;

    public static final int REMINDER_TYPE_SMART = 3;

    public static final int REMINDER_TYPE_HOME_OFFICE = 4;

    public static final int REMINDER_TYPE_TIRED_REMINDER = 5;

    public final static int REMINDER_ROUTE_TYPE_BUS = 1;

    public final static int REMINDER_ROUTE_TYPE_DRIVE = 2;

    public final static int REMINDER_ROUTE_TYPE_WALK = 3;

    public static final String DATE_DATA = "date_data";

    public static final String YEAR = "year";

    public static final String MONTH = "month";

    public static final String DAY = "day";

    public static final String HOURS = "hours";

    public static final String MINUTE = "minutes";

    /**
     * Key into the expiry preferences; the methods that write expiry or triggered state do nothing
     * when it is null or empty.
     */
    public String uuid;

    /**
     * time stamp for time model.
     */
    public long startTime;

    /**
     * Time difference.
     */
    public long validateDate;

    public double latitude;

    public double longitude;

    /**
     * Reminder type, with time or spot.
     */
    public int type;

    /**
     * The addressInfo for location.
     */
    public String formattedAddress = "";

    /**
     * The accurate radius for spot.
     */
    public float radius;

    /**
     * Route type, bus, drive, walk.
     */
    public int routeType = -1;

    /**
     * The cost time of route scheme.
     */
    public String costTimeString = "";

    /**
     * time remider action.
     */
    public String action = "com.huawei.action.GEO_ALARM_TRIGGERED";

    /**
     * is update,when add/update remider.
     */
    public boolean isUpdated = false;

    /**
     * Kept only in memory: it is not parcelled, copied or cleared by reset, so a reminder rebuilt
     * from a Parcel or a copy starts untriggered.
     */
    private boolean triggered = false;

    /**
     * Lets the platform rebuild instances from a Parcel by calling the Parcel constructor.
     */
    public static final Creator<Reminder> CREATOR = new Reminder.Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    /**
     * Other fields keep their declared defaults, such as routeType -1 and the default action
     * string.
     */
    public Reminder() {
        formattedAddress = "";
        costTimeString = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding a field means
     * changing both. A null parcel leaves the field defaults.
     */
    public Reminder(Parcel in) {
        if (in == null) {
            return;
        }
        uuid = in.readString();
        type = in.readInt();
        startTime = in.readLong();
        validateDate = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();

        routeType = in.readInt();
        action = in.readString();

        formattedAddress = in.readString();
        costTimeString = in.readString();
        // The boolean travels as an int, and any nonzero value means true.
        isUpdated = (in.readInt() != 0);
    }

    /**
     * Copies references for the strings; action, costTimeString and triggered are not copied and
     * keep their defaults.
     */
    public Reminder(Reminder rmd) {
        if (rmd == null) {
            return;
        }
        uuid = rmd.uuid;
        type = rmd.type;
        startTime = rmd.startTime;
        validateDate = rmd.validateDate;
        latitude = rmd.latitude;
        longitude = rmd.longitude;
        radius = rmd.radius;

        routeType = rmd.routeType;
        formattedAddress = rmd.formattedAddress;
        isUpdated = rmd.isUpdated;
    }

    /**
     * check time Reminder whether expired.
     */
    public static boolean isExpired(Context context, Reminder rmd) {
        // Without a uuid there is no preference key, so the reminder counts as not expired.
        if (rmd == null || context == null || TextUtils.isEmpty(rmd.uuid)) {
            return false;
        }
        boolean expired = false;
        SharedPreferences sp = PreferenceUtil.getReminderExpiredStatusPreference(context);
        switch (rmd.type) {
            case REMINDER_TYPE_TIME:
            case REMINDER_TYPE_SMART:
                // Once the start time has passed, the reminder is expired whatever the stored
                // status says. Before that, the stored status decides, so expired can mark a
                // future reminder expired.
                if (rmd.startTime < System.currentTimeMillis()) {
                    expired = true;
                } else {
                    int b = sp.getInt(rmd.uuid, REMINDER_STATUS_NEW);
                    expired = (b != REMINDER_STATUS_NEW);
                }
                break;
            case REMINDER_TYPE_LOCATION:
                // Location reminders expire at startTime plus validateDate. For example, a
                // startTime of 1000 ms and a validateDate of 500 ms give expiry once the clock
                // passes 1500 ms.
                if (rmd.startTime + rmd.validateDate < System.currentTimeMillis()) {
                    expired = true;
                } else {
                    int b = sp.getInt(rmd.uuid, REMINDER_STATUS_NEW);
                    expired = (b != REMINDER_STATUS_NEW);
                }
                break;

            // Home-office, tired-reminder and unknown types are never reported expired here.
            default:
                break;
        }
        // A reminder flagged isUpdated is reported as not expired even when its time has passed.
        return expired && !rmd.isUpdated;
    }

    /**
     * Stores the expired status with a synchronous commit before calling
     * GeoAlarmContract.notifyDataSetChange, so anything reacting to the notice reads the new
     * status. A null preferences object skips both steps.
     */
    public static void expired(Context context, Reminder rmd) {
        if (rmd == null || TextUtils.isEmpty(rmd.uuid) || context == null) {
            return;
        }
        SharedPreferences sp = PreferenceUtil.getReminderExpiredStatusPreference(context);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(rmd.uuid, REMINDER_STATUS_EXPIRED);
        editor.commit();
        GeoAlarmContract.notifyDataSetChange(context);
        Log.i(TAG, "expired remindner:" + rmd.uuid);
    }

    /**
     * Resets the stored status to new. Unlike expired, it sends no data-set change notice.
     */
    public static void disExpired(Context context, Reminder rmd) {
        if (rmd == null || TextUtils.isEmpty(rmd.uuid) || context == null) {
            return;
        }
        SharedPreferences sp = PreferenceUtil.getReminderExpiredStatusPreference(context);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(rmd.uuid, REMINDER_STATUS_NEW);
        editor.commit();
        Log.i(TAG, "disExpired remindner:" + rmd.uuid);

    }

    /**
     * Only sets the in-memory flag; the context is checked for null but not used.
     */
    public static void triggered(Context context, Reminder rmd) {
        if (rmd == null || TextUtils.isEmpty(rmd.uuid) || context == null) {
            return;
        }
        rmd.triggered = true;
        Log.i(TAG, "reminder triggered");
    }

    public static void disTriggered(Context context, Reminder rmd) {
        if (rmd == null || TextUtils.isEmpty(rmd.uuid) || context == null) {
            return;
        }
        rmd.triggered = false;
        Log.i(TAG, "reminder dis-triggered");
    }

    /**
     * Unlike the setters, this does not require a uuid.
     */
    public static boolean isTriggered(Context context, Reminder rmd) {
        if (rmd == null || context == null) {
            return false;
        }
        return rmd.triggered;
    }

    /**
     * Clears the data fields to their empty values; action and triggered keep their current
     * values.
     */
    public void reset() {
        uuid = "";
        type = 0;
        startTime = 0;
        validateDate = 0;
        latitude = 0;
        longitude = 0;
        radius = 0;
        routeType = -1;
        formattedAddress = "";
        costTimeString = "";
        isUpdated = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must stay identical to the Parcel constructor, with isUpdated written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }

        dest.writeString(uuid);
        dest.writeInt(type);
        dest.writeLong(startTime);
        dest.writeLong(validateDate);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);

        dest.writeInt(routeType);
        dest.writeString(action);

        dest.writeString(formattedAddress);
        dest.writeString(costTimeString);
        dest.writeInt(isUpdated ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(uuid)) {
            sb.append(" uuid: ").append(uuid);
        }
        sb.append(" type: ").append(type);

        // Location details are printed only when both coordinates are nonzero, so a point with one
        // zero coordinate omits them.
        if (latitude != 0 && longitude != 0) {
            sb.append("none zero lat and lon");
            sb.append(" radius: ").append(radius);
            sb.append(" validateDate: ").append(validateDate);
        }

        if (startTime != 0) {
            sb.append(" startTime: ").append(startTime);
        }

        if (routeType != -1) {
            sb.append(" routeType: ").append(routeType);
        }

        sb.append(" action: ").append(action);
        sb.append(" isUpdated: ").append(isUpdated);

        return sb.toString();
    }

    /**
     * Returns null for home-office, tired-reminder and unknown types. A smart reminder joins the
     * formatted time and the address on two lines separated by CRLF.
     */
    public String getReminderInfo(Context context) {
        String reminderInfo = null;
        switch (type) {
            case REMINDER_TYPE_TIME:
                reminderInfo = formatTimeInfo(context);
                break;

            case REMINDER_TYPE_LOCATION:
                reminderInfo = formattedAddress;
                break;

            case REMINDER_TYPE_SMART:
                reminderInfo = formatTimeInfo(context) + "\r\n" + formattedAddress;
                break;

            default:
                break;
        }
        return reminderInfo;
    }

    public String formatTimeInfo(Context context) {
        // Shows the date, year and time of startTime, adding 24-hour formatting when the device
        // setting asks for it.
        int flags = android.text.format.DateUtils.FORMAT_SHOW_DATE
            | android.text.format.DateUtils.FORMAT_SHOW_YEAR
            | android.text.format.DateUtils.FORMAT_SHOW_TIME;

        if (DateFormat.is24HourFormat(context)) {
            flags |= android.text.format.DateUtils.FORMAT_24HOUR;
        }
        return NotePadDateUtils.formatDateTime(context, startTime, flags);
    }
}
