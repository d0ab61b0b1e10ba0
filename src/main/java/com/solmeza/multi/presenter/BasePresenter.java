/*
 * Base for presenters. It holds a Gson instance, the shared ProtocolUtils and its context, checks
 * that Bluetooth is ready, and writes commands as JSON through Protocol.
 */
package com.solmeza.multi.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.nativeprotocol.Protocol;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.BleScanTool;
import com.solmeza.multi.util.ByteDataConvertUtil;
import com.solmeza.multi.util.SPUtils;

public class BasePresenter {
    protected Context context;
    protected ProtocolUtils protocolUtils;
    protected Gson gson;

    /**
     * The context is read once from ProtocolUtils here, so a later change there is not seen by
     * this presenter.
     */
    public BasePresenter() {
        gson = new Gson();
        protocolUtils = ProtocolUtils.getInstance();
        context = protocolUtils.getContext();
    }

    public static int SUCCESS = 0;

    //Bluetooth is not turned on
    public static int BLUETOOTH_NOT_OPEN = -1;

    //Device not connected
    public static int DEVICE_NOT_CONNECT = -2;

    //Mobile phone without bluetooth
    public static int DEVICE_NO_BLUEETOOTH = -3;






    /**
     * Bluetooth being off is checked first, so it returns -1 even when no device is connected.
     * DEVICE_NO_BLUEETOOTH is never returned here.
     */
    public int isAvailable() {
        if (!BleScanTool.getInstance().isBluetoothOpen()) {
            return BLUETOOTH_NOT_OPEN;
        }
        if (!BleManager.getInstance().isDeviceConnected()) {
            return DEVICE_NOT_CONNECT;
        }

        return SUCCESS;
    }

    public long getBindId() {
        return ProtocolUtils.getInstance().getBindId();
    }

    /**
     * Serializes the object to JSON, converts it to bytes and returns whatever WriteJsonData
     * returns for that command id.
     */
    protected int sendCmd(Object object, int id) {
        return Protocol.getInstance().WriteJsonData(ByteDataConvertUtil.getJsonByte(gson.toJson(object)), id);
    }

    protected void remove(String key) {
        SPUtils.remove(key);
    }
}
