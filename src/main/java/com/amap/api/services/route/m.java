package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for RouteSearch.BusRouteQuery; reading is delegated to the
 * BusRouteQuery(Parcel) constructor, which must read fields in the order they were written.
 */
class m
  implements Parcelable.Creator<RouteSearch.BusRouteQuery>
{
  @Override
  public RouteSearch.BusRouteQuery createFromParcel(Parcel parcel)
  {
    return a(parcel);
  }

  @Override
  public RouteSearch.BusRouteQuery[] newArray(int size)
  {
    return a(size);
  }

  public RouteSearch.BusRouteQuery a(Parcel parcel)
  {
    return new RouteSearch.BusRouteQuery(parcel);
  }

  public RouteSearch.BusRouteQuery[] a(int size)
  {
    return new RouteSearch.BusRouteQuery[size];
  }
}
