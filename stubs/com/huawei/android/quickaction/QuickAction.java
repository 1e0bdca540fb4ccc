/* Stand-in for the launcher quick-action SDK's QuickAction: title, icon, target activity and the sender that runs it. */
package com.huawei.android.quickaction;

import android.content.ComponentName;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class QuickAction implements Parcelable {
    private final CharSequence title;
    private final ActionIcon icon;
    private final ComponentName target;
    private final IntentSender intentSender;

    public QuickAction(CharSequence title, ActionIcon icon, ComponentName target, IntentSender intentSender) {
        this.title = title;
        this.icon = icon;
        this.target = target;
        this.intentSender = intentSender;
    }

    protected QuickAction(Parcel in) {
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        icon = in.readInt() != 0 ? ActionIcon.CREATOR.createFromParcel(in) : null;
        target = ComponentName.readFromParcel(in);
        intentSender = IntentSender.readIntentSenderOrNullFromParcel(in);
    }

    public static final Creator<QuickAction> CREATOR = new Creator<QuickAction>() {
        @Override
        public QuickAction createFromParcel(Parcel in) {
            return new QuickAction(in);
        }

        @Override
        public QuickAction[] newArray(int size) {
            return new QuickAction[size];
        }
    };

    public CharSequence getTitle() {
        return title;
    }

    public ActionIcon getIcon() {
        return icon;
    }

    public IntentSender getIntentSender() {
        return intentSender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(title, dest, flags);
        if (icon != null) {
            dest.writeInt(1);
            icon.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        ComponentName.writeToParcel(target, dest);
        IntentSender.writeIntentSenderOrNullToParcel(intentSender, dest);
    }
}
