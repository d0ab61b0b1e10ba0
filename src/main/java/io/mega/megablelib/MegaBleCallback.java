package io.mega.megablelib;

import io.mega.megablelib.model.MegaBleDevice;
import io.mega.megablelib.model.MegaBleLive;

/**
 * Callback of {@link MegaBleClient}, implemented by the app. Calls come from the GATT callback thread or from
 * the client's timer threads.
 */
public interface MegaBleCallback {

    /** Connected (with the device) or disconnected (null). */
    void onConnectionStateChange(boolean connected, MegaBleDevice device);

    /** Both notify pipes are open: the app may bind (startWithToken / startWithoutToken). */
    void onStart();

    /**
     * Every method here is called off the main thread, so implementations post view updates to it.
     */
    void onError(int status);

    /** The device gave a new token ("1,2,3,4,5,6"): keep it for startWithToken. */
    void onTokenReceived(String token);

    /** The device asks the user to tap it to confirm the binding. */
    void onKnockDevice();

    void onDeviceInfoReceived(MegaBleDevice device);

    /** Time is set: the app sends the user info (setUserInfo). */
    void onSetUserInfo();

    /** Set-up is done. */
    void onIdle();

    /** Status of a command (MegaBleStatusCode). */
    void onOperationStatus(int status);

    void onLiveDataReceived(MegaBleLive live);

    void onBatteryChanged(int value, int status);

    /**
     * Signal strength in dBm from the last remote RSSI read.
     */
    void onRssiReceived(int rssi);

    void onSyncingDataProgress(int progress);

    void onSyncMonitorDataComplete(byte[] data);

    void onReadyToDfu();
}
