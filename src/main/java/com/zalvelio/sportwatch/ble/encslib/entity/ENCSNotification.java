/*
 * Parcelable notification record holding package name, title, text, phone number, post time and
 * category id. writeToParcel writes these six fields in a fixed order and the parcel constructor
 * reads them back in that same order, so the two must change together.
 */
package com.zalvelio.sportwatch.ble.encslib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ENCSNotification
    implements Parcelable
{

    /**
     * phoneNo is "1" until something sets it.
     */
    public ENCSNotification()
    {
        phoneNo = "1";
    }

    /**
     * The parceled phoneNo replaces the "1" default, even when the parceled string is null.
     */
    protected ENCSNotification(Parcel parcel)
    {
        phoneNo = "1";
        packageName = parcel.readString();
        title = parcel.readString();
        text = parcel.readString();
        phoneNo = parcel.readString();
        postTime = parcel.readLong();
        categoryId = parcel.readByte();
    }

    public final String getPhoneNo()
    {
        return phoneNo;
    }

    public final void setCategoryId(byte id)
    {
        categoryId = id;
    }

    public final void setPostTime(long time)
    {
        postTime = time;
    }

    public final void setPhoneNo(String number)
    {
        phoneNo = number;
    }

    public final byte getCategoryId()
    {
        return categoryId;
    }

    public final void setPackageName(String name)
    {
        packageName = name;
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setTitle(String value)
    {
        title = value;
    }

    public final String getText()
    {
        return text;
    }

    public final void setText(String value)
    {
        text = value;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public String toString()
    {
        return (new StringBuilder("ENCSNotification{packageName='")).append(packageName).append('\'').append(", title='").append(title).append('\'').append(", text='").append(text).append('\'').append(", phoneNo='").append(phoneNo).append('\'').append(", postTime=").append(postTime).append(", categoryId=").append(categoryId).append('}').toString();
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(packageName);
        parcel.writeString(title);
        parcel.writeString(text);
        parcel.writeString(phoneNo);
        parcel.writeLong(postTime);
        parcel.writeByte(categoryId);
    }

    /**
     * The Parcelable creator used to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new NotificationCreator();
    private byte categoryId;
    private String packageName;
    private String phoneNo;
    private long postTime;
    private String text;
    private String title;

}
