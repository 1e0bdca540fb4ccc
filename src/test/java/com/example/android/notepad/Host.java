package com.example.android.notepad;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.location.LocationManager;
import android.location.Location;
import android.location.Geocoder;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.hicloud.sync.service.aidl.SyncLogicService;
import com.huawei.android.sync.SyncSwitchProvider;

import com.android.calendar.AdvancedDatePickerActivity;
import com.huawei.ca.GeoAlarmProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Collections;
import java.time.Duration;

/**
 * The host's part, shared by the start runner and the tests: what the device and the other apps would give
 * the app under Robolectric, and the launcher's start.
 */
public final class Host {
    private Host() {
    }

    /** Starts the app as the launcher does and runs what it posts. */
    public static ActivityController<NotePadActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.example.android.notepad", NotePadActivity.class.getName());
        ActivityController<NotePadActivity> controller = Robolectric.buildActivity(NotePadActivity.class, intent);
        // Storage and permissions go in before setup(). setup() runs create, start and resume, and
        // those steps read them.
        giveStorage();
        grantInstallPermissions();
        controller.setup();
        // Runs what create and resume posted, so the list is loaded when the caller gets the
        // controller.
        idle();
        return controller;
    }

    /** The device grants at install the app's own normal permission, which its providers and widget check. */
    public static void grantInstallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.notepad.provider.readPermission");
    }

    /** The device's storage figures (Robolectric reports none): 1 GB free on external storage. */
    public static void giveStorage() {
        // Robolectric's StatFs uses 4096-byte blocks, so 262144 blocks × 4096 = 1,073,741,824
        // bytes, or 1 GB. Total, free and available are all the same, so the volume reads as
        // empty.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    /**
     * Installs the account app and the cloud app: its sign-in page (EXTERNAL_LOGIN), its sync switch provider
     * and its sync logic service, which the app binds; returns that service.
     */
    public static SyncLogicService installCloud(boolean switchOn) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo account = new PackageInfo();
        account.packageName = "com.huawei.hwid";
        // PackageInfo.versionName is null unless set, so the installed package reports a version.
        account.versionName = "1.0";
        pm.installPackage(account);
        // The sign-in page belongs to the cloud app's package, not the account app's.
        ComponentName login = new ComponentName("com.huawei.hidisk", "com.huawei.hidisk.ExternalLoginActivity");
        pm.addActivityIfNotPresent(login);
        IntentFilter filter = new IntentFilter("com.huawei.hicloud.action.EXTERNAL_LOGIN");
        // startActivity with an implicit intent adds CATEGORY_DEFAULT, so a filter without it
        // would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(login, filter);
        setSyncSwitch(switchOn);
        SyncLogicService service = new SyncLogicService(app);
        // Only a bind intent with exactly this action and package reaches the returned service
        // object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.huawei.android.hicloud.sync.service.aidl.SyncLogicService")
                        .setPackage("com.huawei.hidisk"),
                new ComponentName("com.huawei.hidisk", SyncLogicService.class.getName()), service);
        return service;
    }

    /** The cloud app's notepad sync switch. */
    public static void setSyncSwitch(boolean on) {
        Robolectric.setupContentProvider(SyncSwitchProvider.class, "com.huawei.android.sync.syncProvider")
                .setSwitch("notepad", on);
    }

    /** The account app signs this user in on the device. */
    public static void signIn(String name) {
        // The account type matches the one signOut removes.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account(name, "com.huawei.hwid"));
    }

    /** The account app removes the user's account and tells the apps. */
    public static void signOut(String name) {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).removeAccountExplicitly(new Account(name, "com.huawei.hwid"));
        // The account is removed before the broadcast goes out, so receivers that read the
        // accounts no longer find it.
        app.sendBroadcast(new Intent("com.huawei.hwid.ACTION_REMOVE_ACCOUNT"));
        idle();
    }

    public static void idle() {
        // Runs everything already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs the calendar app's date and time picker, which the leave-in-time screen asks for its time. */
    public static void installCalendar() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName picker = new ComponentName("com.android.calendar", AdvancedDatePickerActivity.class.getName());
        pm.addActivityIfNotPresent(picker);
        IntentFilter filter = IntentFilter.create("android.intent.action.AdvancedDatePickerActivity",
                "date.picher.activity/time");
        // CATEGORY_DEFAULT is needed for an implicit startActivity to match. The MIME type is
        // matched exactly as written.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(picker, filter);
    }

    /** The device's reminder service (content://com.huawei.ca); its alarms fire as the device clock moves on. */
    public static GeoAlarmProvider installReminderService() {
        // Auto-scheduling posts alarms to the main looper, so they fire once passTime moves the
        // clock past them.
        ShadowAlarmManager.setAutoSchedule(true);
        return Robolectric.setupContentProvider(GeoAlarmProvider.class, "com.huawei.ca");
    }

    /** The device's location service is on and its GPS reports a fix at the point. */
    public static void locationFix(double lat, double lon) {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // Wall-clock and elapsed times both match the clocks now, so the fix reads as current.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(fix);
        // Delivers the listener callbacks that the fix posts to the main looper.
        idle();
    }

    /** The device clock moves on: alarms due by then fire, and what they post runs. */
    public static void passTime(long millis) {
        // Moves the main looper's clock on, running whatever falls due along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The device's geocoder, knowing the places added to it (register with @Config(shadows = ...)): a point is
     * named by the nearest place within 1 km; a name finds the places whose name holds its part before a comma.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        private static final List<Address> PLACES = new ArrayList<>();

        public static void addPlace(String name, String city, double lat, double lon) {
            Address a = new Address(Locale.getDefault());
            a.setFeatureName(name);
            a.setAddressLine(0, name + ", " + city);
            a.setLocality(city);
            a.setLatitude(lat);
            a.setLongitude(lon);
            PLACES.add(a);
        }

        @Resetter
        public static void reset() {
            PLACES.clear();
        }

        /**
         * Reports a geocoder as available, so the app uses it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener listener) {
            Address best = null;
            // Distances are in metres and the test is "<=", so a place exactly 1000 m away counts.
            // On equal distances the place added later wins.
            float bestDistance = 1000;
            float[] d = new float[1];
            for (Address a : PLACES) {
                Location.distanceBetween(lat, lon, a.getLatitude(), a.getLongitude(), d);
                if (d[0] <= bestDistance) {
                    best = a;
                    bestDistance = d[0];
                }
            }
            // No place within 1 km gives an empty list, not null.
            listener.onGeocode(best == null ? new ArrayList<Address>() : Collections.singletonList(best));
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            // Only the lowercased text before the first comma is matched, so "Cafe, Paris" looks
            // for "cafe". The comma split drops the city that addPlace appends to the address
            // line.
            String[] parts = name.toLowerCase(Locale.ROOT).split(",\\s*");
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES) {
                // At most max places are returned, in the order they were added. A max of zero
                // returns none.
                if (found.size() < max && a.getFeatureName().toLowerCase(Locale.ROOT).contains(parts[0])) {
                    found.add(a);
                }
            }
            listener.onGeocode(found);
        }
    }

    /** The texts of the shown text views, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view is skipped along with its whole subtree. Empty text views add nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
