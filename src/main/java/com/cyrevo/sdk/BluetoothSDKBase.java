/*
 * Client-side entry point that binds BluetoothManagerService in the same process with
 * BIND_AUTO_CREATE and forwards connection, hardware-ID and weighing requests to it. The service
 * reference is shared state. It is null until onServiceConnected runs, and null again after
 * unBindService or after the service disconnects. While it is null, each forwarding method returns
 * false or does nothing. The status and data listeners given to the constructor reach the service
 * only once it has connected.
 */
package com.cyrevo.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class BluetoothSDKBase {
    private static final String TAG = "BluetoothSDKBase";
    private Context context; // 上下文
    private BTStatusListener btStatusListener;
    private IDataListener dataListener;
    protected BluetoothManagerService bluetoothManagerService; // 蓝牙处理的Service
    /**
     * 服务连接时获取到的ServiceConnection
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            // Casting to LocalBinder works only because the service runs in this process. The init
            // call must happen here because the listeners can be handed over only after the
            // service is bound.
            bluetoothManagerService = ((BluetoothManagerService.LocalBinder) service).getService();
            // init
            bluetoothManagerService.init(btStatusListener, dataListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected");
            // 断开连接
            bluetoothManagerService.disconnectBT();
            // Clearing the reference makes later calls return false until the system reconnects
            // the service.
            bluetoothManagerService = null;
        }
    };

    public BluetoothSDKBase(Context activity, BTStatusListener btStatusListener,IDataListener dataListener) {
        // Only the application context is kept, so the SDK does not hold on to the passed
        // activity.
        this.context = activity.getApplicationContext();
        this.btStatusListener = btStatusListener;
        this.dataListener = dataListener;
    }
    /**
     * 绑定服务
     */
    public boolean bindService() {
        Intent intent = new Intent(context, BluetoothManagerService.class);
        // A false result means no connection callback will follow, so the service reference stays
        // null.
        boolean isSuccess = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (isSuccess) {
            Log.i(TAG, "Bind Service Success");
        } else {
            Log.i(TAG, "Bind Service Failed");
        }
        return isSuccess;
    }

    /**
     * 连接蓝牙设备
     *
     * @param btAddress
     * @param btName
     * @return
     */
    public boolean connectBT(final String btAddress, final String btName) {
        return bluetoothManagerService != null && bluetoothManagerService.connectBT(btAddress, btName);
    }

    /**
     * 断开蓝牙
     */
    public void disconnectBT() {
        if (bluetoothManagerService != null) {
            bluetoothManagerService.disconnectBT();
        }
    }

    /**
     * 判断是否连接蓝牙
     *
     * @return
     */
    public boolean isConnectedBT() {
        return bluetoothManagerService != null && bluetoothManagerService.isConnected();
    }


    public boolean readHardwareID() throws BTNotReadyException {
        return bluetoothManagerService != null && bluetoothManagerService.readHardwareID();
    }

    public boolean readHardwareSoftVar() throws BTNotReadyException {
        return bluetoothManagerService != null && bluetoothManagerService.readHardwareSoftVar();
    }

    /**
     * 重置硬件ID
     *
     * @return
     * @throws BTNotReadyException
     */

    public boolean resetHardWareId() throws BTNotReadyException {
        return bluetoothManagerService != null && bluetoothManagerService.resetHardWareId();
    }

    /**
     * 设置硬件ID
     *
     * @param id
     * @return
     * @throws BTNotReadyException
     */
    public boolean setHardwareID(String id) throws BTNotReadyException {
        return bluetoothManagerService != null && bluetoothManagerService.setHardwareID(id);
    }

    /**
     * 解绑设备
     */
    public void unBindService() {
        // Requires a connected service, because unlike the other methods it does not check
        // bluetoothManagerService for null. The order matters: the link is dropped and the
        // listeners are removed before the binding is released.
        Log.i(TAG, "UnbindService");
        // 断开蓝牙
        bluetoothManagerService.disconnectBT();
        // 移除监听器
        bluetoothManagerService.removeListeners();
        // 解绑定
        context.unbindService(serviceConnection);
        // Cleared here as well because unbinding does not trigger onServiceDisconnected.
        bluetoothManagerService = null;
    }

    /**
     * 测量用户体脂
     *
     * @param height
     * @param age
     * @param gender
     * @return
     * @throws BTNotReadyException
     */
    public boolean weighVisitor(int height, int age, int gender) throws BTNotReadyException {
        // Passes age before height to the service, the reverse of this method's own parameter
        // order; the man and woman variants below do the same.
        return bluetoothManagerService != null && bluetoothManagerService.weighVisitor(age, height, gender);
    }

    /**
     * 测量男用户
     *
     * @param height
     * @param age
     * @return
     * @throws BTNotReadyException
     */
    public boolean weightVisitorMan(int height, int age) throws BTNotReadyException {
        return bluetoothManagerService != null && bluetoothManagerService.weightVisitorMan(age, height);
    }

    /**
     * 测量女用户
     *
     * @param height
     * @param age
     * @return
     * @throws BTNotReadyException
     */
    public boolean weightVisitorWoman(int height, int age) throws BTNotReadyException {
        return bluetoothManagerService != null && bluetoothManagerService.weightVisitorWoman(age, height);
    }
}
