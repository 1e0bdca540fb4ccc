/*
 * Stand-in for the AMap services' GeocodeSearch: reverse geocoding handed on to android.location.Geocoder (its
 * listener form from API 33, else on a worker thread). The answer comes back on the main looper with rCode 0
 * (27 when the geocoder is missing or fails).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    private static final String TAG = "GeocodeSearch";
    static final int CODE_OK = 0;
    /** The project logs 27 as a network (unknown host) failure. */
    static final int CODE_NETWORK_ERROR = 27;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        if (!Geocoder.isPresent() || query == null || query.getPoint() == null) {
            deliver(query, null, "no geocoder");
            return;
        }
        final Geocoder geocoder = new Geocoder(mContext);
        // Only the query's point is read, and at most one address is asked for, whereas the AMap
        // service also applies the query's search radius and coordinate type.
        final double lat = query.getPoint().getLatitude();
        final double lon = query.getPoint().getLongitude();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(lat, lon, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(query, addresses, null);
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(query, null, errorMessage);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(query, geocoder.getFromLocation(lat, lon, 1), null);
                } catch (IOException | IllegalArgumentException e) {
                    deliver(query, null, e.getMessage());
                }
            }
        }, TAG).start();
    }

    /** Posts the answer to the listener on the main looper; an error gives a null result. */
    private void deliver(RegeocodeQuery query, List<Address> found, String error) {
        final RegeocodeResult result;
        final int rCode;
        if (error != null) {
            Log.w(TAG, "reverse geocoding failed: " + error);
            result = null;
            rCode = CODE_NETWORK_ERROR;
        } else {
            Address address = found == null || found.isEmpty() ? null : found.get(0);
            // Only a formatted address and a city are filled in here, whereas the AMap service
            // also returns the province, district, roads and nearby places.
            result = new RegeocodeResult(query, new RegeocodeAddress(formatAddress(address), cityOf(address)));
            rCode = CODE_OK;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRegeocodeSearched(result, rCode);
                }
            }
        });
    }

    /** The address lines joined with ", ", else the feature name; "" when nothing was found. */
    static String formatAddress(Address address) {
        if (address == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (!TextUtils.isEmpty(line)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(line);
            }
        }
        if (sb.length() == 0 && address.getFeatureName() != null) {
            sb.append(address.getFeatureName());
        }
        return sb.toString();
    }

    static String cityOf(Address address) {
        if (address == null) {
            return "";
        }
        if (!TextUtils.isEmpty(address.getLocality())) {
            return address.getLocality();
        }
        return address.getSubAdminArea() != null ? address.getSubAdminArea() : "";
    }
}
