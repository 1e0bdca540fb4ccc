/*
 * Rebuilds RouteSearch.BusRouteQuery objects from a Parcel for Android's Parcelable mechanism; the
 * interface methods delegate to create and createArray, which call the parcel constructor or
 * allocate the array.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

class BusRouteQueryCreator
  implements Parcelable.Creator<RouteSearch.BusRouteQuery>
{
  @Override
  public RouteSearch.BusRouteQuery createFromParcel(Parcel parcel)
  {
    return create(parcel);
  }

  @Override
  public RouteSearch.BusRouteQuery[] newArray(int size)
  {
    return createArray(size);
  }

  public RouteSearch.BusRouteQuery create(Parcel parcel)
  {
    return new RouteSearch.BusRouteQuery(parcel);
  }

  public RouteSearch.BusRouteQuery[] createArray(int size)
  {
    return new RouteSearch.BusRouteQuery[size];
  }
}
