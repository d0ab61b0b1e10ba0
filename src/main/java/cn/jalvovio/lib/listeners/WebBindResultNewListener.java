/*
 * Single callback receiving a web bind result code plus a redirect URL string.
 */
package cn.jalvovio.lib.listeners;

public interface WebBindResultNewListener {

    void setBindResult(int code,String redirect_url);
}
