/*
 * Wraps an AMap map view so the user can pick a destination, search points of interest and plan
 * routes to it. Long-clicks, chosen tips and geocode results update mDestPoint and the marker, and
 * a reverse-geocode request then reports an AddressInfo to the destination listener. A nested
 * LocationGetter requests location fixes once asked, stores the last position and city in
 * preferences, and shows the current position on the map. A nested RouteManager queries route
 * modes one at a time on a main-thread handler and reports the best paths when enough are found,
 * when every mode has been tried, or when the timeout fires. The host must forward onCreate first,
 * then onResume, onPause, onSaveInstanceState and onDestroy; onCreate registers the map listeners
 * and creates the LocationGetter.
 */
package com.example.android.notepad.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.maps.overlay.b;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.example.android.notepad.R;
import com.example.android.notepad.reminder.GeoAlarmContract.AddressInfo;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.PreferenceUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The one object registered for map gestures, marker clicks, map load, geocoding and POI
 * callbacks. The info-window, map-click and view-click callbacks do nothing.
 */
public class ExtendGaodeManager implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter, View.OnClickListener,
        AMap.OnMapLongClickListener, GeocodeSearch.OnGeocodeSearchListener,
        PoiSearch.OnPoiSearchListener, AMap.OnMapLoadedListener {
    private static final String TAG = "ExtendGaodeManager";

    public static final int ROUTE_TYPE_BUS = 1;
    public static final int ROUTE_TYPE_DRIVE = 2;
    public static final int ROUTE_TYPE_WALK = 3;
    public static final int ROUTE_MODE_SAVETIME = 0;
    public static final int ROUTE_MODE_SAVEDISTANCE = 1;
    public static final int ROUTE_MODE_SAVEMONEY = 2;
    // 各路线类型依次尝试的搜索模式，顺序即结果的优先级
    private static final int[] BUS_ROUTETYPE_MODES = { 0, 2, 4, 3, 5, 1 };
    private static final int[] DRIVE_ROUTETYPE_MODES = { 0, 4, 5, 9, 6, 7, 1, 8, 2, 3 };
    /**
     * Walk has a single mode, so a walk route search sends only one query and is complete after
     * its first result.
     */
    private static final int[] WALK_ROUTETYPE_MODES = { 0 };
    /**
     * Holds two label ids shared by every route type. getModeTextId clamps any index into this
     * range.
     */
    private static final int[] ROUTE_MODE_STRING_IDS = {
        com.example.android.notepad.R.string.first_recommend_route_path,
        com.example.android.notepad.R.string.scecond_recommend_route_path,
    };

    /**
     * Created on the first call to notifyDestinationChange and reused for every later
     * reverse-geocode request.
     */
    private GeocodeSearch mGeocodeSearch;
    /**
     * Created lazily by ensureRouteManager, which every route method except getRouteType calls
     * first.
     */
    private RouteManager mRouteManager;
    private onDestinationChangedListener mOnDestinationChangedListener;
    private OnInterestingPointResult mOnInterestingPointResult;
    /**
     * Bundle key under which onSaveInstanceState stores the camera zoom that onCreate restores.
     */
    private static final String EXTRA_KEY_ZOOM = "extra_key_zoom";
    /**
     * Latitude is stored as text after passing through EncryptUtil.encryptAES, and getLastPosition
     * reverses this with decryptAES. The longitude and city keys below are handled the same way.
     */
    public static final String PREFRENCE_KEY_LAST_LAT = "last_lat";
    public static final String PREFRENCE_KEY_LAST_LNG = "last_lng";
    /**
     * Written by setCurrentCity and read back into mCurrentCity by initLocationInfo during
     * onCreate.
     */
    public static final String PREFRENCE_KEY_LAST_CITY = "last_city";
    /**
     * Sentinel city. setCurrentCity ignores it, so it never replaces a known city in memory or in
     * preferences.
     */
    public static final String UNKNOWN_CITY_NAME = "unknown_city";
    /**
     * Fallback format address reported when reverse geocoding returns no usable address.
     */
    public static final String UNKNOWN_ADDRESS_NAME = new String(
            new byte[] { -26, -100, -86, -27, -111, -67, -27, -112,
                    -115, -27, -100, -80, -27, -99, -128 }, Charset.forName("utf-8"));

    /**
     * Zoom applied the first time the camera centres on a chosen or current point. getZoom also
     * returns it when the map has no camera position.
     */
    public static final int DEFAULT_ZOOM = 14;
    private PoiResult mPoiResult; // poi返回的结果
    private int mCurrentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query mPoiQuery;// Poi查询条件类
    private PoiSearch mPoiSearch;

    /**
     * Destination shared by long-click, putTipsOnMap and geocode results. (0, 0) means no
     * destination has been chosen, which onMapLoaded tests before moving to the last saved
     * position.
     */
    private LatLonPoint mDestPoint = new LatLonPoint(0.0, 0.0);
    MapViewWrapper mMapViewWrapper = null;
    /**
     * City used to scope POI searches when the caller gives none. It is loaded in onCreate and
     * replaced on each location fix.
     */
    private String mCurrentCity = "";
    /**
     * Limits the empty-result retry in onPoiSearched to one attempt per query, because
     * doSearchQuery resets it to 0.
     */
    private int mTrySearchedTimes = 0;
    /**
     * One-shot flag. The first call among onMapLongClick, putTipsOnMap and showCurrentPosition
     * applies DEFAULT_ZOOM and clears it, so later moves keep the user's zoom.
     */
    boolean mIsNeedGiveDefaultZoom = true;
    /**
     * When false, onMarkerClick leaves the info window unchanged.
     */
    boolean mIsMarkerClcikEnable = false;
    /**
     * Set by setType. With value 2, long-click and enableShowingExtras add flags 273; any other
     * value adds 256.
     */
    private int mType = 2;
    /**
     * Created in onCreate and nulled in onDestroy. Each caller checks for null, so location calls
     * do nothing outside that span.
     */
    private LocationGetter mLocationGetter= null;

    public ExtendGaodeManager(Context context) {
        // A null context fails at once, because the wrapper view and every later service object
        // are built from the inflated view's context.
        if (context == null) {
            throw new RuntimeException("Construct ExtendGaodeManager while the context is null");
        }
        // The layout is inflated with no parent; the host obtains it through getContentView and
        // attaches it. Map listeners are registered later, in onCreate.
        mMapViewWrapper = (MapViewWrapper) LayoutInflater.from(context)
                .inflate(R.layout.mapview_wrapper, null);
        // 使用https协议
        ServiceSettings.getInstance().setProtocol(2);
    }

    /**
     * Redraws the overlay stored for a reported path. A lookup succeeds only for an info equal in
     * type, mode and duration to one collected by the last search.
     */
    public void showRoutePathInfo(RoutePathInfo routePathInfo) {
        ensureRouteManager();
        mRouteManager.showRoutepathInfoInner(routePathInfo);
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Must run before any other map use. It forwards the saved state to the wrapper, registers the
     * long-click, marker and load listeners, and restores the stored city.
     */
    public void onCreate(Bundle savedInstance) {
        if (mMapViewWrapper != null) {
            mMapViewWrapper.onCreate(savedInstance);
            mMapViewWrapper.mMap.setOnMapLongClickListener(this);
            mMapViewWrapper.mMap.setOnMarkerClickListener(this);
            mMapViewWrapper.mMap.setOnMapLoadedListener(this);
            initLocationInfo();
            if (savedInstance != null) {
                // Runs only when a saved bundle exists. If the zoom key is missing, DEFAULT_ZOOM
                // is applied instead.
                setZoom(savedInstance.getFloat(EXTRA_KEY_ZOOM, DEFAULT_ZOOM));
            }
        }
        // Created even when the wrapper is null, so getCurrentLocation works after onCreate in
        // either case.
        mLocationGetter = new LocationGetter();
    }

    public void onResume() {
        if (mMapViewWrapper.mMapView != null) {
            mMapViewWrapper.mMapView.onResume();
            Log.i(TAG, "extendgaodemanager onresume at time:" + System.currentTimeMillis());
        }
        // Location updates restart here only if getCurrentLocation was called at some earlier
        // point.
        if (mLocationGetter != null) {
            mLocationGetter.resume();
        }
    }

    public void onPause() {
        if (mMapViewWrapper.mMapView != null) {
            mMapViewWrapper.mMapView.onPause();
        }
        if (mLocationGetter != null) {
            // pause destroys the location manager entirely, and the next resume builds a new one.
            mLocationGetter.pause();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mMapViewWrapper.mMapView != null && outState != null) {
            mMapViewWrapper.mMapView.onSaveInstanceState(outState);
            // Stored with the map state so that onCreate can restore the same zoom.
            outState.putFloat(EXTRA_KEY_ZOOM, getZoom());
        }
    }

    public void onDestroy() {
        if (mMapViewWrapper.mMapView != null) {
            mMapViewWrapper.mMapView.onDestroy();
        }
        if (mLocationGetter != null) {
            // After this, getCurrentLocation does nothing, because mLocationGetter is null.
            mLocationGetter.destroy();
            mLocationGetter = null;
        }
    }

    public MapViewWrapper getContentView() {
        return mMapViewWrapper;
    }

    @Override
    public void onClick(View arg0) {
    }

    /**
     * 记录出错的错误码
     */
    private void handleErrorCode(int errorCode) {
        // Only logs the code. POI and geocode callers report nothing to their listeners on
        // failure, while route results still post an entry without a path.
        if (errorCode == 27) {
            Log.i(TAG, "GaodeException with code: " + errorCode
                    + "unknown host");
        } else if (errorCode == 32) {
            Log.i(TAG, "GaodeException with code: " + errorCode
                    + "invalidate key");
        } else {
            Log.i(TAG, "GaodeException with code: " + errorCode);
        }
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker arg0) {
    }

    @Override
    public void onMapClick(LatLng arg0) {
    }

    @Override
    public void onMapLoaded() {
        // Moves without animation and only while no destination is set, so a destination chosen
        // before the map loads is not overridden. The zoom is unchanged.
        LatLng defaultL = getLastPosition();
        if (defaultL != null && mDestPoint.getLatitude() == 0 && mDestPoint.getLongitude() == 0) {
            mMapViewWrapper.mMap.moveCamera(CameraUpdateFactory.changeLatLng(defaultL));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false also lets the map run its own default marker-click handling.
        if (mIsMarkerClcikEnable) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
        }
        return false;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Reveals the map extras, makes the pressed point the destination, moves the marker and
        // starts the address lookup.
        if (mType == 2) {
            mMapViewWrapper.addMapShowingFlags(273);
        } else {
            mMapViewWrapper.addMapShowingFlags(256);
        }
        mMapViewWrapper.invalidate();
        mDestPoint.setLatitude(latLng.latitude);
        mDestPoint.setLongitude(latLng.longitude);
        if (mIsNeedGiveDefaultZoom) {
            mIsNeedGiveDefaultZoom = false;
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
                    mDestPoint.getLatitude(), mDestPoint.getLongitude()),
                    DEFAULT_ZOOM);
            // The first selection animates to DEFAULT_ZOOM. Later selections leave the camera
            // where the user put it.
            mMapViewWrapper.mMap.animateCamera(cu);
        }
        mMapViewWrapper.setMarkerPosition(latLng.latitude, latLng.longitude);
        // Asynchronous: the destination listener fires later, from onRegeocodeSearched.
        notifyDestinationChange();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Three outcomes. A non-empty result for the current query goes to the listener. An empty
        // one triggers one retry in mCurrentCity. Otherwise the listener gets null. The query
        // comparison discards results of queries that doSearchQuery has since replaced.
        if (rCode == 0) {
            if (checkParams(result)) {
                if (result.getQuery().equals(mPoiQuery)) {
                    mPoiResult = result;
                    List<PoiItem> poiItems = mPoiResult.getPois(); // 取得当前页的poiitem数据，页数从数字0开始
                    if (mOnInterestingPointResult != null) {
                        mOnInterestingPointResult.onTipsSearched(poiItems, mPoiQuery.getQueryString());
                    }
                }
            } else if (checkNotNull(result) && !TextUtils.isEmpty(mCurrentCity) && mTrySearchedTimes == 0) { // 在当前城市中重新尝试一次
                // Example: searching "park" with city "" returns nothing while mCurrentCity is "X"
                // and the retry count is 0. The search is re-sent in "X". If that also comes back
                // empty, the third branch reports null.
                if (result.getQuery().equals(mPoiQuery)) {
                    doSearchQuery(result.getQuery().getQueryString(), "", mCurrentCity);
                    // Must follow doSearchQuery, which resets the count to 0. Incrementing
                    // afterwards leaves it at 1, which blocks a second retry.
                    mTrySearchedTimes++;
                }
            } else if (checkNotNull(result) && result.getQuery().equals(mPoiQuery) && mOnInterestingPointResult != null) {
                mOnInterestingPointResult.onTipsSearched(null, mPoiQuery.getQueryString());
            }
        } else {
            handleErrorCode(rCode);
        }
    }

    /**
     * True only when the result has a query and at least one POI on the returned page.
     */
    private boolean checkParams(PoiResult result) {
        return checkNotNull(result) && result.getPois() != null
                && result.getPois().size() > 0;
    }

    private boolean checkNotNull(PoiResult result) {
        return result != null && result.getQuery() != null;
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
    }

    /**
     * Requests the following page of the current query until the last page. With a page count of
     * 3, pages 0, 1 and 2 are fetched, and further calls do nothing.
     */
    public void nextButton() {
        if (mPoiQuery != null && mPoiSearch != null && mPoiResult != null) {
            if (mPoiResult.getPageCount() - 1 > mCurrentPage) {
                mCurrentPage++;
                mPoiQuery.setPageNum(mCurrentPage);// 设置查后一页
                // The new page arrives in onPoiSearched, which replaces mPoiResult and hands only
                // that page's items to the listener.
                mPoiSearch.searchPOIAsyn();
            }
        }
    }

    /**
     * Each call builds a fresh query and PoiSearch with 30 items per page, starting at page 0, and
     * resets the retry count. Results arrive in onPoiSearched.
     */
    protected void doSearchQuery(String key, String type, String locale) {
        mTrySearchedTimes = 0;
        mCurrentPage = 0;
        mPoiQuery = new PoiSearch.Query(key, type, locale); // 第一个参数表示搜索字符串

        mPoiQuery.setPageSize(30);
        mPoiQuery.setPageNum(mCurrentPage);
        mPoiSearch = new PoiSearch(getContentView().getContext(), mPoiQuery);
        mPoiSearch.setOnPoiSearchListener(this);
        mPoiSearch.searchPOIAsyn();
    }

    public void searchPositionByKeyWord() {

    }

    /**
     * Sends a reverse-geocode request for the current destination within a radius of 200. The
     * answer arrives in onRegeocodeSearched.
     */
    private void notifyDestinationChange() {
        // 第二个参数表示范围
        RegeocodeQuery query = new RegeocodeQuery(mDestPoint, 200, "");
        if (mGeocodeSearch == null) {
            mGeocodeSearch = new GeocodeSearch(mMapViewWrapper.getContext());
            mGeocodeSearch.setOnGeocodeSearchListener(this);
        }
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                double la = address.getLatLonPoint().getLatitude();
                double lo = address.getLatLonPoint().getLongitude();
                mDestPoint.setLatitude(la);
                mDestPoint.setLongitude(lo);
                mMapViewWrapper.setMarkerPosition(la, lo);
            }
        } else {
            handleErrorCode(rCode);
        }
    }

    /**
     * Also stops long-clicks from choosing a destination, which enableShowingExtras turns back on.
     */
    public void disableShowingExtras() {
        mMapViewWrapper.mMap.setOnMapLongClickListener(null);
        disableShowingExtrasExceptLongClick();
    }

    public void disableShowingExtrasExceptLongClick() {
        // Replaces every showing flag with 4096, whereas enableShowingExtras adds flags to those
        // already set.
        mMapViewWrapper
                .setMapShowingFlags(4096);
        mMapViewWrapper.invalidate();
    }

    public void enableShowingExtras() {
        if (mType == 2) {
            mMapViewWrapper.addMapShowingFlags(273);
        } else {
            mMapViewWrapper.addMapShowingFlags(256);
        }
        mMapViewWrapper.mMap.setOnMapLongClickListener(this);
        mMapViewWrapper.invalidate();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Reports nothing on an error code or without a listener. The coordinates come from
        // mDestPoint as it stands when the answer arrives, and city is left unset.
        if (rCode == 0 && mOnDestinationChangedListener != null) {
            AddressInfo address = new AddressInfo();
            address.lat = mDestPoint.getLatitude();
            address.lon = mDestPoint.getLongitude();
            if (result != null && result.getRegeocodeAddress() != null
                    && !TextUtils.isEmpty(result.getRegeocodeAddress().getFormatAddress())) {
                address.formatAddress = result.getRegeocodeAddress().getFormatAddress();
            } else {
                address.formatAddress = UNKNOWN_ADDRESS_NAME;
            }
            mOnDestinationChangedListener.onDestinationChanged(address);
        }
    }

    /**
     * Out-of-range values become walk, so both 0 and 7 select ROUTE_TYPE_WALK. The type applies
     * from the next beginRouteSearch onward.
     */
    public void setRouteType(int routeTypes) {
        ensureRouteManager();
        if (routeTypes < ROUTE_TYPE_BUS || routeTypes > ROUTE_TYPE_WALK) {
            routeTypes = ROUTE_TYPE_WALK;
        }
        mRouteManager.setRouteType(routeTypes);
    }

    public int getRouteType() {
        return mRouteManager.routeType;
    }

    public LatLonPoint getDestination() {
        return mDestPoint;
    }

    public static interface onDestinationChangedListener {
        public void onDestinationChanged(AddressInfo dest);
    }

    public static interface OnCheckedRadiusChangeListener {
        public void onCheckedRaiusChange(float newRadius, float oldRadius);
    }

    public float getRadius() {
        return mMapViewWrapper.getCheckedRadius();
    }

    public void setOnCheckedRadiusChangeListener(OnCheckedRadiusChangeListener l) {
        if (mMapViewWrapper != null) {
            mMapViewWrapper.setOnCheckedRadiusChangeListener(l);
        }
    }

    public void setRadius(float radius) {
        if (mMapViewWrapper != null) {
            mMapViewWrapper.setCheckedRadius(radius);
        }
    }

    /**
     * On timeout the array holds whatever paths had been found, which can be none.
     */
    public static interface OnRouteSearchedListener {
        public void onRouteSearched(RoutePathInfo... routePathInfo);
    }

    /**
     * 设置路线搜索回调监听方法。
     *
     * @param l
     *            回调方法接口。
     */
    public void setOnRouteSearchedListener(OnRouteSearchedListener l) {
        ensureRouteManager();
        mRouteManager.setOnRouteSearchedListener(l);
    }

    /**
     * 开始路线搜索
     *
     * @param startPoint
     *            开始位置
     * @param endPoint
     *            结束位置
     *
     */
    public void beginRouteSearch(Context context, AddressInfo startPoint,
                                 AddressInfo endPoint) {
        // Resets the collected paths and queries the first mode. The timeout is separate and is
        // started with beginTimeOutMonitor.
        ensureRouteManager();
        mRouteManager.beginRouteSearch(context, startPoint, endPoint);
    }

    public int getTextIdByindex(int index) {
        ensureRouteManager();
        return mRouteManager.getModeTextId(index);
    }

    /**
     * Posts a 20-second timeout. It is not cancelled by a new beginRouteSearch, only removed when
     * a search completes while a route listener is set.
     */
    public void beginTimeOutMonitor() {
        ensureRouteManager();
        mRouteManager.beginTimeOutMonitor();
    }

    public void setMarkerClickEnable(boolean enableOrDisable) {
        mIsMarkerClcikEnable = enableOrDisable;
    }

    public void setNeedGiveDefaultZoom(boolean needSetDefaultZoom) {
        mIsNeedGiveDefaultZoom = needSetDefaultZoom;
    }

    /**
     * if city is null ,search poi in mCurrentCity
     *
     * @param poiName
     * @param city
     */
    void searchInterestingPoint(String poiName, String city,
                                OnInterestingPointResult l) {
        // The listener is kept and receives every later page or retry result of this query. An
        // empty city falls back to mCurrentCity; when both are empty, the search runs with the
        // empty city.
        mOnInterestingPointResult = l;
        if (TextUtils.isEmpty(city) && !TextUtils.isEmpty(mCurrentCity)) {
            Log.e(TAG, "doSearchQuery else");
            doSearchQuery(poiName, "", mCurrentCity);
        } else {
            doSearchQuery(poiName, "", city);
        }
    }

    public static interface OnInterestingPointResult {
        public void onTipsSearched(List<PoiItem> tips, String searchedText);

    }

    /**
     * Used for a chosen search tip. It keeps the current zoom unless the one-shot default zoom is
     * still pending.
     */
    public void putTipsOnMap(LatLonPoint pt) {
        if (pt == null) {
            Log.i(TAG, "Attempt to put point on map ,while the tip is null");
            return;
        }
        // The destination is updated even when the map is missing, but the marker, the camera and
        // the address lookup happen only when a map exists.
        mDestPoint.setLatitude(pt.getLatitude());
        mDestPoint.setLongitude(pt.getLongitude());
        if (mMapViewWrapper != null && mMapViewWrapper.mMap != null) {
            mMapViewWrapper.setMarkerPosition(pt.getLatitude(),
                    pt.getLongitude());
            float zoom = mMapViewWrapper.mMap.getCameraPosition().zoom;
            if (mIsNeedGiveDefaultZoom) {
                mIsNeedGiveDefaultZoom = false;
                zoom = DEFAULT_ZOOM;
            }
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
                    pt.getLatitude(), pt.getLongitude()), zoom);
            mMapViewWrapper.mMap.animateCamera(cu);
            notifyDestinationChange();
        } else {
            Log.i(TAG, "Attempt to put point on map ,while the mMapViewWrapper or mMap is null");
        }
    }

    public void setOnDestinationChangedListener(onDestinationChangedListener l) {
        this.mOnDestinationChangedListener = l;
    }

    /**
     * Static helper that uses its own GeocodeSearch per call with a radius of 1000, independent of
     * any instance state. On an error code the listener is never called.
     */
    public static void getAddressAsync(Context context, final double lat,
                                       final double lon, final onDestinationChangedListener listener) {
        GeocodeSearch search = new GeocodeSearch(context);
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon),
                1000, "");

        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (rCode == 0 && listener != null) {
                    AddressInfo addr = new AddressInfo();
                    addr.lat = lat;
                    addr.lon = lon;
                    if (result != null && result.getRegeocodeAddress() != null) {
                        addr.formatAddress = result.getRegeocodeAddress()
                                .getFormatAddress();
                        if (TextUtils.isEmpty(addr.formatAddress)) {
                            addr.formatAddress = UNKNOWN_ADDRESS_NAME;
                        }

                        // Unlike onRegeocodeSearched, this fills in city, falling back to
                        // UNKNOWN_CITY_NAME so setCurrentCity will ignore it.
                        addr.city = result.getRegeocodeAddress().getCity();
                        if (TextUtils.isEmpty(addr.city)) {
                            addr.city = UNKNOWN_CITY_NAME;
                        }
                    } else {
                        addr.formatAddress = UNKNOWN_ADDRESS_NAME;
                        addr.city = UNKNOWN_CITY_NAME;
                    }
                    listener.onDestinationChanged(addr);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                if (rCode == 0) {
                    if (result != null
                            && result.getGeocodeAddressList() != null
                            && result.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress address = result.getGeocodeAddressList()
                                .get(0);
                        double la = address.getLatLonPoint().getLatitude();
                        double lo = address.getLatLonPoint().getLongitude();
                        if (listener != null) {
                            AddressInfo temp = new AddressInfo();
                            temp.formatAddress = address.getFormatAddress();

                            temp.lat = la;
                            temp.lon = lo;
                            temp.city = address.getCity();
                            listener.onDestinationChanged(temp);
                        }
                    }
                }
            }

        });
        search.getFromLocationAsyn(query);
    }

    /**
     * Holds one-shot listeners waiting for a location fix. The first fix goes to all of them. The
     * list is then reset to the internal listener, which only recentres the map, so later fixes
     * reach new callers only after they call addListener again.
     */
    class LocationGetter {
        private LocationManagerProxy mLocationManager;
        private CustomOnLocationChangeListener networkListener = new CustomOnLocationChangeListener();
        private List<onDestinationChangedListener> mLocationListeners = new ArrayList<onDestinationChangedListener>();
        private long mStartLocationTime;
        private onDestinationChangedListener mOnLocationChangeListener = null;
        /**
         * Set by getCurentLocation and never cleared. Once location has been requested, every
         * later onResume starts updates again.
         */
        private boolean mIsBeginGotLocation = false;

        public LocationGetter() {
            mOnLocationChangeListener = new onDestinationChangedListener() {

                @Override
                public void onDestinationChanged(AddressInfo dest) {
                    if (dest != null) {
                        // Recentres on each fix after the first. The default zoom applies only if
                        // no earlier move used it.
                        showCurrentPosition(new LatLonPoint(dest.lat, dest.lon));
                    }
                }
            };
            networkListener
                    .setCustomDestinationChangedListener(new onDestinationChangedListener() {

                        @Override
                        public void onDestinationChanged(AddressInfo dest) {
                            Log.i(TAG, "use network location");
                            // The size is read once before the loop, and the list is cleared only
                            // after every pending listener has been called.
                            for (int i = 0, size = mLocationListeners.size(); i < size; i++) {
                                mLocationListeners.get(i).onDestinationChanged(dest);
                            }
                            mLocationListeners.clear();
                            mLocationListeners.add(mOnLocationChangeListener);
                        }
                    });
        }

        void addListener(onDestinationChangedListener l) {
            if (l != null) {
                if (!mLocationListeners.contains(l)) {
                    mLocationListeners.add(l);
                }
            }
        }

        /**
         * Creates a manager only when none exists, so repeated calls do not register twice.
         * Updates use the "lbs" provider with interval 2000 and distance 10 arguments, and GPS is
         * enabled.
         */
        void resume() {
            if (mIsBeginGotLocation) {
                mStartLocationTime = System.currentTimeMillis();
                if (mLocationManager == null) {
                    mLocationManager = LocationManagerProxy
                            .getInstance(getContentView().getContext());
                    if (mLocationManager != null) {
                        mLocationManager.setGpsEnable(true);
                        mLocationManager.requestLocationUpdates(
                                "lbs", 2000, 10,
                                networkListener);
                    }
                }

            }
        }

        /**
         * Marks location as wanted and starts updates at once if none are running.
         */
        void getCurentLocation() {
            mIsBeginGotLocation = true;
            resume();
        }

        void destroy() {
            pause();
            mLocationListeners.clear();
        }

        /**
         * Unregisters and destroys the manager and drops the reference, so the next resume builds
         * a new one.
         */
        void pause() {
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(networkListener);
                mLocationManager.destroy();
                mLocationManager = null;
            }
        }

        /**
         * Only the AMapLocation callback acts. The plain Location and provider-status callbacks
         * are empty.
         */
        class CustomOnLocationChangeListener implements AMapLocationListener {
            private onDestinationChangedListener listener;

            public void setCustomDestinationChangedListener(onDestinationChangedListener listener) {
                this.listener = listener;
            }

            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Builds an AddressInfo from the fix, persists it, and then notifies the listener,
                // so preferences and mCurrentCity are already updated when listeners run.
                if (aMapLocation != null) {
                    Log.i(TAG, "got current location success use: "
                            + aMapLocation.getProvider() + " using "
                            + (System.currentTimeMillis() - mStartLocationTime));
                    AddressInfo temp = new AddressInfo();
                    temp.lat = aMapLocation.getLatitude();
                    temp.lon = aMapLocation.getLongitude();
                    Bundle locBundle = aMapLocation.getExtras();
                    // A fix without a city keeps the last known city, so writeLocationToPreference
                    // does not clear mCurrentCity.
                    if (aMapLocation.getCity() == null && mCurrentCity != null) {
                        temp.city = mCurrentCity;
                    }else {
                        temp.city = aMapLocation.getCity();
                    }

                    if (locBundle != null) {
                        // The format address comes from the "desc" extra of the fix and stays
                        // unset when there are no extras.
                        temp.formatAddress = locBundle.getString("desc");
                    }
                    writeLocationToPreference(temp);
                    if (listener != null) {
                        listener.onDestinationChanged(temp);
                    }
                }
            }

        }
    }

    /**
     * A listener already pending is not added twice. Nothing happens before onCreate or after
     * onDestroy.
     */
    public void getCurrentLocation(onDestinationChangedListener l) {
        if (mLocationGetter != null) {
            mLocationGetter.addListener(l);
            mLocationGetter.getCurentLocation();
        }
    }

    private void writeLocationToPreference(AddressInfo addressInfo) {
        if (addressInfo != null) {
            Context context = getContentView().getContext();
            SharedPreferences sp = PreferenceUtil.getLocationInfoPreference(context);
            SharedPreferences.Editor e = sp.edit();
            // The city is stored through setCurrentCity, which runs its own commit. The
            // coordinates follow in a second edit.
            setCurrentCity(addressInfo.city);
            e.putString(PREFRENCE_KEY_LAST_LAT, EncryptUtil
                    .encryptAES(String.valueOf(addressInfo.lat)));
            e.putString(PREFRENCE_KEY_LAST_LNG,
                    EncryptUtil.encryptAES(String.valueOf(addressInfo.lon)));
            // commit writes synchronously, so getLastPosition reads these values as soon as this
            // returns.
            e.commit();
        }
    }

    /**
     * Restores only the city. The coordinates are read on demand by getLastPosition.
     */
    private void initLocationInfo() {
        Context context = getContentView().getContext();
        String cityName = PreferenceUtil.getLocationInfoPreference(context)
                .getString(
                        PREFRENCE_KEY_LAST_CITY, "");
        if (!TextUtils.isEmpty(cityName)) {
            mCurrentCity = EncryptUtil.decryptAES(cityName);
        }
    }

    public void setCurrentCity(String cityName) {
        // Ignores the sentinel. A null or empty name still replaces mCurrentCity but is not
        // persisted, so the stored city survives.
        if (UNKNOWN_CITY_NAME.equals(cityName)) {
            Log.i(TAG, "unknown city name");
            return;
        }
        mCurrentCity = cityName;
        SharedPreferences sp = PreferenceUtil
                .getLocationInfoPreference(getContentView().getContext());
        SharedPreferences.Editor e = sp.edit();
        if (!TextUtils.isEmpty(cityName)) {
            e.putString(PREFRENCE_KEY_LAST_CITY, EncryptUtil.encryptAES(cityName));
        }
        e.commit();
    }

    /**
     * The wrapper receives the one-shot default-zoom flag, which is then cleared so later fixes
     * keep the user's zoom.
     */
    public void showCurrentPosition(LatLonPoint addressInfo) {
        mMapViewWrapper.showingCurrentLcoation(addressInfo, mIsNeedGiveDefaultZoom);
        if (mIsNeedGiveDefaultZoom) {
            mIsNeedGiveDefaultZoom = false;
        }
    }

    public float getZoom() {
        if (mMapViewWrapper != null && mMapViewWrapper.mMap != null
                && mMapViewWrapper.mMap.getCameraPosition() != null) {
            return mMapViewWrapper.mMap.getCameraPosition().zoom;
        }
        return DEFAULT_ZOOM;
    }

    /**
     * Requires the map from onCreate. The camera target is unchanged.
     */
    public void setZoom(float zoom) {
        mMapViewWrapper.mMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    private void ensureRouteManager() {
        if (mRouteManager == null) {
            mRouteManager = new RouteManager();
        }
    }

    /**
     * 读取上次保存的位置，没有保存时返回null
     */
    private LatLng getLastPosition() {
        Context context = getContentView().getContext();
        SharedPreferences sp = PreferenceUtil.getLocationInfoPreference(context);
        String lat = sp.getString(PREFRENCE_KEY_LAST_LAT, "");
        String lng = sp.getString(PREFRENCE_KEY_LAST_LNG, "");
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            double dLng = 0.0;
            double dLat;
            try {
                dLat = Double.valueOf(EncryptUtil.decryptAES(lat));
                dLng = Double.valueOf(EncryptUtil.decryptAES(lng));
            } catch (NumberFormatException e) {
                dLat = 0.0;
            }
            return new LatLng(dLat, dLng);
        }
        return null;
    }

    /**
     * 路径搜索管理类
     */
    class RouteManager {
        private static final String TAG = "Notes.RouteManager";

        /**
         * 路径解析成功
         */
        public static final int STATUS_SEARCHED_SUCCESSFULLY = 0;
        /**
         * 路径解析失败部分失败
         */
        public static final int STATUS_SEARCHED_SUCCESSFULLY_PART = 1;
        /**
         * 路径解析失败
         */
        public static final int STATUS_SEARCHED_FAILED = 2;

        /**
         * 步行推荐方案（少）
         */
        public static final int ROUTTYPE_WALK_SUPPORT_NUMS = 1;
        /**
         * 公交推荐方案（少）
         */
        public static final int ROUTTYPE_BUS_SUPPORT_NUMS = 2;
        /**
         * 驾车推荐方案（少）
         */
        public static final int ROUTTYPE_DRIVE_SUPPORT_NUMS = 2;

        private static final int MSG_SEARCHED_TIMEOUT = 1;
        private static final int MSG_NEW_ROUTPATH_SEARCHED = 0;

        /**
         * Delay in milliseconds before the collected paths are reported, whatever has been found.
         */
        private static final int ROUTE_SEARCH_TIMEOUT = 1000 * 20; // 20s

        private OnRouteSearchedListener mOnRouteSearchedListener = null;

        /**
         * 当前路线查询类型
         */
        private int routeType = ROUTE_TYPE_DRIVE;

        /**
         * Maps each result to its overlay, or null when no path was found. Keys match on type,
         * mode and duration, so two results agreeing on all three share one entry.
         */
        private Map<RoutePathInfo, Object> mRoutePathMap = new HashMap<RoutePathInfo, Object>();

        /**
         * 默认状态为部分成功，即什么都没有。此状态只在初始时存在
         */
        private int mStatus = STATUS_SEARCHED_SUCCESSFULLY_PART;

        /**
         * Index into the current mode array of the next mode to query. It is incremented after
         * each doRouteSearch, which reads it first.
         */
        private int mCurrentModeIndex = 0;

        /**
         * handler
         */
        Handler mRouteHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case MSG_NEW_ROUTPATH_SEARCHED:
                    if (mStatus != STATUS_SEARCHED_FAILED
                            && mStatus != STATUS_SEARCHED_SUCCESSFULLY) { // 超时或者查询成功之后就不应该响应了
                        Object[] objs = (Object[]) msg.obj;
                        RoutePathInfo rpInfo = (RoutePathInfo) objs[0];
                        mRoutePathMap.put(rpInfo, objs[1]);
                        // Once complete, the pending timeout is cancelled so the listener is not
                        // called a second time.
                        if (isRouteSearchedCompleted()) {
                            mStatus = STATUS_SEARCHED_SUCCESSFULLY;
                            if (mOnRouteSearchedListener != null) {
                                if (hasMessages(MSG_SEARCHED_TIMEOUT)) {
                                    removeMessages(MSG_SEARCHED_TIMEOUT);
                                }
                                sendSearchedResult();
                            }
                        } else {
                            // Queries the next mode even when this result had no path, so failures
                            // fall through to lower-priority modes.
                            doRouteSearch();
                            mCurrentModeIndex++;
                        }
                    }
                    break;
                case MSG_SEARCHED_TIMEOUT:
                    // 超时，直接把已有的路径发出去
                    mStatus = STATUS_SEARCHED_FAILED;
                    sendSearchedResult();
                    break;
                }
            };
        };

        private GeoAlarmContract.AddressInfo mStartAddress = new GeoAlarmContract.AddressInfo();
        private GeoAlarmContract.AddressInfo mEndAddress = new GeoAlarmContract.AddressInfo();

        /**
         * An unknown type uses the drive modes, matching the default branch in
         * handleSearchedResult.
         */
        private int[] getCurrentModes() {
            switch (routeType) {
            case ROUTE_TYPE_BUS:
                return BUS_ROUTETYPE_MODES;
            case ROUTE_TYPE_DRIVE:
                return DRIVE_ROUTETYPE_MODES;
            case ROUTE_TYPE_WALK:
                return WALK_ROUTETYPE_MODES;
            default:
                return DRIVE_ROUTETYPE_MODES;
            }
        }

        private int[] getCurrentModesTextArrays() {
            return ROUTE_MODE_STRING_IDS;
        }

        /**
         * Upper limit on how many paths are reported, and the count that ends the search early.
         */
        private int getCurrentShouldSupportRoutePathNums() {
            switch (routeType) {
            case ROUTE_TYPE_BUS:
                return ROUTTYPE_BUS_SUPPORT_NUMS;
            case ROUTE_TYPE_DRIVE:
                return ROUTTYPE_DRIVE_SUPPORT_NUMS;
            case ROUTE_TYPE_WALK:
                return ROUTTYPE_WALK_SUPPORT_NUMS;
            default:
                return ROUTTYPE_DRIVE_SUPPORT_NUMS;
            }
        }

        /**
         * Orders paths by their mode's position in the current mode array, then keeps at most the
         * supported count. With drive, mode 5 (position 2) then mode 0 (position 0) gives [0, 5].
         * Entries without a path, or with a mode missing from the array, are skipped.
         */
        private void sendSearchedResult() {
            if (mOnRouteSearchedListener != null) {
                List<RoutePathInfo> arrayList = new ArrayList<RoutePathInfo>();
                Iterator<RoutePathInfo> infoItr = mRoutePathMap.keySet().iterator();
                while (infoItr.hasNext()) {
                    RoutePathInfo info = infoItr.next();
                    if (info.hasRoutPath) {
                        int index = indexof(getCurrentModes(), info.routeMode);
                        if (index != -1) {
                            int putposition = 0;
                            for (int i = 0, size = arrayList.size(); i < size; i++) {
                                if (index < indexof(getCurrentModes(), arrayList.get(i).routeMode)) {
                                    putposition = i;
                                    break;
                                } else {
                                    putposition++;
                                }
                            }

                            arrayList.add(putposition, info);
                        }

                    }
                }
                // subList keeps the first paths in priority order: two for bus and drive, one for
                // walk.
                if (arrayList.size() > getCurrentShouldSupportRoutePathNums()) {
                    arrayList = arrayList.subList(0,
                            getCurrentShouldSupportRoutePathNums());
                }
                RoutePathInfo[] infos = arrayList
                        .toArray(new RoutePathInfo[arrayList.size()]);
                mOnRouteSearchedListener.onRouteSearched(infos);
            }
        }

        private boolean checkResult(BusRouteResult result) {
            return result != null && result.getPaths() != null && result.getPaths().size() > 0;
        }

        private boolean checkResult(DriveRouteResult result) {
            return result != null && result.getPaths() != null && result.getPaths().size() > 0;
        }

        private boolean checkResult(WalkRouteResult result) {
            return result != null && result.getPaths() != null && result.getPaths().size() > 0;
        }

        /**
         * Complete once every mode has been queried or enough paths exist. For bus, which needs 2:
         * after mode 0 succeeds and mode 2 fails, the count is 1 and the index is 2 of 6, so mode
         * 4 is tried next.
         */
        private boolean isRouteSearchedCompleted() {
            if (mCurrentModeIndex < getCurrentModes().length) {
                int routeNums = 0;
                Set<RoutePathInfo> infos = mRoutePathMap.keySet();
                Iterator<RoutePathInfo> infoItr = infos.iterator();
                while (infoItr.hasNext()) {
                    RoutePathInfo next = infoItr.next();
                    if (next.hasRoutPath) {
                        routeNums++;
                    }
                }
                return routeNums < getCurrentShouldSupportRoutePathNums() ? false
                        : true;
            }
            return true;
            
        }

        /**
         * 设置正在搜索的路径类型
         *
         * @param routeType
         *            可选值，{@value #ROUTE_TYPE_BUS}，{@value #ROUTE_TYPE_DRIVE}
         *            ,{@value #ROUTE_TYPE_WALK},默认值为驾车方式。
         */
        public void setRouteType(int routeType) {
            this.routeType = routeType;
        }

        /**
         * 设置路线搜索回调监听方法。
         *
         * @param l
         *            回调方法接口。
         */
        public void setOnRouteSearchedListener(OnRouteSearchedListener l) {
            mOnRouteSearchedListener = l;
        }

        /**
         * 开始路线搜索
         *
         * @param context
         *            上下文参数
         * @param startPoint
         *            开始位置
         * @param endPoint
         *            结束位置
         */
        public void beginRouteSearch(Context context, AddressInfo startPoint,
                AddressInfo endPoint) {
            // The endpoints are copied through copyForm into the manager's own AddressInfo
            // objects, which doRouteSearch reads for every later mode.
            mStartAddress.copyForm(startPoint);
            mEndAddress.copyForm(endPoint);
            // Resetting the status lets the handler accept results again after an earlier success
            // or timeout.
            mStatus = STATUS_SEARCHED_SUCCESSFULLY_PART;
            mCurrentModeIndex = 0;
            mRoutePathMap.clear();
            doRouteSearch();
            mCurrentModeIndex++;
        }

        /**
         * Each mode gets its own RouteSearch and a listener tagged with that mode, so a result can
         * be matched to its mode. A bus query uses "beijing" when the start city is empty.
         */
        private void doRouteSearch() {
            AddressInfo startPoint = mStartAddress;
            AddressInfo endPoint = mEndAddress;
            RouteSearch saveDistanceSearch = new RouteSearch(
                    mMapViewWrapper.getContext());
            // Reading the index before the caller increments it makes the first call query
            // position 0.
            int currentMode = getCurrentModes()[mCurrentModeIndex];
            saveDistanceSearch
                    .setRouteSearchListener(new CustomRouteSearchListener(
                            currentMode));
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    new LatLonPoint(startPoint.lat, startPoint.lon),
                    new LatLonPoint(endPoint.lat, endPoint.lon));
            switch (routeType) {
                case ROUTE_TYPE_BUS:
                    RouteSearch.BusRouteQuery busqueryDistance = new RouteSearch.BusRouteQuery(
                            fromAndTo, currentMode, TextUtils.isEmpty(startPoint.city) ? "beijing" : startPoint.city, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
                    saveDistanceSearch.calculateBusRouteAsyn(busqueryDistance);// 异步路径规划公交模式查询
                    break;
                case ROUTE_TYPE_DRIVE:
                    RouteSearch.DriveRouteQuery driveQueryDistance = new RouteSearch.DriveRouteQuery(
                            fromAndTo, currentMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                    saveDistanceSearch.calculateDriveRouteAsyn(driveQueryDistance);// 异步路径规划驾车模式查询
                    break;
                case ROUTE_TYPE_WALK:
                    RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(
                            fromAndTo, currentMode);
                    saveDistanceSearch.calculateWalkRouteAsyn(walkRouteQuery);// 异步路径规划步行模式查询
                    break;
                default:
                    break;
            }
        }

        public void beginTimeOutMonitor() {
            mRouteHandler.sendEmptyMessageDelayed(MSG_SEARCHED_TIMEOUT,
                    ROUTE_SEARCH_TIMEOUT);
        }

        public int getModeTextId(int index) {
            int[] arrays = getCurrentModesTextArrays();
            // Clamps into the two label ids, so index 5 returns the second id and -1 returns the
            // first.
            if (index > arrays.length - 1) {
                index = arrays.length - 1;
            }
            index = index < 0 ? 0 : index;
            return arrays[index];
        }

        /**
         * Each overlay is removed and then added again, so showing the same path twice leaves a
         * single copy drawn, and zoomToSpan fits the camera to the path.
         */
        public void showRoutepathInfoInner(RoutePathInfo routePathInfo) {
            if (routePathInfo != null) {
                mMapViewWrapper.invalidate();
                Object overlay = mRoutePathMap.get(routePathInfo);
                if (overlay != null) {
                    if (overlay instanceof DrivingRouteOverlay) {
                        ((DrivingRouteOverlay) overlay).removeFromMap();
                        ((DrivingRouteOverlay) overlay).addToMap();
                        ((DrivingRouteOverlay) overlay).zoomToSpan();
                    } else if (overlay instanceof BusRouteOverlay) {
                        ((BusRouteOverlay) overlay).removeFromMap();
                        ((BusRouteOverlay) overlay).addToMap();
                        ((BusRouteOverlay) overlay).zoomToSpan();
                    } else if (overlay instanceof WalkRouteOverlay) {
                        ((WalkRouteOverlay) overlay).removeFromMap();
                        ((WalkRouteOverlay) overlay).addToMap();
                        ((WalkRouteOverlay) overlay).zoomToSpan();
                    }
                }

            }
        }

        /**
         * One instance per request. It remembers the mode queried so the handler can file the
         * result under that mode.
         */
        class CustomRouteSearchListener implements RouteSearch.OnRouteSearchListener {

            int mode;

            CustomRouteSearchListener(int mode) {
                this.mode = mode;
            }

            @Override
            public void onBusRouteSearched(BusRouteResult result, int rcode) {
                Log.i(TAG,
                        "onBusRouteSearched "
                                + (result == null ? "null" : result)
                                + " rCode: " + rcode);
                handleSearchedResult(
                        com.example.android.notepad.reminder.ExtendGaodeManager.ROUTE_TYPE_BUS,
                        result, rcode);
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int rcode) {
                Log.i(TAG,
                        "onDriveRouteSearched "
                                + (result == null ? "null" : result)
                                + " rCode: " + rcode);
                handleSearchedResult(
                        com.example.android.notepad.reminder.ExtendGaodeManager.ROUTE_TYPE_DRIVE,
                        result, rcode);
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int rcode) {
                Log.i(TAG,
                        "onWalkRouteSearched "
                                + (result == null ? "null" : result)
                                + " rCode: " + rcode);
                handleSearchedResult(
                        com.example.android.notepad.reminder.ExtendGaodeManager.ROUTE_TYPE_WALK,
                        result, rcode);
            }

            private void handleSearchedResult(int routeType,
                    RouteResult rResult, int rCode) {
                // Always posts a message, even on an error code or an empty result, with no path
                // and duration 0. The handler then still moves on to the next mode.
                boolean hasPath = false;
                b overlay = null;
                long duration = 0;
                if (rCode == 0) {
                    switch (routeType) {
                    case com.example.android.notepad.reminder.ExtendGaodeManager.ROUTE_TYPE_BUS:
                        if (rResult instanceof BusRouteResult) {
                            BusRouteResult bResult = (BusRouteResult) rResult;
                            if (checkResult(bResult)) {
                                Log.i(TAG, "bus result path: " + bResult.getPaths());
                                BusPath busPath = bResult.getPaths().get(0);
                                BusRouteOverlay busRouteOverlay = new BusRouteOverlay(
                                        mMapViewWrapper.getContext(),
                                        mMapViewWrapper.mMap, busPath,
                                        bResult.getStartPos(),
                                        bResult.getTargetPos());
                                overlay = busRouteOverlay;
                                // Only the first path of each result is used. The duration is
                                // scaled by 1000L in long arithmetic, so 600 becomes 600000
                                // without int overflow.
                                duration = busPath.getDuration() * 1000L;
                                hasPath = true;
                            }
                        }
                        break;
                    case com.example.android.notepad.reminder.ExtendGaodeManager.ROUTE_TYPE_WALK:
                        if (rResult instanceof WalkRouteResult) {
                            WalkRouteResult wResult = (WalkRouteResult) rResult;
                            if (checkResult(wResult)) {
                                WalkPath walkPath = wResult.getPaths().get(0);
                                WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                                        mMapViewWrapper.getContext(),
                                        mMapViewWrapper.mMap, walkPath,
                                        wResult.getStartPos(),
                                        wResult.getTargetPos());
                                overlay = walkRouteOverlay;
                                duration = walkPath.getDuration() * 1000L;
                                hasPath = true;
                            }
                        }
                        break;
                    // Handles drive results, and any other type, which is consistent with
                    // getCurrentModes defaulting to drive.
                    default:
                        if (rResult instanceof DriveRouteResult) {
                            DriveRouteResult dResult = (DriveRouteResult) rResult;
                            if (checkResult(dResult)) {
                                DrivePath drivePath = dResult.getPaths().get(0);
                                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                                        mMapViewWrapper.getContext(),
                                        mMapViewWrapper.mMap, drivePath,
                                        dResult.getStartPos(),
                                        dResult.getTargetPos());
                                overlay = drivingRouteOverlay;
                                duration = drivePath.getDuration() * 1000L;
                                hasPath = true;
                            }
                        }
                        break;
                    }
                } else {
                    handleErrorCode(rCode);
                }
                // Handing off through mRouteHandler keeps the stored results consistent with the
                // timeout handling on the main looper.
                Message msg = Message.obtain();
                msg.what = MSG_NEW_ROUTPATH_SEARCHED;
                msg.obj = new Object[] {
                        new RoutePathInfo(routeType, mode, duration, hasPath),
                        overlay };
                mRouteHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Identifies one search outcome. Equality ignores hasRoutPath, and hashCode derives from
     * toString over the same three fields, so the two stay consistent.
     */
    public static final class RoutePathInfo {
        final int routeType;
        final int routeMode;
        final long duration;
        final boolean hasRoutPath;

        RoutePathInfo(int routeType, int routeMode, long duration, boolean hasRoutPath) {
            this.routeType = routeType;
            this.routeMode = routeMode;
            this.duration = duration;
            this.hasRoutPath = hasRoutPath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || !(o instanceof RoutePathInfo)) {
                return false;
            }
            RoutePathInfo rInfoObj = (RoutePathInfo) o;
            return this.routeType == rInfoObj.routeType
                    && this.routeMode == rInfoObj.routeMode
                    && this.duration == rInfoObj.duration;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Produces text such as "2|0|600000" for drive, mode 0 and duration 600000, which is
            // also the basis of hashCode.
            sb.append(this.routeType).append("|").append(this.routeMode)
                    .append("|").append(this.duration);
            return sb.toString();
        }

        @Override
        public int hashCode() {
            return this.toString().hashCode();
        }
    }

    /**
     * Returns the first position of key, or -1 for a null or empty array or an absent key.
     * sendSearchedResult uses this position as a mode's priority.
     */
    private int indexof(int[] arrays, int key) {
        if (arrays == null || arrays.length == 0) {
            return -1;
        }
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i] == key) {
                return i;
            }
        }
        return -1;
    }
}
