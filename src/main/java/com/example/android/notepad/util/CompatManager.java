/*
 * Handles runtime permission checks and requests through one shared instance, calling the
 * context's checkSelfPermission, requestPermissions and startActivityForResult by reflection and
 * caching each Method after its first lookup. doRequestPermission and doCalendarRequestPermission
 * either ask directly or, when a still-missing permission has no rationale to show, open a
 * non-cancelable dialog leading to this app's details page in Settings. Grant results are handed
 * in through executePermissionCallback, which runs and removes the PermissionCallBack registered
 * for that permission. Cancelling a dialog is reported through the single SelfPermissionCallBack.
 */
package com.example.android.notepad.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.example.android.notepad.NoteEditor;
import com.example.android.notepad.R;
import com.example.android.notepad.reminder.RemindUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class CompatManager {
    /**
     * Request codes passed to requestPermissions and to the Settings launch; REQUEST_SHARE also
     * makes the internal dialog finish the NoteEditor.
     */
    public static final int REQUEST_CALL_PHONE = 101;
    public static final int REQUEST_REMIND = 102;
    public static final int REQUEST_CALENDAR = 103;
    public static final int REQUEST_SHARE = 104;

    private static final String TAG = "CompatManager";

    private static CompatManager sInstance;

    /**
     * Guards only creation in getInstance; the callback map, method caches and callback field are
     * used without it.
     */
    private static final Object lock = new Object();

    /**
     * Each Method is looked up from the class of the first context passed in and reused for every
     * later call.
     */
    private Method mCheckSelfPermission = null;
    private Method mRequestPermissions = null;
    private Method mStartActivityForResult = null;

    private HashMap<String, PermissionCallBack> mCallBackMap = new HashMap<String, PermissionCallBack>();

    private SelfPermissionCallBack mSelfPermissionCallBack;

    private CompatManager() {
    }

    public static CompatManager getInstance() {
        synchronized (lock) {
            if (sInstance == null) {
                sInstance = new CompatManager();
            }
            return sInstance;
        }
    }

    public void registerCallBack(String permission, PermissionCallBack callBack) {
        // The latest callback registered for a permission replaces one that a request ending
        // without a result left behind, until executePermissionCallback consumes it.
        mCallBackMap.put(permission, callBack);
    }

    /**
     * Returns the int from the context's checkSelfPermission, or -1 when the context is null, the
     * call returns null or a checked reflection exception occurs; -1 equals
     * PackageManager.PERMISSION_DENIED, so a failed check reads as denied, while runtime
     * exceptions are rethrown.
     */
    public final int checkSelfPermission(Context activity, String permission) {
        if (activity == null) {
            Log.d(TAG, "localCheckSelfPermission is not executed because context is NULL");
            return -1;
        }
        Integer res;
        try {
            if (mCheckSelfPermission == null) {
                Log.d(TAG, "checkSelfPermission is null");
                mCheckSelfPermission = activity.getClass().getMethod("checkSelfPermission",
                        String.class);
            }

            res = (Integer) mCheckSelfPermission.invoke(activity, permission);
            Log.d(TAG, "res = " + res);
            if (res == null) {
                return -1;
            } else {
                return res.intValue();
            }

        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Outside a mainland build, the first request for a requestCode goes straight to the system
     * and marks that code as shown, so the next call takes the checking path. Otherwise the
     * still-missing permissions are collected; if each has a rationale to show, the whole original
     * array is requested, else a dialog lists the missing ones. With nothing missing,
     * showPermission stays true and the full array is requested again.
     */
    public final void doRequestPermission(Context activity, String[] permissions,
            int requestCode) {
        if (activity == null) {
            Log.d(TAG, "localRequestPermissions is not executed because activity is NULL");
            return;
        }
        if (permissions == null || permissions.length == 0) {
            return;
        }
        if ((!RemindUtils.isMainlandBuildVersion())
                && (PreferenceUtil.isFirstShowPermission(activity, requestCode))) {
            PreferenceUtil.updateFirstShowPermission(activity, requestCode);
            requestPermissions(activity, permissions, requestCode);
            return;
        }
        ArrayList<String> permissionArray = new ArrayList<String>();
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                permissionArray.add(permission);
            }
        }

        boolean showPermission = true;

        // One permission without a rationale is enough: with A true and B false the dialog opens.
        for (String permission : permissionArray) {
            if (!activity.getPackageManager().shouldShowRequestPermissionRationale(permission)) {
                showPermission = false;
                break;
            }
        }

        if (showPermission) {
            requestPermissions(activity, permissions, requestCode);
        } else {
            showInternalPermissionDialog(activity, requestCode, permissionArray.toArray(
                    new String[permissionArray.size()]));
        }

    }

    /**
     * Same decision as doRequestPermission, except that the fallback dialog shows a fixed calendar
     * message instead of listing the missing permissions.
     */
    public final void doCalendarRequestPermission(Context activity, String[] permissions,
                                          int requestCode) {
        if (activity == null) {
            Log.d(TAG, "localRequestPermissions is not executed because activity is NULL");
            return;
        }
        if (permissions == null || permissions.length == 0) {
            return;
        }
        if ((!RemindUtils.isMainlandBuildVersion())
                && (PreferenceUtil.isFirstShowPermission(activity, requestCode))) {
            PreferenceUtil.updateFirstShowPermission(activity, requestCode);
            requestPermissions(activity, permissions, requestCode);
            return;
        }
        ArrayList<String> permissionArray = new ArrayList<String>();
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                permissionArray.add(permission);
            }
        }

        boolean showPermission = true;

        for (String permission : permissionArray) {
            if (!activity.getPackageManager().shouldShowRequestPermissionRationale(permission)) {
                showPermission = false;
                break;
            }
        }

        if (showPermission) {
            requestPermissions(activity, permissions, requestCode);
        } else {
            showCalendarPermissionDialog(activity, requestCode);
        }

    }
    private void showCalendarPermissionDialog(Context context,final int requestCode) {
        if (context == null) {
            Log.w(TAG, "showCalendarPermissionDialog activity is null");
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.hw_grantpermission_dlg_title)
                .setMessage(R.string.hw_grantpermission_dlg_content_for_calendar)
                .setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSelfPermissionCallBack != null) {
                            mSelfPermissionCallBack.onSelfPermissionDenied();
                        }
                   }
                }).setCancelable(false)
                .setPositiveButton(R.string.hw_grantpermission_dlg_set,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startToAppInfoActivity(context, requestCode);
                            }
                        })
                .show();

    }

    /**
     * Checked reflection failures are dropped without logging, so no request is made, while
     * runtime exceptions propagate.
     */
    public final void requestPermissions(Context context, String[] permissions,
                                          int requestCode) {
        try {
            if (mRequestPermissions == null) {
                Log.d(TAG, "requestPermissions is null");
                mRequestPermissions = context.getClass().getMethod("requestPermissions",
                        String[].class, int.class);
            }
            Log.e(TAG, "requestPermissions=" + mRequestPermissions);
            mRequestPermissions.invoke(context, permissions, requestCode);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ex) {
        }
    }

    /**
     * Before API 23 permissions are granted at install time, so each counts as held; from 23 only
     * PERMISSION_GRANTED counts, which the -1 from a failed reflective check never equals.
     */
    public boolean checkPermission(Context activity, String permission) {
        Log.d(TAG, "build version is " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT <= 22) {
            return true;
        }
        if (checkSelfPermission(
                activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Looks up by exact permission string: PERMISSION_GRANTED runs onPermissionGrante, any other
     * result runs onPermissionDenied, and the entry is removed either way, so a repeated result
     * finds nothing.
     */
    public void executePermissionCallback(String permissions, int gantResult) {
        Log.d(TAG, "executePermissionCallback  permissions = " + permissions + ", gantResult =" + gantResult);
        PermissionCallBack callBack = mCallBackMap.get(permissions);
        if (callBack == null) {
            Log.d(TAG, "callBack is null");
            return;
        }
        if (gantResult == PackageManager.PERMISSION_GRANTED) {
            callBack.onPermissionGrante();
        } else {
            callBack.onPermissionDenied();
        }
        mCallBackMap.remove(permissions);
    }

    public void setmSelfPermissionCallBack(SelfPermissionCallBack mSelfPermissionCallBack) {
        this.mSelfPermissionCallBack = mSelfPermissionCallBack;
    }


    public interface PermissionCallBack {
        public void onPermissionGrante();

        public void onPermissionDenied();
    }

    public interface SelfPermissionCallBack {
        public void onSelfPermissionDenied();
    }

    /**
     * setCancelable(false) closes the dialog only through its buttons; for REQUEST_SHARE both
     * buttons cast the context to NoteEditor and finish it, so that code needs a NoteEditor
     * context.
     */
    private void showInternalPermissionDialog(final Context context, final int requestCode, String[] permissions) {
        if (context == null) {
            Log.w(TAG, "showInternalPermissionDialog activity is null");
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.hw_grantpermission_dlg_title)
                .setMessage(getPermissionLabel(context, permissions))
                .setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                       public void onClick(DialogInterface dialog, int which) {
                        if (mSelfPermissionCallBack != null) {
                            mSelfPermissionCallBack.onSelfPermissionDenied();
                        }
                        if (requestCode == REQUEST_SHARE) {
                            NoteEditor noteEditor = (NoteEditor) context;
                            noteEditor.finish();
                        }
                    }
                }).setCancelable(false)
                .setPositiveButton(R.string.hw_grantpermission_dlg_set,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startToAppInfoActivity(context, requestCode);
                                if (requestCode == REQUEST_SHARE) {
                                    NoteEditor noteEditor = (NoteEditor) context;
                                    noteEditor.finish();
                                }
                            }
                        })
                .show();
    }

    /**
     * Opens the app-details Settings page for the package com.example.android.notepad, addressed
     * to the Settings app, for a result under requestCode. Only while the cache is empty can the
     * lookup fail with NoSuchMethodException, which falls back to plain startActivity; other
     * failures are only logged.
     */
    private void startToAppInfoActivity(Context activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setPackage("com.android.settings");
        intent.setData(Uri.fromParts("package", "com.example.android.notepad", null));
        try {
            if (mStartActivityForResult == null) {
                mStartActivityForResult = activity.getClass().getMethod("startActivityForResult",
                        Intent.class, int.class);
            }
            mStartActivityForResult.invoke(activity, intent, requestCode);
        } catch (NoSuchMethodException e) {
            try {
                activity.startActivity(intent);
            } catch (Exception ex) {
                Log.e(TAG, "startToAppInfoActivity - startActivity: Exception! ", ex);
            }
        } catch (Exception e) {
            Log.e(TAG, "startToAppInfoActivity - startActivityForResult: Exception! ", e);
        }
    }

    /**
     * Builds the dialog text: a plural header chosen by the number of requested permissions, then
     * one line per resolvable permission, using its group's label when that loads, else the
     * permission's own label. Unknown names are skipped; a null context gives an empty string.
     */
    public static String getPermissionLabel(Context context, String[] permissonsArray) {
        if (context == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        ArrayList<String> permissionGroup = new ArrayList<String>();
        CharSequence permissionGroupName = null;
        for(int i = 0; i < permissonsArray.length; i++) {
            // Reset each pass so a group label from an earlier permission is not reused.
            permissionGroupName = null;
            PermissionInfo info;
            try {
                info = pm.getPermissionInfo(permissonsArray[i], 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "checkRequest: Fail to get permission info : " + permissonsArray[i]);
                continue;
            }
            if (info.group != null) {
                PackageItemInfo groupInfo;
                try {
                    groupInfo = pm.getPermissionGroupInfo(info.group, 0);
                    permissionGroupName = groupInfo.loadLabel(pm);
                } catch (PackageManager.NameNotFoundException e1) {
                    Log.w(TAG, "checkRequest: Fail to get permission info : " + e1.getMessage());
                }
            }
            if (permissionGroupName == null) {
                permissionGroupName = info.loadLabel(pm);
            }
            if (permissionGroupName != null && permissionGroupName.length() > 0) {
                permissionGroup.add(permissionGroupName.toString());
            } else {
               Log.w(TAG, "checkRequest: Fail to get permission label : " + permissonsArray[i]);
            }
        }
        // The count comes from the input array, not the labels found: three permissions with one
        // unknown give the three-permission header and two label lines.
        String textContent = context.getResources().getQuantityString(R.plurals.hw_grantpermission_dlg_content,
                   permissonsArray.length, permissonsArray.length);
        StringBuffer buiBuffers = new StringBuffer();
        buiBuffers.append(textContent).append("\n");
        for (String label : permissionGroup) {
            buiBuffers.append(label).append("\n");
        }
        int len = buiBuffers.length();
        // Removes the trailing newline; the header always adds one, so the buffer is never empty
        // here.
        buiBuffers.deleteCharAt(len - 1);
        return buiBuffers.toString();
    }
}
