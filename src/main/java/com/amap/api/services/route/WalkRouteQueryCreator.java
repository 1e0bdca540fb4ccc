/*
 * Rebuilds RouteSearch.WalkRouteQuery objects from a Parcel; createFromParcel and newArray forward
 * to create and createArray.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

class WalkRouteQueryCreator
  implements Parcelable.Creator<RouteSearch.WalkRouteQuery>
{
  @Override
  public RouteSearch.WalkRouteQuery createFromParcel(Parcel parcel)
  {
    return create(parcel);
  }

  @Override
  public RouteSearch.WalkRouteQuery[] newArray(int size)
  {
    return createArray(size);
  }

  public RouteSearch.WalkRouteQuery create(Parcel parcel)
  {
    return new RouteSearch.WalkRouteQuery(parcel);
  }

  public RouteSearch.WalkRouteQuery[] createArray(int size)
  {
    // Array elements start null; only the length comes from the caller.
    return new RouteSearch.WalkRouteQuery[size];
  }
}
