/*
 * Unparcels Path objects through the raw, untyped Parcelable.Creator interface, so callers receive
 * Object and Object[] holding Path values.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

class PathCreator
  implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return create(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return createArray(size);
  }

  public Path create(Parcel parcel)
  {
    return new Path(parcel);
  }

  public Path[] createArray(int size)
  {
    return new Path[size];
  }
}
