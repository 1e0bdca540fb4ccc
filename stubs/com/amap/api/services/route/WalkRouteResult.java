/* Stand-in for the AMap services' WalkRouteResult: the walk routes found for a query. */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkRouteResult extends RouteResult {
    private final List<WalkPath> mPaths;

    WalkRouteResult(LatLonPoint start, LatLonPoint target, List<WalkPath> paths) {
        super(start, target);
        mPaths = paths;
    }

    public List<WalkPath> getPaths() {
        return mPaths;
    }
}
