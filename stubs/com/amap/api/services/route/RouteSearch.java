/*
 * Stand-in for the AMap services' RouteSearch (the vendor's route server is not rebuilt): each query yields one path
 * whose length is the straight distance times a road detour factor and whose time follows from the travel mode's
 * speed (bus adds a mean wait). Answers come back on the main looper with rCode 0. The query classes' CREATORs are
 * the project's m, n, o and p.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    private static final int CODE_OK = 0;
    private static final double DETOUR_FACTOR = 1.3;
    private static final double WALK_SPEED = 1.2; // m/s, about 4.3 km/h
    private static final double DRIVE_SPEED = 11.0; // m/s, about 40 km/h in town
    private static final double BUS_SPEED = 6.0; // m/s, about 22 km/h with stops
    private static final long BUS_WAIT_SECONDS = 300;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener mListener;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    /**
     * The query's mode, city and night flag are not read, and a single BusPath comes back, whereas
     * AMap's server uses them to plan transit routes. For example, 1000 m straight becomes 1300 m,
     * 1300 / 6 gives about 217 s, and the 300 s wait makes 517 s.
     */
    public void calculateBusRouteAsyn(BusRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom();
        final LatLonPoint to = query.getFromAndTo().getTo();
        float distance = roadDistance(from, to);
        long seconds = Math.round(distance / BUS_SPEED) + BUS_WAIT_SECONDS;
        final BusRouteResult result = new BusRouteResult(from, to,
                Collections.singletonList(new BusPath(distance, seconds)));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBusRouteSearched(result, CODE_OK);
                }
            }
        });
    }

    /**
     * The mode, waypoints, avoid polygons and avoid road are all ignored here, while AMap plans
     * the drive through and around them. For example, 1300 m at 11 m/s gives 118 s.
     */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom();
        final LatLonPoint to = query.getFromAndTo().getTo();
        float distance = roadDistance(from, to);
        final DriveRouteResult result = new DriveRouteResult(from, to,
                Collections.singletonList(new DrivePath(distance, Math.round(distance / DRIVE_SPEED))));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onDriveRouteSearched(result, CODE_OK);
                }
            }
        });
    }

    /**
     * The walk mode is not passed on, unlike AMap's, which sends it to its route server. For
     * example, 1300 m at 1.2 m/s gives 1083 s.
     */
    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom();
        final LatLonPoint to = query.getFromAndTo().getTo();
        float distance = roadDistance(from, to);
        final WalkRouteResult result = new WalkRouteResult(from, to,
                Collections.singletonList(new WalkPath(distance, Math.round(distance / WALK_SPEED))));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onWalkRouteSearched(result, CODE_OK);
                }
            }
        });
    }

    private static float roadDistance(LatLonPoint from, LatLonPoint to) {
        float[] straight = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(),
                to.getLongitude(), straight);
        return (float) (straight[0] * DETOUR_FACTOR);
    }

    public static class FromAndTo implements Parcelable {
        private final LatLonPoint mFrom;
        private final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }

        FromAndTo(Parcel in) {
            mFrom = in.readParcelable(LatLonPoint.class.getClassLoader());
            mTo = in.readParcelable(LatLonPoint.class.getClassLoader());
        }

        public LatLonPoint getFrom() {
            return mFrom;
        }

        public LatLonPoint getTo() {
            return mTo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mFrom, flags);
            dest.writeParcelable(mTo, flags);
        }

        public static final Parcelable.Creator<FromAndTo> CREATOR = new FromAndToCreator();
    }

    public static class BusRouteQuery implements Parcelable {
        private final FromAndTo mFromAndTo;
        private final int mMode;
        private final String mCity;
        private final int mNightFlag;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            mFromAndTo = fromAndTo;
            mMode = mode;
            mCity = city;
            mNightFlag = nightFlag;
        }

        BusRouteQuery(Parcel in) {
            mFromAndTo = in.readParcelable(FromAndTo.class.getClassLoader());
            mMode = in.readInt();
            mCity = in.readString();
            mNightFlag = in.readInt();
        }

        public FromAndTo getFromAndTo() {
            return mFromAndTo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mFromAndTo, flags);
            dest.writeInt(mMode);
            dest.writeString(mCity);
            dest.writeInt(mNightFlag);
        }

        public static final Parcelable.Creator<BusRouteQuery> CREATOR = new BusRouteQueryCreator();
    }

    public static class DriveRouteQuery implements Parcelable {
        private final FromAndTo mFromAndTo;
        private final int mMode;
        private final List<LatLonPoint> mPassedBy;
        private final List<List<LatLonPoint>> mAvoidPolygons;
        private final String mAvoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            mFromAndTo = fromAndTo;
            mMode = mode;
            mPassedBy = passedBy;
            mAvoidPolygons = avoidPolygons;
            mAvoidRoad = avoidRoad;
        }

        /** Polygons are written as a count (-1 for none) followed by one point list each. */
        DriveRouteQuery(Parcel in) {
            mFromAndTo = in.readParcelable(FromAndTo.class.getClassLoader());
            mMode = in.readInt();
            mPassedBy = in.createTypedArrayList(LatLonPoint.CREATOR);
            int polygons = in.readInt();
            if (polygons < 0) {
                mAvoidPolygons = null;
            } else {
                mAvoidPolygons = new ArrayList<List<LatLonPoint>>(polygons);
                for (int i = 0; i < polygons; i++) {
                    mAvoidPolygons.add(in.createTypedArrayList(LatLonPoint.CREATOR));
                }
            }
            mAvoidRoad = in.readString();
        }

        public FromAndTo getFromAndTo() {
            return mFromAndTo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mFromAndTo, flags);
            dest.writeInt(mMode);
            dest.writeTypedList(mPassedBy);
            if (mAvoidPolygons == null) {
                dest.writeInt(-1);
            } else {
                dest.writeInt(mAvoidPolygons.size());
                for (List<LatLonPoint> polygon : mAvoidPolygons) {
                    dest.writeTypedList(polygon);
                }
            }
            dest.writeString(mAvoidRoad);
        }

        public static final Parcelable.Creator<DriveRouteQuery> CREATOR = new DriveRouteQueryCreator();
    }

    public static class WalkRouteQuery implements Parcelable {
        private final FromAndTo mFromAndTo;
        private final int mMode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            mFromAndTo = fromAndTo;
            mMode = mode;
        }

        WalkRouteQuery(Parcel in) {
            mFromAndTo = in.readParcelable(FromAndTo.class.getClassLoader());
            mMode = in.readInt();
        }

        public FromAndTo getFromAndTo() {
            return mFromAndTo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mFromAndTo, flags);
            dest.writeInt(mMode);
        }

        public static final Parcelable.Creator<WalkRouteQuery> CREATOR = new WalkRouteQueryCreator();
    }
}
