/*
 * Static helpers for note reminders: intent action names and extra keys, network and
 * location-setting checks, and formatting and defaulting of reminder times. notifyRemind posts a
 * notification whose tap opens the note editor and whose action button broadcasts a delete
 * request; both PendingIntents use the note id as request code. The static foldID is shared state:
 * notifyRemind writes it, then the click intent it builds reads it. Other helpers keep a
 * user-agreement flag in SharedPreferences, launch an external navigation app, decide whether geo
 * reminders are enabled, take a short wake lock, and copy date fields between a Bundle and
 * AdjustTimeUtils.
 */
package com.example.android.notepad.reminder;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.util.Log;

public class RemindUtils {
    
    private final static String TAG = "RemindUtils";
    // notepad提醒的启动Activity
    // 时间提醒
    public final static String ACTION_TIME_SETUP = "android.notePad.intent.action.TimeSetupActivity";
    // 地点提醒
    public final static String ACTION_LOCATION_SETUP = "android.notePad.intent.action.LocationSetupActivity";
    // 提醒设置
    public final static String ACTION_REMINDER_SETUP = "android.notePad.intent.action.ReminderSetupActivity";
    // 提醒信息显示
    public final static String ACTION_NOTIFICATIN_DISPLAY = "android.notePad.intent.action.ReminderActivity";
    // 提醒信息删除
    public final static String ACTIN_NOTIFICATION_DELETE = "android.notePad.intent.action.DeteDialog";
    public final static int TIME_REMIND = 1;
    public final static int PLACE_REMIND = 2;
    public final static int INTELLIGENT_OUT = 3;
    public final static int NOTE_REMIND = 5;
    public final static String REMIND_CONTENT = "content";
    public final static String NOTES_TITLE = "title";
    public final static String INTELLIGENT = "intelligent";
    public final static int USER_AGREEMENT = 12;
    public final static int TURN_ON_REMIND = 13;

    public final static int REMINDER_VAULE_ADD = 0;
    public final static int REMINDER_VAULE_UPDATE = 1;

    public final static String REMINDER_KEY_REQUEST_TYPE = "request_type";
    public final static String REMINDER_KEY_LAT = "lat";
    public final static String REMINDER_KEY_LON = "lon";

    public final static String REMINDER_KEY_END_WORKTIME = "end_work_time";

    public final static String REMINDER_KEY_ROUTE_TYPE = "route_type";
    public final static String REMINDER_KEY_ROUTE_MODE = "route_mode";
    
