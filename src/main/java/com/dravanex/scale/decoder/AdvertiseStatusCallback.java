/*
 * QNAdvertiseManager forwards its AdvertiseCallback start results to these two methods.
 */
package com.dravanex.scale.decoder;

/**
 * 手机发送广播（把单位告诉广播秤）的结果。
 */
public interface AdvertiseStatusCallback {

    void onStartSuccess();

    void onStartFailure();
}
