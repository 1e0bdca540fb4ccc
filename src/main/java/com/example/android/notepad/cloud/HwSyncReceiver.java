/*
 * Turns this app's cloud sync broadcasts into CloudSyncService start requests, and ignores any
 * broadcast whose syncType extra is not "notepad". The start action, with a scene present and the
 * sync switch on, starts an immediate full note-and-tag sync that carries the scene. The stop
 * action passes the deleteData extra on in a "stop" request, so the service deletes those local
 * records and ends the sync.
 */
package com.example.android.notepad.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.android.notepad.util.Log;

import java.io.Serializable;

public class HwSyncReceiver extends BroadcastReceiver {

    private static final String TAG = "HwSyncReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.w(TAG, "onReceive intent is null.");
            return;
        }
        String action = intent.getAction();
        Log.i(TAG, "action = " + action);
        String syncType = intent.getStringExtra("syncType");
        if (!"notepad".equals(syncType)) {
            Log.i(TAG, "ignore sync, syncType = " + syncType);
            return;
        }
        if ("com.huawei.android.hicloud.intent.STARTSYNC".equals(action)) {
            // -1 is the default for a missing extra, so a broadcast without a scene is dropped.
            int syncScene = intent.getIntExtra("syncScene", -1);
            if (syncScene == -1) {
                Log.w(TAG, "illegal sync scene.");
                return;
            }
            // check sync switch state
            if (!CloudSyncManager.getInstance(context.getApplicationContext()).getSwitchState()) {
                Log.i(TAG, "sync switch closed, syncType = " + syncType + " , syncScene = "
                        + syncScene);
                return;
            }
            Log.i(TAG, "sync trigger, syncType = " + syncType + " , syncScene = " + syncScene);
            Intent serviceIntent = new Intent(context.getApplicationContext(),
                    CloudSyncService.class);
            // The service marks scenes 1 and 2 as coming from the cloud, and delaytime 0 overrides
            // its 20000 ms default.
            serviceIntent.putExtra("syncScene", syncScene);
            serviceIntent.putExtra("EXTRA_DATA_TYPE",
                    "SYNC_NOTE_AND_TAG");
            serviceIntent.putExtra("delaytime", 0);
            context.startService(serviceIntent);
        } else if ("com.huawei.android.hicloud.intent.STOPSYNC".equals(action)) {
            Serializable mapSerial = intent.getSerializableExtra(
                    "deleteData");
            Log.i(TAG, "switch close trigger, syncType = " + syncType);
            Intent serviceIntent = new Intent(context.getApplicationContext(),
                    CloudSyncService.class);
            serviceIntent.putExtra("EXTRA_DATA_TYPE",
                    "stop");
            // Passed through as received; the service ignores a null value or one that is not the
            // expected map type.
            serviceIntent.putExtra("deleteData", mapSerial);
            context.startService(serviceIntent);
        } else {
            Log.w(TAG, "unsupported action:" + action);
        }
    }

}
