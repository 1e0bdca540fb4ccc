/*
 * Wraps a map view with a radius circle, a location pin, a row of three radius buttons and a
 * current-location button. onFinishInflate wires the child views and picks the initial radius
 * button. onCreate must then run to create the map and the circle and pin options that the other
 * methods change. Flag bits decide what invalidate redraws. invalidate clears the map and re-adds
 * each enabled overlay from the stored options, so any change to the pin, circle or radius shows
 * only after it runs. Radius changes go to an optional listener with the new and old values.
 */
package com.example.android.notepad.reminder;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.example.android.notepad.R;

public class MapViewWrapper extends RelativeLayout {
	
    /**
     * Equals FLAG_SHOW_LOCATION_TOOL (1 << 12 = 0x1000), so a new wrapper shows only the location
     * button. The circle, pin and toolbar stay hidden until setCheckedRadius or a flag setter
     * turns them on.
     */
    public static final int DEFAULT_FLAGS = 0x1000;
    public static final int FLAG_SHOW_POSITION_TAG = 0x1 << 8; //原始位置点
    public static final int FLAG_SHOW_CIRCLES = 0x1 << 4; //检查范围的圆
    public static final int FLAG_SHOW_TOOLBARS = 0x1 << 0; //工具条
    
    // 当前位置
    public static final int FLAG_SHOW_LOCATION_TOOL = 0x1 << 12;
    public static final int FLAG_SHOW_CURRENT_LOCATION = FLAG_SHOW_LOCATION_TOOL;
    
    /**
     * Keeps bit 0 of every hex digit (bits 0, 4, 8, 12 …), which covers each flag above. The flag
     * setters drop any other bit: for example 0x3 is stored as 0x1.
     */
    public static final int FLAG_SHOW_MASK = 0x11111111;

    /**
     * ARGB colors with the same RGB part. The fill alpha 0x33 is lower than the edge alpha 0x4d,
     * so the area is fainter than its border.
     */
    private static final int COLOR_FILL = 0x3329c0c6;
    private static final int COLOR_EDGE = 0x4d29c0c6;
    
    /**
     * Stays null until onCreate; invalidate and setMarkerPosition check it before touching the
     * map.
     */
    AMap mMap = null;
    MapView mMapView = null;
    private LinearLayout mToolsLayout = null;
    /**
     * These options are re-added after every clear. Change them, then call invalidate, to move or
     * resize the overlays.
     */
    CircleOptions mCircleOptions = null;
    MarkerOptions mMarkerOptions = null;
    private MarkerOptions mCurrentLcoationMarkerOptions = null;
    /**
     * The marker added last for the current location. showingCurrentLcoation removes it before
     * adding a new one, and invalidate replaces it.
     */
    private Marker mLocationMarker = null;
    
    Button m500Button = null;
    Button m1000Button = null;
    Button m2000Button = null;
    ImageButton mLocationButton = null;
    
    /**
     * Parallel resource arrays holding a label and a radius for each radius button. The radius
     * becomes the button's tag.
     */
    String[] mToolbarText = null;
    int[] mToolsData = null;
    private Toast mToastInstance = null;
    private LatLng mMarkerPosition = new LatLng(0, 0);
    private int mMapFlags = DEFAULT_FLAGS;
    private ExtendGaodeManager.OnCheckedRadiusChangeListener mListener;

    /**
     * One handler for all four buttons. The location button recenters on the last known position;
     * any other button is a radius choice.
     */
    OnClickListener mOnclicklickListener = new OnClickListener(){
        public void onClick(View v) {
            if(v == mLocationButton){
                showingCurrentLcoation(null,true);
            }else{
                // Read before the selection changes, so the listener gets both the new and the old
                // radius.
                float old = getCheckedRadius();
                toggleSelectedStatus(v);
                // Needs mCircleOptions, so a radius click before onCreate has nothing to resize.
                mCircleOptions.radius((int)v.getTag());
                invalidate();
                if(mListener != null) {
                    mListener.onCheckedRaiusChange(getCheckedRadius(),old);
                }
                // A single Toast is made once and reused, so repeated clicks show the same message
                // instead of stacking new ones.
                if(mToastInstance == null) {
                    mToastInstance = Toast.makeText(getContext(), R.string.lcoation_radius_change_notify, Toast.LENGTH_LONG);
                }
                mToastInstance.show();
            }
        }
    };
    
