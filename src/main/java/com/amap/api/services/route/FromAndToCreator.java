/*
 * Unparcels RouteSearch.FromAndTo objects: the Creator methods forward to create, which calls the
 * parcel constructor, and createArray, which allocates the array.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

class FromAndToCreator
  implements Parcelable.Creator<RouteSearch.FromAndTo>
{
  @Override
  public RouteSearch.FromAndTo createFromParcel(Parcel parcel)
  {
    return create(parcel);
  }

  @Override
  public RouteSearch.FromAndTo[] newArray(int size)
  {
    return createArray(size);
  }

  public RouteSearch.FromAndTo create(Parcel parcel)
  {
    return new RouteSearch.FromAndTo(parcel);
  }

  public RouteSearch.FromAndTo[] createArray(int size)
  {
    return new RouteSearch.FromAndTo[size];
  }
}
