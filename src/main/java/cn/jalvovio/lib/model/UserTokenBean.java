/*
 * Parcelable accessors for an access token string, a long expiry time and an open id string.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

public interface UserTokenBean extends Parcelable {
    public String getAccess_token() ;

    public void setAccess_token(String access_token);

    public long getExpires_time() ;

    public void setExpires_time(long expires_time);

    public String getOpen_id();

    public void setOpen_id(String open_id);
}
