/* Stand-in for the account SDK's UserInfo: the signed-in user's display name and head picture URL. */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    private String loginUserName;
    private String headPictureURL;

    public UserInfo(String loginUserName, String headPictureURL) {
        this.loginUserName = loginUserName;
        this.headPictureURL = headPictureURL;
    }

    protected UserInfo(Parcel in) {
        loginUserName = in.readString();
        headPictureURL = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getLoginUserName() {
        return loginUserName;
    }

    public String getHeadPictureURL() {
        return headPictureURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginUserName);
        dest.writeString(headPictureURL);
    }
}
