package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for RouteSearch.DriveRouteQuery; the DriveRouteQuery(Parcel) constructor must
 * read fields in the same order they were written.
 */
class n
  implements Parcelable.Creator<RouteSearch.DriveRouteQuery>
{
  @Override
  public RouteSearch.DriveRouteQuery createFromParcel(Parcel parcel)
  {
    return a(parcel);
  }

  @Override
  public RouteSearch.DriveRouteQuery[] newArray(int size)
  {
    return a(size);
  }

  public RouteSearch.DriveRouteQuery a(Parcel parcel)
  {
    return new RouteSearch.DriveRouteQuery(parcel);
  }

  public RouteSearch.DriveRouteQuery[] a(int size)
  {
    return new RouteSearch.DriveRouteQuery[size];
  }
}
