/*
 * Callbacks for writing an iBeacon's head, password and UUID, each answered with a return code,
 * and for reading back its head and UUID.
 */
package com.solmeza.multi.ble;

import com.solmeza.multi.entity.IBeaconGetHead;
import com.solmeza.multi.entity.IBeaconGetUUID;
import com.solmeza.multi.entity.IBeaconRetCode;

/**
 * iBeacon 烧写/读取的回调
 */
public interface CommissionCallBack {

    void onWriteHead(IBeaconRetCode retCode);

    void onWritePassWord(IBeaconRetCode retCode);

    void onWriteUuid(IBeaconRetCode retCode);

    void onGetHead(IBeaconGetHead head);

    void onGetUuid(IBeaconGetUUID uuid);
}
