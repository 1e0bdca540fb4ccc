/* Stand-in for the AMap services' WalkPath: one walk route (see Path). */
package com.amap.api.services.route;

public class WalkPath extends Path {
    WalkPath(float distance, long duration) {
        super(distance, duration);
    }
}
