package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.android.notepad.account.HwIdManager;
import com.example.android.notepad.account.HwIdUtils;
import com.example.android.notepad.cloud.CloudSyncManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void setUp() {
        // A clean process first, so the cloud setup runs on fresh singletons.
        newProcess();
        Host.installCloud(false);
    }

    /** What a new process of the app starts with: no singletons or memory copies, then the application's start. */
    private static void newProcess() {
        CloudSyncManager.destroyInstance();
        // Dropping the singleton makes the next use build it again from stored state.
        ReflectionHelpers.setStaticField(HwIdManager.class, "instance", null);
        // The network consent held in memory is reset, as a new process would start without it.
        ReflectionHelpers.setStaticField(HwIdUtils.class, "allowUseNetwork", false);
        // Runs the application's start again over the cleared state.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void settle() {
        // Two seconds lets delayed account lookups finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void headerSignsInFromTheDeviceAccountAndClearsOnRemoval() {
        // network use refused: the header does not show the device's account, also after a restart
        NotePadActivity refused = Host.launch().get();
        refused.findViewById(R.id.header).performClick();
        Host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // An account added after the refusal must still not show, even after a restart.
        Host.signIn("bob@example.com");
        newProcess();
        refused = Host.launch().get();
        settle();
        String signIn = refused.getString(R.string.login_huawei_account);
        assertEquals(signIn, ((TextView) refused.findViewById(R.id.login_name)).getText().toString());
        Host.signOut("bob@example.com");

        NotePadActivity activity = Host.launch().get();
        TextView name = (TextView) activity.findViewById(R.id.login_name);

        // first the network consent; no account on the device yet
        activity.findViewById(R.id.header).performClick();
        Host.idle();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting consent with no device account: the second header click must show the sign-in
        // label and start nothing.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        activity.findViewById(R.id.header).performClick();
        settle();
        assertEquals(signIn, name.getText().toString());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // signed in on the device: the header opens the cloud app's switch page and shows the user
        Host.signIn("alice@example.com");
        activity.findViewById(R.id.header).performClick();
        settle();
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.huawei.hicloud.action.EXTERNAL_LOGIN", page.getAction());
        assertEquals("com.huawei.hidisk", page.getPackage());
        // Started from the application context, which needs a new task.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("alice@example.com", name.getText().toString());

        // the app started again in a new process shows the account it was allowed to fetch
        newProcess();
        activity = Host.launch().get();
        settle();
        name = (TextView) activity.findViewById(R.id.login_name);
        assertEquals("alice@example.com", name.getText().toString());

        Host.signOut("alice@example.com");
        settle();
        // Removing the account from the device brings the sign-in label back.
        assertEquals(signIn, name.getText().toString());
    }
}
