/*
 * Holds an access token, an open ID and an expiry timestamp behind the UserTokenBean interface,
 * and carries them through Android Parcels in that order.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.UserTokenBean;

public class UserTokenBeanImpl implements UserTokenBean {

    /** 凭证 */
    private String access_token;
    /** 开放ID */
    private String open_id;
    /** 过期时间的时间戳 */
    private long expires_time;

    @Override
    public String getAccess_token() {
        return access_token;
    }

    @Override
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public String getOpen_id() {
        return open_id;
    }

    @Override
    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    /**
     * Returns the stored value as set. Nothing here compares it with the clock, so deciding
     * whether the token has expired is left to callers.
     */
    @Override
    public long getExpires_time() {
        return expires_time;
    }

    @Override
    public void setExpires_time(long expires_time) {
        this.expires_time = expires_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the two strings and then the long. The constructor below reads them back in the same
     * order, so all three must stay aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.access_token);
        dest.writeString(this.open_id);
        dest.writeLong(this.expires_time);
    }

    public UserTokenBeanImpl() {
    }

    /**
     * Restores the three values in writeToParcel order. Outside code reaches it through CREATOR.
     */
    protected UserTokenBeanImpl(Parcel in) {
        this.access_token = in.readString();
        this.open_id = in.readString();
        this.expires_time = in.readLong();
    }

    public static final Parcelable.Creator<UserTokenBeanImpl> CREATOR = new Parcelable.Creator<UserTokenBeanImpl>() {
        @Override
        public UserTokenBeanImpl createFromParcel(Parcel source) {
            return new UserTokenBeanImpl(source);
        }

        @Override
        public UserTokenBeanImpl[] newArray(int size) {
            return new UserTokenBeanImpl[size];
        }
    };
}
