package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for RouteSearch.FromAndTo; the FromAndTo(Parcel) constructor must consume
 * fields in the order they were written.
 */
class o
  implements Parcelable.Creator<RouteSearch.FromAndTo>
{
  @Override
  public RouteSearch.FromAndTo createFromParcel(Parcel parcel)
  {
    return a(parcel);
  }

  @Override
  public RouteSearch.FromAndTo[] newArray(int size)
  {
    return a(size);
  }

  public RouteSearch.FromAndTo a(Parcel parcel)
  {
    return new RouteSearch.FromAndTo(parcel);
  }

  public RouteSearch.FromAndTo[] a(int size)
  {
    return new RouteSearch.FromAndTo[size];
  }
}
