/*
 * Single callback receiving a web bind result as an int code.
 */
package cn.jalvovio.lib.listeners;

public interface WebBindResultListener {

    void setBindResult(int code);
}
