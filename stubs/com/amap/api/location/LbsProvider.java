/*
 * Stand-in for the AMap location SDK's LBS (network) provider thread. The vendor's cell/wifi location server is not
 * rebuilt: each round takes the freshest last-known fix of android.location.LocationManager's network/passive
 * providers, hands it to LocationController and checks the geofences against it.
 */
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import com.aps.FenceRegion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LbsProvider implements Runnable {
    private static final String TAG = "LbsProvider";
    static final String EXTRA_FENCE_STATUS = "status";
    static final String EXTRA_FENCE_LAT = "fence_lat";
    static final String EXTRA_FENCE_LNG = "fence_lng";
    static final int FENCE_ENTER = 1;
    static final int FENCE_EXIT = 0;
    private static final String[] PROVIDERS = {
        LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER
    };

    private final Context mContext;
    private final Handler mHandler;
    private volatile boolean mRunning;
    private volatile long mInterval = 2000;
    private long mLastFixTime;
    private final Map<FenceRegion, List<PendingIntent>> mFences = new LinkedHashMap<FenceRegion, List<PendingIntent>>();
    private final Set<FenceRegion> mInside = new HashSet<FenceRegion>();
    private final List<PendingIntent> mFenceIntents = new ArrayList<PendingIntent>();

    LbsProvider(Context context, Handler handler, LocationController controller) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void run() {
        while (mRunning && !Thread.currentThread().isInterrupted()) {
            Location fix = lastKnownFix();
            if (fix != null && fix.getTime() != mLastFixTime) {
                mLastFixTime = fix.getTime();
                AMapLocation location = new AMapLocation(fix);
                location.setProvider("lbs");
                mHandler.obtainMessage(GpsProvider.MSG_LOCATION, location).sendToTarget();
                checkFences(fix);
            }
            try {
                Thread.sleep(mInterval > 0 ? mInterval : 2000);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private Location lastKnownFix() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "no access to provider " + provider + ": " + e.getMessage());
            }
        }
        return best;
    }

    private void checkFences(Location fix) {
        long now = System.currentTimeMillis();
        List<Object[]> events = new ArrayList<Object[]>();
        synchronized (mFences) {
            List<FenceRegion> regions = new ArrayList<FenceRegion>(mFences.keySet());
            for (FenceRegion region : regions) {
                if (region.isExpired(now)) {
                    mFences.remove(region);
                    mInside.remove(region);
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), region.latitude,
                        region.longitude, distance);
                boolean inside = distance[0] <= region.radius;
                if (inside != mInside.contains(region)) {
                    if (inside) {
                        mInside.add(region);
                    } else {
                        mInside.remove(region);
                    }
                    List<PendingIntent> targets = new ArrayList<PendingIntent>(mFences.get(region));
                    targets.addAll(mFenceIntents);
                    events.add(new Object[] { region, inside, targets });
                }
            }
        }
        for (Object[] event : events) {
            FenceRegion region = (FenceRegion) event[0];
            Intent data = new Intent();
            data.putExtra(EXTRA_FENCE_STATUS, ((Boolean) event[1]) ? FENCE_ENTER : FENCE_EXIT);
            data.putExtra(EXTRA_FENCE_LAT, region.latitude);
            data.putExtra(EXTRA_FENCE_LNG, region.longitude);
            @SuppressWarnings("unchecked")
            List<PendingIntent> targets = (List<PendingIntent>) event[2];
            for (PendingIntent intent : targets) {
                try {
                    intent.send(mContext, 0, data);
                } catch (PendingIntent.CanceledException e) {
                    Log.w(TAG, "fence intent canceled");
                }
            }
        }
    }

    void addFence(FenceRegion region, PendingIntent intent) {
        synchronized (mFences) {
            List<PendingIntent> intents = mFences.get(region);
            if (intents == null) {
                intents = new ArrayList<PendingIntent>();
                mFences.put(region, intents);
            }
            if (intent != null && !intents.contains(intent)) {
                intents.add(intent);
            }
        }
    }

    void removeFence(FenceRegion region, PendingIntent intent) {
        synchronized (mFences) {
            List<PendingIntent> intents = mFences.get(region);
            if (intents == null) {
                return;
            }
            intents.remove(intent);
            if (intents.isEmpty()) {
                mFences.remove(region);
                mInside.remove(region);
            }
        }
    }

    void addFenceIntent(PendingIntent intent) {
        synchronized (mFences) {
            if (intent != null && !mFenceIntents.contains(intent)) {
                mFenceIntents.add(intent);
            }
        }
    }

    void removeFenceIntent(PendingIntent intent) {
        synchronized (mFences) {
            mFenceIntents.remove(intent);
        }
    }

    void setInterval(long interval) {
        mInterval = interval;
    }

    void setRunning(boolean running) {
        mRunning = running;
    }

    void destroy() {
        mRunning = false;
        synchronized (mFences) {
            mFences.clear();
            mInside.clear();
            mFenceIntents.clear();
        }
    }
}
