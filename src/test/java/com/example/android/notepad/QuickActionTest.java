/*
 * Plays the launcher's side of the quick-action service: it binds the service, sends the request
 * with hand-built binder data, and collects the reply through a callback stub. It then fires the
 * one action returned and checks that this starts the note editor in insert mode, and that the
 * editor stays open.
 */
package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.quickAction.HwQuickActionServices;
import com.huawei.android.quickaction.IQuickActionResult;
import com.huawei.android.quickaction.QuickAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickActionTest {
    @Test
    public void launcherGetsNewNoteActionThatOpensTheEditorToInsert() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding with this action gives the service's binder, which is then called directly.
        IBinder binder = Robolectric.buildService(HwQuickActionServices.class).create().get()
                .onBind(new Intent("com.huawei.android.quickaction.QuickActionService"));
        // Filled by the callback; the assertions read it right after transact returns.
        final List<QuickAction> actions = new ArrayList<QuickAction>();
        IQuickActionResult.Stub result = new IQuickActionResult.Stub() {
            @Override
            public void sendResult(List<QuickAction> list) {
                actions.addAll(list);
            }
        };
        // The request data is the interface token, then the caller's component, then the callback
        // binder, written in the order the service reads them.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.huawei.android.quickaction.IQuickActionService");
        ComponentName.writeToParcel(new ComponentName(app, NotePadActivity.class), data);
        data.writeStrongBinder(result);
        // Rewinds to the start so the receiving side reads from the token onward.
        data.setDataPosition(0);
        // FIRST_CALL_TRANSACTION selects the interface's first method; the reply parcel is not
        // read.
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, Parcel.obtain(), 0);

        assertEquals(1, actions.size());
        assertEquals("New note", actions.get(0).getTitle().toString());
        // Firing the action's IntentSender records the started activity, which is taken from the
        // shadow on the next line.
        actions.get(0).getIntentSender().sendIntent(app, 0, null, null, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteEditor.class.getName(), started.getComponent().getClassName());
        assertEquals(NoteManager.EDITOR_MODE_INSERT, started.getIntExtra("mode", -1));
        // Building and setting up the editor with the recorded intent checks that it accepts
        // insert mode instead of finishing at once.
        assertFalse(Robolectric.buildActivity(NoteEditor.class, started).setup().get().isFinishing());
    }
}
