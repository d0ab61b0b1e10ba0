/*
 * Backs ENCSNotification.CREATOR: it builds an instance through the parcel constructor, or a typed
 * array of the requested size.
 */
package com.zalvelio.sportwatch.ble.encslib.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationCreator
    implements Parcelable.Creator
{

    NotificationCreator()
    {
    }

    public final Object createFromParcel(Parcel parcel)
    {
        return new ENCSNotification(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new ENCSNotification[size];
    }
}
