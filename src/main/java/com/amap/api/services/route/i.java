package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Path; rebuilds each instance through the Path(Parcel) constructor, so
 * field order there must match the write side.
 */
class i
  implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return a(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return a(size);
  }

  public Path a(Parcel parcel)
  {
    return new Path(parcel);
  }

  public Path[] a(int size)
  {
    return new Path[size];
  }
}