    public static final String SYNC_DELETE_DIALOG_ID = "delete_dialog_id";
    /**
     * Fold id of the last note notified. When notifyRemind gets a null note, it keeps the previous
     * value.
     */
    private static long foldID = 0;
    /**
     * Asks for a typeface by family name and returns null if creation throws a RuntimeException.
     */
    public static Typeface setDefaultTypefaceType(){
        Typeface font = null;
        try {
            font = Typeface.create("chnfzxh", Typeface.NORMAL);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return font;
    }

    // 检查网络的连接状态，返回布尔值
    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    // 检查GPS的开启
    public static boolean isOrientateServiceOn(Context context) {
        boolean isOrientateServiceOn = false;
        // A missing LOCATION_MODE setting counts as off. Any mode other than off returns true.
        int isOn = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        if (isOn != Settings.Secure.LOCATION_MODE_OFF) {
            isOrientateServiceOn = true;
        } else {
            isOrientateServiceOn = false;
        }
        return isOrientateServiceOn;
    }

    public static String formatTime(Context context, long time) {
        String mHour = "";
        String mMinute = "";
        long mHourTime = 0;
        long mMinuteTime = 0;
        String time_text = "";
        // Whole days are dropped first, then hours and minutes are taken. For example, 5,400,000
        // ms gives 1 hour and 30 minutes, and 90,000,000 ms (25 h) gives 1 hour and 0 minutes.
        mHourTime = (time % (24L * 60L * 60L * 1000L)) / (60L * 60L * 1000L);
        mMinuteTime = (time % (60L * 60L * 1000L)) / (60L * 1000L);

        // Each count also picks the plural form, so 1 and 2 can use different wording.
        mHour = context.getResources().getQuantityString(R.plurals.hour_view, (int) mHourTime,
                (int) mHourTime);// 取出复数形式的String,(int)mHourTime决定用哪种形态的字符串
        mMinute = context.getResources().getQuantityString(R.plurals.minute_view, (int) mMinuteTime,
                (int) mMinuteTime);

        time_text = String.format(context.getResources().getString(R.string.formate_time), mHour,
                mMinute);
        return time_text;
    }

    /**
     * 显示提醒信息
     */
    public static void notifyRemind(Context context, String title, String content, Noteable notedata,
            int type) throws ActivityNotFoundException {
        Resources r = context.getResources();
        long contentId = 0L;
        // With no note, the notification id and delete-broadcast id are 0 and foldID is not
        // changed.
        if (notedata != null) {
            contentId = notedata.getId();
            foldID = notedata.getFoldId();
        }
        // foldID must be set before this call, because the click intent copies it as an extra.
        PendingIntent contentIntent = createClickEventIntent(context, notedata, content, type);
        PendingIntent deleteIntent = deleteEventIntent(context, contentId);
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(17);
        if (deleteIntent != null) {
            mBuilder.addAction(R.drawable.ic_notepad_notification_gray, r.getString(R.string.close_remind),
                    deleteIntent);
        }
        mBuilder.setSmallIcon(R.drawable.ic_notepad_notification);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later, the notification needs a channel. The channel id is TAG;
        // creating a channel that already exists with the same values does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(TAG,
                    r.getString(R.string.note_reminder), NotificationManager.IMPORTANCE_HIGH));
            mBuilder.setChannelId(TAG);
        }
        // The note id, cast to int, is the notification id, so a new reminder for the same note
        // replaces the old one.
        mNotificationManager.notify((int) contentId, mBuilder.build());
    }

    private static PendingIntent createClickEventIntent(Context context, Noteable notedata,
            String content, int type) {
        Intent intent = new Intent("android.huawei.intent.action.note.edit");
        // The editor receives the note as a parcel inside a nested Bundle, plus the reminder type,
        // the content text and the fold id.
        intent.putExtra("mode", 2);
        Bundle extras = new Bundle();
        extras.putParcelable("notedata", notedata);
        intent.putExtra("bundle", extras);
        intent.putExtra("look_at_type", type);
        intent.putExtra("recommend_info", content);
        intent.putExtra("foldId", foldID);
        
        intent.setPackage(context.getPackageName());
        // The note id is the request code, so each note's notification keeps its own extras.
        return PendingIntent.getActivity(context, notedata != null ? (int) notedata.getId() : 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent deleteEventIntent(Context context, long id) {
        // Carries the note id so the receiver knows which reminder to close. The id is also the
        // request code, which keeps one PendingIntent per note.
        Intent intent = new Intent(ACTIN_NOTIFICATION_DELETE);
        intent.putExtra(SYNC_DELETE_DIALOG_ID, id);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 构建用户协议对话框
     */
    public static AlertDialog.Builder showAgreeMent(final Context context, final int type) {
        // Only USER_AGREEMENT fills in a title, text and checkbox; any other type returns an empty
        // builder for the caller to finish.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.agreement_notes, null);
        TextView contentOne = (TextView) layout.findViewById(R.id.note_one);
        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
        CompoundButton.OnCheckedChangeListener AgreeMentCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                // Each toggle of the checkbox saves its state right away, without waiting for the
                // dialog to close.
                saveAgreeMentNotes(context, isCheck);
            }
        };
        switch (type) {
            case USER_AGREEMENT:
                builder.setTitle(R.string.user_agreement);
                contentOne.setText(R.string.gps_contract);
                checkBox.setOnCheckedChangeListener(AgreeMentCheckedChangeListener);
                builder.setView(layout);
                break;
        }
        return builder;
    }

    /**
     * Reads the same file and key that saveAgreeMentNotes writes, and returns false until
     * something has been saved.
     */
    public static boolean isShowUserNotes(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("argeement", 0);
        // 作用是决定是否显示对话框，默认为false
        return preferences.getBoolean("flag", false);
    }

    public static void saveAgreeMentNotes(Context context, boolean remindNext) {
        SharedPreferences preferences = context.getSharedPreferences("argeement", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("flag", remindNext);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }

    /**
     * 以下一个整点或半点作为默认的提醒时间
     */
    public static long giveDefaultTime() {
        // 新建当前的系统时间
        Time time = new Time();
        time.set(System.currentTimeMillis());
        
        // Rounds up to the next half hour: 10:15 becomes 10:30, and 10:45 becomes 11:00. At 23:40,
        // hour 24 is normalized to 00:00 of the next day.
        if (time.minute >= 30) {
            time.hour++;
            time.minute = 0;
        } else {
            time.minute = 30;
        }
        time.normalize(true);
        return time.toMillis(false);
    }
    
    public static boolean isGaodeApkExits(Context context){
        PackageManager pm = context.getPackageManager();
        boolean bInstalled = false;
        try {  
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.autonavi.xmgd.navigator",
                    PackageManager.GET_ACTIVITIES);
            // True only if the package is installed and enabled. A NameNotFoundException leaves
            // false.
            if(applicationInfo!=null) {  
                bInstalled = applicationInfo.enabled;
            }else{  
                bInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();
        }  
        return bInstalled;
    }
    public static boolean beginNagivation(Context context,double lat,double lon){
        boolean excuteSucess = false;
        Intent intent = new Intent("com.autonavi.xmgd.action.NAVIGATOR");
        intent.setPackage("com.autonavi.xmgd.navigator");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URI puts longitude before latitude. The method returns false if no activity accepts
        // the intent.
        Uri uri = Uri.parse("GEONAVI:" + lon + "," + lat);
        Log.i(TAG,"begin navigation with data");
        intent.setData(uri);
        try {
            context.startActivity(intent);
            excuteSucess = true;
        } catch (ActivityNotFoundException ae) {
            ae.printStackTrace();
            excuteSucess = false;
        }
        return excuteSucess;
    }

    public static boolean isGeoReminderEnable(Context context) {
        if (context == null) {
            return false;
        }
        Resources res = context.getResources();
        boolean geoReminderEnable = false;
        // True when the build is mainland and hardware geofencing is supported, or whenever the
        // geo_reminder_force_enable resource is true.
        if (isMainlandBuildVersion()) {
            if (isGeoFenceLowBattery(context)) {
                geoReminderEnable = true;
            }
        }
        geoReminderEnable = geoReminderEnable
                || res.getBoolean(R.bool.geo_reminder_force_enable);
        return geoReminderEnable;
    }
    
    private static boolean isGeoFenceLowBattery(Context context) {
        return GeofenceInterfaceCompat.isHardWareGeofenceSupport(context);
    }

    public static boolean isMainlandBuildVersion() {
        /*
         * Get current Country.such as china....
         */
        String languageGot = SystemProperties.get("ro.product.locale.language", "");
        String regonGot = SystemProperties.get("ro.product.locale.region", "");
        Log.i(TAG, "got current country and region : " + languageGot + "_" + regonGot);
        // Needs language "zh" and region "CN", ignoring case. A missing property reads as "" and
        // gives false.
        if ("zh".equalsIgnoreCase(languageGot)) {
            if ("CN".equalsIgnoreCase(regonGot)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    private static PowerManager.WakeLock createPartialWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }
    
    public static void acquireWakeLock(Context context){
        if (context != null) {
            // Makes a new partial wake lock from the application context on each call. Because it
            // is not reference counted, one release ends it, and the 3000 ms timeout releases it
            // automatically.
            PowerManager.WakeLock wakeLock = createPartialWakeLock(context.getApplicationContext());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(3000);
        }
    }
    
    public static void setBackTimeFromCalendar(Intent data,AdjustTimeUtils atu){
        if(data == null || atu == null){
            Log.i(TAG,"data is null or atu is null");
            return;
        }
        // Reads the same five keys that putTimeToCalendar writes. A missing key reads as 0.
        Bundle bundle = data.getBundleExtra("date_data");
        //如果从弹出框传过来的bundle是空，则不进行设置
        if(null == bundle){
            return;
        }
        atu.setYear(bundle.getInt("year"));
        atu.setMonth(bundle.getInt("month"));
        atu.setMonthDay(bundle.getInt("day"));
        atu.setHour(bundle.getInt("hours"));
        atu.setMinute(bundle.getInt("minutes"));
    }
    
    public static void putTimeToCalendar(Bundle bundle,AdjustTimeUtils atu){
        if(bundle == null || atu == null){
            Log.i(TAG,"bundle is null or atu is null");
            return;
        }
        // Writes the keys that setBackTimeFromCalendar reads back, so the two methods round-trip a
        // date and time through a Bundle.
        bundle.putInt("year", atu.getYear());
        bundle.putInt("month", atu.getMonth());
        bundle.putInt("day", atu.getMonthDay());
        bundle.putInt("hours", atu.getHour());
        bundle.putInt("minutes", atu.getMinute());
    }
    
}
