/*
 * Rebuilds RouteSearch.DriveRouteQuery objects from a Parcel; createFromParcel and newArray
 * forward to create and createArray.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

class DriveRouteQueryCreator
  implements Parcelable.Creator<RouteSearch.DriveRouteQuery>
{
  @Override
  public RouteSearch.DriveRouteQuery createFromParcel(Parcel parcel)
  {
    return create(parcel);
  }

  @Override
  public RouteSearch.DriveRouteQuery[] newArray(int size)
  {
    return createArray(size);
  }

  public RouteSearch.DriveRouteQuery create(Parcel parcel)
  {
    return new RouteSearch.DriveRouteQuery(parcel);
  }

  public RouteSearch.DriveRouteQuery[] createArray(int size)
  {
    // Array elements start null; only the length comes from the caller.
    return new RouteSearch.DriveRouteQuery[size];
  }
}
