/*
 * Stand-in for the AMap services' PoiSearch: a place search handed on to android.location.Geocoder (name lookup,
 * the city appended to the text; its listener form from API 33, else on a worker thread). The page comes back on
 * the main looper with rCode 0 (27 when the geocoder is missing or fails).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final String TAG = "PoiSearch";
    private static final int CODE_OK = 0;
    /** The project logs 27 as a network (unknown host) failure. */
    private static final int CODE_NETWORK_ERROR = 27;

    private final Context mContext;
    private final Query mQuery;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener mListener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail result, int rCode);
    }

    public static class Query {
        private final String mQueryString;
        private final String mCategory;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum = 0;

        public Query(String query, String category, String city) {
            mQueryString = query;
            mCategory = category;
            mCity = city;
        }

        public String getQueryString() {
            return mQueryString;
        }

        public String getCategory() {
            return mCategory;
        }

        public String getCity() {
            return mCity;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public int getPageSize() {
            return mPageSize;
        }

        /** Pages are counted from 0. */
        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }

        public int getPageNum() {
            return mPageNum;
        }
    }

    public PoiSearch(Context context, Query query) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        final int pageSize = Math.max(1, mQuery.getPageSize());
        final int pageNum = Math.max(0, mQuery.getPageNum());
        if (!Geocoder.isPresent()) {
            deliver(null, 0, 0, "no geocoder");
            return;
        }
        if (TextUtils.isEmpty(mQuery.getQueryString())) {
            deliver(new ArrayList<Address>(), pageSize, pageNum, null);
            return;
        }
        // The query's category is never read, so places of any type can come back, whereas AMap's
        // PoiSearch keeps to the POI category the query names.
        String text = mQuery.getQueryString();
        if (!TextUtils.isEmpty(mQuery.getCity())) {
            text = text + ", " + mQuery.getCity();
        }
        final String name = text;
        final Geocoder geocoder = new Geocoder(mContext);
        // Geocoder cannot page, so every result up to the end of the asked page is fetched and
        // deliver skips the earlier ones; for example, page 2 of size 20 asks for 60 and keeps
        // indexes 40 to 59.
        final int wanted = (pageNum + 1) * pageSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, wanted, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(addresses, pageSize, pageNum, null);
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(null, pageSize, pageNum, errorMessage);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(geocoder.getFromLocationName(name, wanted), pageSize, pageNum, null);
                } catch (IOException | IllegalArgumentException e) {
                    deliver(null, pageSize, pageNum, e.getMessage());
                }
            }
        }, TAG).start();
    }

    /** Cuts the asked page out of what was found and posts it on the main looper. */
    private void deliver(List<Address> found, int pageSize, int pageNum, String error) {
        final PoiResult result;
        final int rCode;
        if (error != null) {
            Log.w(TAG, "place search failed: " + error);
            result = null;
            rCode = CODE_NETWORK_ERROR;
        } else {
            ArrayList<PoiItem> page = new ArrayList<PoiItem>();
            int total = found == null ? 0 : found.size();
            for (int i = pageNum * pageSize; i < total; i++) {
                page.add(toPoiItem(found.get(i)));
            }
            // A full answer may have more behind it: one more page is then offered.
            int pageCount = (total + pageSize - 1) / pageSize + (total == (pageNum + 1) * pageSize ? 1 : 0);
            // AMap takes its page count from the total its server reports, but this one is
            // estimated from what came back. For example, 40 found for page 1 of size 20 gives (40
            // + 19) / 20 = 2, plus 1 because that page came back full, so 3.
            result = new PoiResult(mQuery, page, pageCount);
            rCode = CODE_OK;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPoiSearched(result, rCode);
                }
            }
        });
    }

    private static PoiItem toPoiItem(Address address) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (!TextUtils.isEmpty(line)) {
                if (lines.length() > 0) {
                    lines.append(", ");
                }
                lines.append(line);
            }
        }
        String title = !TextUtils.isEmpty(address.getFeatureName()) ? address.getFeatureName() : lines.toString();
        return new PoiItem(new LatLonPoint(address.getLatitude(), address.getLongitude()), title,
                lines.toString());
    }
}
