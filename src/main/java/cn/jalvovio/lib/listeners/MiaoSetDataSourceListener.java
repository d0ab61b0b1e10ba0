/*
 * Data-source callbacks: an int result code, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoSetDataSourceListener {

    void onError(int code,String errMsg);

    void onSetDataSourceResult(int code);
}
