/*
 * Shows recommended routes from the current position to a target place read from the intent, on a
 * map view supplied by ExtendGaodeManager. onCreate reads the target and the preferred route mode,
 * embeds the map, asks for the target's address in the background and, once the current location
 * arrives, starts the route search with a timeout watch. onRouteSearched then swaps the searching
 * panel for the list and preselects a path, and list clicks change the selection. Both go through
 * selectRoutePath, which keeps mSelected, the map and the radio buttons in step. The activity
 * forwards its lifecycle calls to the manager.
 */
package com.example.android.notepad.reminder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.reminder.ExtendGaodeManager.RoutePathInfo;
import com.example.android.notepad.reminder.GeoAlarmContract.AddressInfo;
import com.example.android.notepad.util.Log;

/**
 * Recommended routes from the current position to a reminder's place (extras "lat", "lon",
 * "route_type", "route_mode"): the paths found are listed with their travel time, and the chosen
 * one is shown on the map.
 */
public class RouteRecommendedActivity extends Activity implements
        ExtendGaodeManager.OnRouteSearchedListener, AdapterView.OnItemClickListener {
    private static final String TAG = "RouteRecommendedActivity";

    private ExtendGaodeManager mExtendGaodeManager;
    /**
     * Target of the search: lat and lon are set in onCreate, and address and city are filled in
     * later by the address lookup callback.
     */
    private final AddressInfo mTarget = new AddressInfo();
    private int mRouteMode;
    /**
     * Starts empty rather than null, so the adapter reports zero rows until results arrive.
     */
    private RoutePathInfo[] mRoutePaths = new RoutePathInfo[0];
    /**
     * Index of the path shown on the map; -1 leaves every radio button unchecked before the first
     * result.
     */
    private int mSelected = -1;
    private ListView mRoutePathList;
    private View mSearchingContainer;
    private View mSearchingProgress;
    private TextView mSearchingTitle;
    private TextView mDestination;
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mRoutePaths.length;
        }

        @Override
        public Object getItem(int position) {
            return mRoutePaths[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row view when the list offers one. The label comes from the manager by
            // list position, the time from the path's duration, and only the row at mSelected is
            // checked.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(RouteRecommendedActivity.this)
                        .inflate(R.layout.layout_route_path_list_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.routpath_mode))
                    .setText(mExtendGaodeManager.getTextIdByindex(position));
            ((TextView) view.findViewById(R.id.routpath_used_time))
                    .setText(RemindUtils.formatTime(RouteRecommendedActivity.this, mRoutePaths[position].duration));
            ((CompoundButton) view.findViewById(R.id.routpath_radio_button)).setChecked(position == mSelected);
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once when geo reminders are off, so mExtendGaodeManager stays null; that is
        // why the lifecycle methods below check it.
        if (!RemindUtils.isGeoReminderEnable(this)) {
            finish();
            return;
        }
        Intent intent = getIntent();
        // Missing coordinates default to 0, and a missing route mode defaults to
        // ROUTE_MODE_SAVETIME.
        mTarget.lat = intent.getDoubleExtra(RemindUtils.REMINDER_KEY_LAT, 0);
        mTarget.lon = intent.getDoubleExtra(RemindUtils.REMINDER_KEY_LON, 0);
        mRouteMode = intent.getIntExtra(RemindUtils.REMINDER_KEY_ROUTE_MODE, ExtendGaodeManager.ROUTE_MODE_SAVETIME);

        setContentView(R.layout.layout_recomend_activity);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_recommend_route);
        }
        mExtendGaodeManager = new ExtendGaodeManager(this);
        // The saved state is handed to the manager before its view is added to the layout.
        mExtendGaodeManager.onCreate(savedInstanceState);
        ((FrameLayout) findViewById(R.id.map_container)).addView(mExtendGaodeManager.getContentView());
        mExtendGaodeManager.disableShowingExtras();
        mExtendGaodeManager.setMarkerClickEnable(true);
        // The route overlay frames the whole route, so the first position must not zoom in.
        mExtendGaodeManager.setNeedGiveDefaultZoom(false);
        mExtendGaodeManager.setRouteType(intent.getIntExtra(RemindUtils.REMINDER_KEY_ROUTE_TYPE,
                ExtendGaodeManager.ROUTE_TYPE_DRIVE));
        // Search results come back through onRouteSearched.
        mExtendGaodeManager.setOnRouteSearchedListener(this);

        mRoutePathList = (ListView) findViewById(R.id.rout_path_list);
        mRoutePathList.setAdapter(mAdapter);
        mRoutePathList.setOnItemClickListener(this);
        mSearchingContainer = findViewById(R.id.route_searching_container);
        mSearchingProgress = findViewById(R.id.route_searching_progressBar);
        mSearchingTitle = (TextView) findViewById(R.id.route_searching_title);
        mDestination = (TextView) findViewById(R.id.destionation);
        findViewById(R.id.close_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs apart from the route search; the destination label and the target's address fields
        // are filled in whenever the lookup answers.
        ExtendGaodeManager.getAddressAsync(this, mTarget.lat, mTarget.lon,
                new ExtendGaodeManager.onDestinationChangedListener() {
                    @Override
                    public void onDestinationChanged(AddressInfo dest) {
                        mTarget.formatAddress = dest.formatAddress;
                        mTarget.city = dest.city;
                        mDestination.setText(dest.formatAddress);
                    }
                });
        // The searching panel stays up until onRouteSearched replaces it with the list or a
        // failure text.
        showSearching(R.string.searching_route_path, true);
        mExtendGaodeManager.getCurrentLocation(new ExtendGaodeManager.onDestinationChangedListener() {
            @Override
            public void onDestinationChanged(AddressInfo start) {
                Log.i(TAG, "searching routes from the current position");
                // The search needs the start position, so it begins only inside the location
                // callback, and the timeout watch starts with it.
                mExtendGaodeManager.beginRouteSearch(RouteRecommendedActivity.this, start, mTarget);
                mExtendGaodeManager.beginTimeOutMonitor();
            }
        });
    }

    /**
     * Shows the status panel with the given text and hides the list; passing false for searching
     * hides the spinner, which is used for the failure message.
     */
    private void showSearching(int textId, boolean searching) {
        mSearchingContainer.setVisibility(View.VISIBLE);
        mSearchingTitle.setText(textId);
        mSearchingProgress.setVisibility(searching ? View.VISIBLE : View.GONE);
        mRoutePathList.setVisibility(View.GONE);
    }

    @Override
    public void onRouteSearched(RoutePathInfo... routePathInfo) {
        // Results that arrive once the activity is finishing or destroyed are dropped, so the
        // views of a closing screen are not touched.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // A null result counts as no routes, and the failure text is shown without a spinner.
        mRoutePaths = routePathInfo == null ? new RoutePathInfo[0] : routePathInfo;
        if (mRoutePaths.length == 0) {
            showSearching(R.string.searching_route_path_failed, false);
            return;
        }
        mSearchingContainer.setVisibility(View.GONE);
        mRoutePathList.setVisibility(View.VISIBLE);
        // Preselects the first path whose mode equals mRouteMode, else the first path. For
        // example, with three paths and only the second matching, index 1 is chosen; with no
        // match, index 0 is chosen.
        int selected = 0;
        for (int i = 0; i < mRoutePaths.length; i++) {
            if (mRoutePaths[i].routeMode == mRouteMode) {
                selected = i;
                break;
            }
        }
        selectRoutePath(selected);
    }

    /**
     * position must index mRoutePaths. The map shows that path, and notifyDataSetChanged redraws
     * every row so that only its radio button stays checked.
     */
    private void selectRoutePath(int position) {
        mSelected = position;
        mExtendGaodeManager.showRoutePathInfo(mRoutePaths[position]);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the path array are ignored.
        if (position >= 0 && position < mRoutePaths.length) {
            selectRoutePath(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mExtendGaodeManager != null) {
            mExtendGaodeManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mExtendGaodeManager != null) {
            mExtendGaodeManager.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mExtendGaodeManager != null) {
            mExtendGaodeManager.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExtendGaodeManager != null) {
            mExtendGaodeManager.onDestroy();
        }
    }
}
