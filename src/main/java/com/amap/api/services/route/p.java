package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for RouteSearch.WalkRouteQuery; the WalkRouteQuery(Parcel) constructor must
 * read fields in the order they were written.
 */
class p
  implements Parcelable.Creator<RouteSearch.WalkRouteQuery>
{
  @Override
  public RouteSearch.WalkRouteQuery createFromParcel(Parcel parcel)
  {
    return a(parcel);
  }

  @Override
  public RouteSearch.WalkRouteQuery[] newArray(int size)
  {
    return a(size);
  }

  public RouteSearch.WalkRouteQuery a(Parcel parcel)
  {
    return new RouteSearch.WalkRouteQuery(parcel);
  }

  public RouteSearch.WalkRouteQuery[] a(int size)
  {
    return new RouteSearch.WalkRouteQuery[size];
  }
}
