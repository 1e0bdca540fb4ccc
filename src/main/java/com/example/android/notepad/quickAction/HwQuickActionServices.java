package com.example.android.notepad.quickAction;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;

import com.example.android.notepad.NoteEditor;
import com.example.android.notepad.R;
import com.example.android.notepad.util.Log;
import com.huawei.android.quickaction.ActionIcon;
import com.huawei.android.quickaction.QuickAction;
import com.huawei.android.quickaction.QuickActionService;

import java.util.ArrayList;
import java.util.List;

/**
 * Class of QuickAction service.
 */
public class HwQuickActionServices extends QuickActionService {

    private static final String TAG = "HwQuickActionServices";

    @Override
    public List<QuickAction> onGetQuickActions(ComponentName targetActivityName) {
        Log.e(TAG, "onGetQuickActions");
        ArrayList<QuickAction> actions = new ArrayList<QuickAction>();
        // The editor activity is named as the target component of the quick action.
        ComponentName componentName = new ComponentName(this, NoteEditor.class);

        ActionIcon actionIcon = ActionIcon.createWithResource(this, R.drawable.ic_home_quickaction_notepad_on);
        // The custom action together with an explicit class always resolves to NoteEditor. The
        // extras reach the editor unchanged.
        Intent intent = new Intent("android.huawei.intent.action.note.edit");
        intent.setClass(HwQuickActionServices.this, NoteEditor.class);
        intent.putExtra("mode", 0);
        intent.putExtra("transit", 1);
        intent.putExtra("from_quick", true);
        // With request code 0 and only FLAG_IMMUTABLE, an equal PendingIntent that already exists
        // is reused as it is, keeping its original extras.
        PendingIntent launchAppIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        IntentSender itSender = launchAppIntent.getIntentSender();
        // quick action that opens the editor to add a new note
        QuickAction quickActionItem = new QuickAction(getString(R.string.QUICK_ACTION_tips_item_Add), actionIcon,
                componentName, itSender);
        actions.add(quickActionItem);

        // The list always holds exactly this one action.
        return actions; // return quick action list
    }

}
