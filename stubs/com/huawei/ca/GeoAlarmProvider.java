/*
 * Stand-in for the device's reminder service behind content://com.huawei.ca (another app, not part of the project):
 * it stores the alarminfo rows and the home (place/1) and office (place/2) places, and fires each alarm as the
 * broadcast com.huawei.action.GEO_ALARM_TRIGGERED (extras alarmid, costtime in seconds): a time alarm (type 1) at its
 * start time through AlarmManager, a place alarm (type 2) when a location fix comes within its radius while it is
 * valid, a "leave in time" alarm (type 3) at its start time with the travel time from the last fix to its target.
 */
package com.huawei.ca;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.example.android.notepad.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GeoAlarmProvider extends ContentProvider {
    private static final String TAG = "GeoAlarmProvider";
    public static final String ACTION_TRIGGERED = "com.huawei.action.GEO_ALARM_TRIGGERED";
    private static final String TABLE_ALARMS = "alarminfo";
    private static final String TABLE_PLACES = "place";
    /** Set once an alarm has fired; a new start time or place arms it again. */
    private static final String COLUMN_FIRED = "fired";
    private static final int TYPE_TIME = 1;
    private static final int TYPE_PLACE = 2;
    private static final int TYPE_SMART = 3;
    private static final int ROUTE_BUS = 1;
    private static final int ROUTE_WALK = 3;
    private static final double WALK_SPEED = 1.2; // m/s
    private static final double BUS_SPEED = 6.0; // m/s
    private static final double DRIVE_SPEED = 11.0; // m/s

    private SQLiteOpenHelper mHelper;
    private Handler mHandler;
    private final Map<String, AlarmManager.OnAlarmListener> mScheduled =
            new HashMap<String, AlarmManager.OnAlarmListener>();
    private Location mLastFix;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLastFix = location;
            checkPlaces(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public boolean onCreate() {
        mHandler = new Handler(Looper.getMainLooper());
        mHelper = new SQLiteOpenHelper(getContext(), "geo_alarms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_ALARMS + " (alarmid TEXT PRIMARY KEY, starttime INTEGER DEFAULT 0,"
                        + " type INTEGER DEFAULT 0, validdate INTEGER DEFAULT 0, lat REAL DEFAULT 0, lng REAL DEFAULT 0,"
                        + " radius REAL DEFAULT 0, routetype INTEGER DEFAULT 2, action TEXT, description TEXT,"
                        + " " + COLUMN_FIRED + " INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE " + TABLE_PLACES + " (_id INTEGER PRIMARY KEY, lat REAL, lng REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mLocationListener,
                    Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "no location fixes: " + e.getMessage());
        }
        Cursor c = mHelper.getReadableDatabase().query(TABLE_ALARMS, new String[] {"alarmid"}, null, null, null, null,
                null);
        try {
            while (c.moveToNext()) {
                schedule(c.getString(0));
            }
        } finally {
            c.close();
        }
        return true;
    }

    /** alarminfo/&lt;uuid&gt; gives the uuid, place/&lt;n&gt; the place number, else null. */
    private static String idOf(Uri uri) {
        return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
    }

    private static String tableOf(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (TABLE_ALARMS.equals(first) || TABLE_PLACES.equals(first)) {
            return first;
        }
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    private static String keyOf(String table) {
        return TABLE_ALARMS.equals(table) ? "alarmid" : "_id";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableOf(uri);
        String id = idOf(uri);
        if (id != null) {
            selection = keyOf(table) + " = ?";
            selectionArgs = new String[] {id};
        }
        Cursor c = mHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null,
                sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        ContentValues row = new ContentValues(values);
        if (TABLE_PLACES.equals(table)) {
            row.put("_id", Long.parseLong(idOf(uri)));
            mHelper.getWritableDatabase().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        String uuid = UUID.randomUUID().toString();
        row.put("alarmid", uuid);
        row.put(COLUMN_FIRED, 0);
        if (mHelper.getWritableDatabase().insert(table, null, row) < 0) {
            return null;
        }
        schedule(uuid);
        Uri result = Uri.withAppendedPath(uri, uuid);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        String id = idOf(uri);
        if (id == null) {
            return 0;
        }
        ContentValues row = new ContentValues(values);
        if (TABLE_PLACES.equals(table)) {
            return insert(uri, row) != null ? 1 : 0;
        }
        row.remove("alarmid");
        row.put(COLUMN_FIRED, 0);
        int count = mHelper.getWritableDatabase().update(table, row, "alarmid = ?", new String[] {id});
        if (count > 0) {
            schedule(id);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        String id = idOf(uri);
        if (id == null) {
            return 0;
        }
        int count = mHelper.getWritableDatabase().delete(table, keyOf(table) + " = ?", new String[] {id});
        if (TABLE_ALARMS.equals(table)) {
            cancel(id);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return (idOf(uri) != null ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + tableOf(uri);
    }

    /** (Re)arms the alarm clock for a time or "leave in time" alarm that has not fired yet. */
    private void schedule(final String uuid) {
        cancel(uuid);
        Cursor c = mHelper.getReadableDatabase().query(TABLE_ALARMS, new String[] {"type", "starttime"},
                "alarmid = ? AND " + COLUMN_FIRED + " = 0", new String[] {uuid}, null, null, null);
        try {
            if (!c.moveToFirst() || (c.getInt(0) != TYPE_TIME && c.getInt(0) != TYPE_SMART)) {
                return;
            }
            AlarmManager.OnAlarmListener listener = new AlarmManager.OnAlarmListener() {
                @Override
                public void onAlarm() {
                    mScheduled.remove(uuid);
                    fireTimed(uuid);
                }
            };
            mScheduled.put(uuid, listener);
            // Armed on the elapsed clock: the start time's distance from now.
            long at = SystemClock.elapsedRealtime() + Math.max(0, c.getLong(1) - System.currentTimeMillis());
            alarmManager().setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, TAG + ":" + uuid, listener, mHandler);
        } finally {
            c.close();
        }
    }

    private void cancel(String uuid) {
        AlarmManager.OnAlarmListener listener = mScheduled.remove(uuid);
        if (listener != null) {
            alarmManager().cancel(listener);
        }
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    private void fireTimed(String uuid) {
        Cursor c = mHelper.getReadableDatabase().query(TABLE_ALARMS, new String[] {"type", "lat", "lng", "routetype"},
                "alarmid = ? AND " + COLUMN_FIRED + " = 0", new String[] {uuid}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return;
            }
            long costSeconds = 0;
            if (c.getInt(0) == TYPE_SMART && mLastFix != null) {
                costSeconds = travelSeconds(mLastFix, c.getDouble(1), c.getDouble(2), c.getInt(3));
            }
            fire(uuid, costSeconds);
        } finally {
            c.close();
        }
    }

    /** The straight distance from the fix to the target at the speed of the route type (1 bus, 2 drive, 3 walk). */
    static long travelSeconds(Location from, double lat, double lng, int routeType) {
        float[] distance = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), lat, lng, distance);
        double speed = routeType == ROUTE_WALK ? WALK_SPEED : routeType == ROUTE_BUS ? BUS_SPEED : DRIVE_SPEED;
        return Math.round(distance[0] / speed);
    }

    /** Fires every armed place alarm, valid now, whose circle holds the fix. */
    private void checkPlaces(Location fix) {
        long now = System.currentTimeMillis();
        Cursor c = mHelper.getReadableDatabase().query(TABLE_ALARMS,
                new String[] {"alarmid", "lat", "lng", "radius", "starttime", "validdate"},
                "type = ? AND " + COLUMN_FIRED + " = 0", new String[] {String.valueOf(TYPE_PLACE)}, null, null, null);
        try {
            while (c.moveToNext()) {
                long start = c.getLong(4);
                long valid = c.getLong(5);
                if (now < start || (valid > 0 && now > start + valid)) {
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), c.getDouble(1), c.getDouble(2),
                        distance);
                if (distance[0] <= c.getFloat(3)) {
                    fire(c.getString(0), 0);
                }
            }
        } finally {
            c.close();
        }
    }

    private void fire(String uuid, long costSeconds) {
        ContentValues fired = new ContentValues();
        fired.put(COLUMN_FIRED, 1);
        mHelper.getWritableDatabase().update(TABLE_ALARMS, fired, "alarmid = ?", new String[] {uuid});
        Log.i(TAG, "alarm " + uuid + " fired, cost " + costSeconds + " s");
        Intent intent = new Intent(ACTION_TRIGGERED);
        intent.putExtra("alarmid", uuid);
        intent.putExtra("costtime", costSeconds);
        getContext().sendBroadcast(intent);
    }
}