    public MapViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both arrays need at least three entries, because onFinishInflate reads indices 0 to 2.
        mToolbarText = context.getResources().getStringArray(R.array.tool_bar_display_arrays);
        mToolsData = context.getResources().getIntArray(R.array.tool_bar_param_arrays);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs before onCreate, so the buttons already exist and have a selection when onCreate
        // reads getCheckedRadius for the circle.
        mMapView = (MapView) findViewById(R.id.map);
        mToolsLayout = (LinearLayout) findViewById(R.id.map_tool_bar);
        m500Button = (Button)findViewById(R.id.tool_500);
        m500Button.setText(mToolbarText[0]);
        m500Button.setTag(mToolsData[0]);
        m500Button.setOnClickListener(mOnclicklickListener);
        m1000Button = (Button)findViewById(R.id.tool_1000);
        m1000Button.setText(mToolbarText[1]);
        m1000Button.setTag(mToolsData[1]);
        m1000Button.setOnClickListener(mOnclicklickListener);
        m2000Button = (Button)findViewById(R.id.tool_2000);
        m2000Button.setText(mToolbarText[2]);
        m2000Button.setOnClickListener(mOnclicklickListener);
        m2000Button.setTag(mToolsData[2]);
        // Selects the button whose tag equals 500, testing the 1000 button first, then the 2000
        // button, and otherwise the 500 button. With tags {500, 1000, 2000}, neither test matches,
        // so the 500 button is selected.
        if(Float.compare(500.0F, (int)m1000Button.getTag()) == 0) {
            toggleSelectedStatus(m1000Button);
        } else if(Float.compare(500.0F, (int)m2000Button.getTag()) == 0) {
            toggleSelectedStatus(m2000Button);
        } else {
            toggleSelectedStatus(m500Button);
        }
        mLocationButton = (ImageButton)findViewById(R.id.location_button);
        mLocationButton.setOnClickListener(mOnclicklickListener);
    }
    
    /**
     * Pass the host's onCreate bundle. The circle and pin are added here without checking the
     * flags; they stay until the next invalidate clears the map.
     */
    public void onCreate(Bundle bundle) {
        if(mMapView != null) {
            mMapView.onCreate(bundle);
            mMap = mMapView.getMap();
            // The radius comes from the selected button. The center stays (0,0) until
            // setMarkerPosition is called.
            mCircleOptions = new CircleOptions().center(mMarkerPosition).radius(getCheckedRadius())
                    .strokeColor(COLOR_EDGE).fillColor(COLOR_FILL);
            mMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)).position(mMarkerPosition);
            mMap.addCircle(mCircleOptions);
            mMap.addMarker(mMarkerOptions);
            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setScaleControlsEnabled(false);
        }
    }

    
    /**
     * Marks only the given view as selected and clears the other two. A view that is none of the
     * three clears all of them.
     */
    private void toggleSelectedStatus(View slelected) {
        m500Button.setSelected(slelected == m500Button);
        m1000Button.setSelected(slelected == m1000Button);
        m2000Button.setSelected(slelected == m2000Button);
    }

    /**
     * Does nothing before onCreate. Otherwise it moves the pin and the circle center together,
     * then redraws.
     */
    public void setMarkerPosition(double latitude, double longtitude) {
        if(mMarkerOptions == null) {
            return;
        }
        mMarkerPosition = new LatLng(latitude, longtitude);
        mMarkerOptions.position(mMarkerPosition);
        mCircleOptions.center(mMarkerPosition);
        invalidate();
    }    
    
    public int getCheckedRadius() {
        // If neither the 500 nor the 1000 button is selected, the 2000 button's tag is returned.
        Button slelected = m500Button.isSelected() ? m500Button : m1000Button.isSelected() ? m1000Button : m2000Button; 

        return (int) slelected.getTag();
    }
    
    /**
     * The value must equal a tag exactly; anything else, such as 750, selects the 500 button. It
     * also turns on the circle, toolbar and pin flags, so the circle shows after this call.
     */
    public void setCheckedRadius(float radius) {
        if(m500Button == null || m1000Button == null || m2000Button == null) {
            return;
        }
        if(Float.compare(radius, (int)m1000Button.getTag()) == 0) {
            toggleSelectedStatus(m1000Button);
        } else if(Float.compare(radius, (int)m2000Button.getTag()) == 0) {
            toggleSelectedStatus(m2000Button);
        } else {
            toggleSelectedStatus(m500Button);
        }
        if(mCircleOptions != null) {
            mCircleOptions.radius(getCheckedRadius());
        }
        addMapShowingFlags(FLAG_SHOW_CIRCLES | FLAG_SHOW_TOOLBARS | FLAG_SHOW_POSITION_TAG);
        invalidate();
    }
    
    public void setMapShowingFlags(int flags) {
        // Replaces every flag at once, unlike the add and remove methods below.
        mMapFlags = flags & FLAG_SHOW_MASK;
    }
    
    public void addMapShowingFlags(int flags) {
        mMapFlags |= (flags & FLAG_SHOW_MASK);
    }
    
    public void removeMapShowingFlags(int flags) {
        mMapFlags &= ~(flags & FLAG_SHOW_MASK);
    }
    
    @Override
    public void invalidate() {
        //清除上次绘制的所有Amp模块
        if(mMap != null){
            mMap.clear();
        }
        if((mMapFlags & FLAG_SHOW_TOOLBARS) == FLAG_SHOW_TOOLBARS) {
            mToolsLayout.setVisibility(View.VISIBLE);
        } else {
            mToolsLayout.setVisibility(View.GONE);
        }
        
        if((mMapFlags & FLAG_SHOW_LOCATION_TOOL) == FLAG_SHOW_LOCATION_TOOL){
            mLocationButton.setVisibility(View.VISIBLE);
        }else{
            mLocationButton.setVisibility(View.GONE);
        }
        
        // Before onCreate, only the toolbar and button visibility change.
        if(null == mMap) {
            super.invalidate();
            return ;
        }
        
        if((mMapFlags & FLAG_SHOW_CIRCLES) == FLAG_SHOW_CIRCLES) {
            mMap.addCircle(mCircleOptions);
        }
        if((mMapFlags & FLAG_SHOW_POSITION_TAG) == FLAG_SHOW_POSITION_TAG) {
            mMap.addMarker(mMarkerOptions);
        }
        
        // This flag is the same bit as FLAG_SHOW_LOCATION_TOOL, so the button and the marker show
        // together. The marker is drawn only once a position has been given.
        if((mMapFlags & FLAG_SHOW_CURRENT_LOCATION) == FLAG_SHOW_CURRENT_LOCATION && mCurrentLcoationMarkerOptions != null){
            mLocationMarker = mMap.addMarker(mCurrentLcoationMarkerOptions);
        }
        super.invalidate();
    }
    public void setOnCheckedRadiusChangeListener(ExtendGaodeManager.OnCheckedRadiusChangeListener l) {
        mListener = l;
    }

    /**
     * Needs mMap from onCreate. With a null position and no earlier position, it returns without
     * doing anything.
     */
    public void showingCurrentLcoation(LatLonPoint position,boolean camerad) {

        if (position == null && mCurrentLcoationMarkerOptions == null) {
            return;
        }
        // A null position recenters the camera on the stored position at the current zoom, and the
        // marker is left as it is.
        if (position == null) {
            /*如果从外面传进来的position为空，则使用系统定位的LatLng位置*/
        	LatLng tempPosition = mCurrentLcoationMarkerOptions.getPosition();
            if(tempPosition != null){
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tempPosition, mMap.getCameraPosition().zoom));
            }
        } else {
            // The first real position creates the options with the current-location icon; later
            // calls only move them.
            if (mCurrentLcoationMarkerOptions == null) {
                mCurrentLcoationMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.current_location))
                        .position(new LatLng(position.getLatitude(), position.getLongitude()));

            } else {
                mCurrentLcoationMarkerOptions.position(new LatLng(position.getLatitude(), position
                        .getLongitude()));
            }
            //先删除上次显示的当前位置标记
            if (mLocationMarker != null) {
                mLocationMarker.remove();
            }
            
            mLocationMarker = mMap.addMarker(mCurrentLcoationMarkerOptions);
            // Zooms to a fixed level 14 only when camerad is true; otherwise just the marker
            // moves.
            if(true == camerad){
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(position
                        .getLatitude(), position.getLongitude()), 14);
                mMap.animateCamera(cu);
            }
        }
    }
}
