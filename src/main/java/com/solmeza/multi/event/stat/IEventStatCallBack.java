/*
 * Receives whether an upload posted through EventUpload succeeded or failed.
 */
package com.solmeza.multi.event.stat;

public interface IEventStatCallBack {

    void onSuccess();

    void onFailed();
}
