/* Stand-in for the AMap services' route Path: a route's length (m) and travel time (s). Its CREATOR is the project's i. */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

public class Path implements Parcelable {
    private float mDistance;
    private long mDuration;

    Path(float distance, long duration) {
        mDistance = distance;
        mDuration = duration;
    }

    /** Reads what writeToParcel wrote: distance, then duration. */
    Path(Parcel in) {
        mDistance = in.readFloat();
        mDuration = in.readLong();
    }

    /** Travel time in seconds. */
    public long getDuration() {
        return mDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mDistance);
        dest.writeLong(mDuration);
    }

    public static final Parcelable.Creator CREATOR = new PathCreator();

    @Override
    public String toString() {
        return mDistance + "m/" + mDuration + "s";
    }
}
