/*
 * Callbacks a request task uses to report success with a JSONObject, failure with a status or
 * error code, and each retry.
 */
package cn.jalvovio.core.lib.net.core;

public interface OnHttpResponseListener {
    void onHttpResponseSuccess(int APIId, int mark, Object object, Object dataListener);

    void onHttpResponseFail(int APIId, int mark, int errorFlag, String error, Object dataListener);

    void onHttpResponseReTry(int APIId, int mark, int reTryNum, int reTryNumAll);
}
