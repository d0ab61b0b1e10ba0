/*
 * Runs a scan through a GalteNexDeviceConnectionTask and reports either the device id it finds or
 * a failure to a ScanDeviceNoListener. Callers get the singleton with getInstance, which also
 * clears the shared static task. They then call scanDevice, which builds and wires a task if none
 * exists, passes it the Wi-Fi details and starts it.
 */
package cn.jalvovio.core.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.log.BleLog;
import cn.jalvovio.lib.listeners.ScanDeviceNoListener;

import com.galtenex.oem.listener.GalteNexDeviceConnectingStatusListener;
import com.galtenex.oem.manager.GalteNexDeviceConnectionTask;

public class GalteNexUtil {
    private static GalteNexDeviceConnectionTask connectionTask;
    private final  String TAG =getClass().getSimpleName();

    private static GalteNexUtil instance;

    private GalteNexUtil(){}

    public static synchronized GalteNexUtil getInstance(){
        if(instance==null){
            instance =new GalteNexUtil();
        }
        // Cleared on every call, so a scanDevice that follows getInstance always creates a fresh
        // task bound to that call's listener.
        connectionTask = null;
        return  instance;
    }

    private void init(ScanDeviceNoListener listener){
        connectionTask  = new GalteNexDeviceConnectionTask();
        connectionTask.init();
        connectionTask.setConnectingStatusListener(new GalteNexDeviceConnectingStatusListener() {
            @Override
            public void onReceiveSuccess(String galteNexDeviceId) {
                    BleLog.i(TAG,"hiPeeDeviceId===="+ galteNexDeviceId);
                    if(!TextUtils.isEmpty(galteNexDeviceId)){
                        listener.onScanResult(galteNexDeviceId);
                        // Null check because getInstance may have cleared the static task after
                        // this one started.
                        if(connectionTask!=null)
                            connectionTask.interrupt();
                    }
            }

            @Override
            public void onFailure() {
                BleLog.i(TAG,"onFailure====");
                listener.onError(0,"扫描失败");
            }
        });
    }
    public void scanDevice(Context  context, String galteNexWifiSSID, String galteNexWifiPass, String serialno,ScanDeviceNoListener listener){
        BleLog.i(TAG,"connectionTask===="+connectionTask);
       // If a task is kept from an earlier scan, this call's listener is not attached to it, and
       // the earlier listener still receives the results.
       if(connectionTask==null){
           this.init(listener);
       }
        connectionTask.initWifiInfo(galteNexWifiSSID,galteNexWifiPass,serialno,context);
        connectionTask.executeConnection();
    }

}
