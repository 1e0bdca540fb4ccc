/* Stand-in for the launcher quick-action SDK's ActionIcon: an icon given as a resource of a package. */
package com.huawei.android.quickaction;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class ActionIcon implements Parcelable {
    private final String packageName;
    private final int resId;

    private ActionIcon(String packageName, int resId) {
        this.packageName = packageName;
        this.resId = resId;
    }

    public static ActionIcon createWithResource(Context context, int resId) {
        return new ActionIcon(context.getPackageName(), resId);
    }

    public String getPackageName() {
        return packageName;
    }

    public static final Creator<ActionIcon> CREATOR = new Creator<ActionIcon>() {
        @Override
        public ActionIcon createFromParcel(Parcel in) {
            return new ActionIcon(in.readString(), in.readInt());
        }

        @Override
        public ActionIcon[] newArray(int size) {
            return new ActionIcon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(resId);
    }
}
