/*
 * Singleton that relays app requests to BleService and fans replies out to registered listeners.
 * init stores the Application, then starts and binds the service; once bound, onServiceConnected
 * wraps the binder in a Messenger and registers the static replyMessenger with it. Each public
 * command then builds a Message with a numeric code and queues it on a single-thread executor. The
 * package-private re* methods pass events to every listener in the map, while execCallBack reaches
 * only the primary listener. Commands issued before the service is bound are dropped rather than
 * queued.
 */
package cc.norvaria.sdk.ble.manger;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import cc.norvaria.sdk.ble.dfu.DfuHelperS02;
import cc.norvaria.sdk.ble.utils.DeviceInfo;
import cc.norvaria.sdk.ble.utils.MyBleDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.nordicsemi.android.dfu.DfuProgressListener;

/**
 * 类说明: BLE服务器连接管理器
 */
public class BleConnectionManger implements ServiceConnection {
    /**
     * 服务端信使
     */
    Messenger serviceMessenger;

    /**
     * 当服务端回复时，由replyMessenger接收消息
     */
    private static Messenger replyMessenger;
    /**
     * 静态自身对象
     */
    private static BleConnectionManger connection = new BleConnectionManger();
    /**
     * Primary listener, chosen by addConnectionListener with isPrimary; it is the only target of
     * execCallBack and also stays in listeners.
     */
    private BleConnectionInterface bleCallback;
    private Application mContext;

    /**
     * One worker thread, so queued messages are handed over in the same order the commands were
     * called.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();//线程池
    /**
     * Keyed by listener class name, so registering a second instance of the same class replaces
     * the first.
     */
    Map listeners = new HashMap();


    /**
     * 构造
     */
    private BleConnectionManger() {
        serviceMessenger = null;
        // replyMessenger is static but assigned here; the constructor is private and runs once for
        // the static instance, so it is created once.
        replyMessenger = new Messenger(new ConnectionHandler(this));//服务端发送的信息从BleService发送到BleConnectionManger再发送给监听类
    }

    //启动BLE服务
    private void startAndBindService() {
        // Needs mContext from init. Starting the service as well as binding it keeps it running
        // after an unbind.
        Intent i = new Intent(this.mContext, BleService.class);
        this.mContext.startService(i);
        this.mContext.bindService(i, this, Context.BIND_AUTO_CREATE);
    }

    private void sendMessage(Message msg) {
        // Nothing is sent while the service is unbound, which covers every command made before
        // onServiceConnected.
        if (msg != null && this.serviceMessenger != null)
            executorService.execute(new MessageSender(this, msg));
    }

    /**
     * 通知所有监听者重新连接设备
     */
    static void notifyReConnectDevice(BleConnectionManger manger, DeviceInfo info) {
        for (Map.Entry entry : (Set<Map.Entry>) manger.listeners.entrySet()) {
            ((BleConnectionInterface) entry.getValue()).bleReConnectDevice(info);
        }
    }

    /**
     * 通知所有监听者设备电量
     */
    static void notifyPowerLevel(BleConnectionManger manger, byte[] data) {
        // Only the first byte is passed on, so data must hold at least one byte.
        for (Map.Entry entry : (Set<Map.Entry>) manger.listeners.entrySet()) {
            ((BleConnectionInterface) entry.getValue()).blePowerLevel(data[0]);
        }
    }

    /**
     * 通知所有监听者设备工作模式
     */
    static void notifyCoreModule(BleConnectionManger manger, byte[] data) {
        // As with battery, only data[0] reaches the listeners.
        for (Map.Entry entry : (Set<Map.Entry>) manger.listeners.entrySet()) {
            ((BleConnectionInterface) entry.getValue()).bleCoreModule(data[0]);
        }
    }

    /**
     * 通知所有监听者设备断开
     */
    static void notifyDeviceDisconnect(BleConnectionManger manger) {
        for (Map.Entry entry : (Set<Map.Entry>) manger.listeners.entrySet()) {
            ((BleConnectionInterface) entry.getValue()).bleDeviceDisconnect();
        }
    }

    /**
     * 通知所有监听者心率数据错误
     */
    static void notifyHeartDataError(BleConnectionManger manger) {
        for (Map.Entry entry : (Set<Map.Entry>) manger.listeners.entrySet()) {
            ((BleConnectionInterface) entry.getValue()).bleHeartDataError();
        }
    }


    /**
     * 服务端回复的分发：重连成功130，断开113，工作模式114，电量117，心率数据错误115
     */
    void reconnectSucceed(DeviceInfo info) {
        notifyReConnectDevice(this, info);
    }

    void reDisconnect() {
        notifyDeviceDisconnect(this);
    }

    void reCoreState(byte[] data) {
        notifyCoreModule(this, data);
    }

    void reBattery(byte[] data) {
        notifyPowerLevel(this, data);
    }

    void reGarmentState() {
        notifyHeartDataError(this);
    }

    /*
     * 对外提供管理器静态对象
     */
    public static BleConnectionManger getInstance() {
        // The instance exists from class load, but no command reaches the service until init has
        // bound it.
        return connection;
    }

    /*=========================================provide for activity method=============================================*/


    /**
     * 自动连接上一次连接的设备
     * @param deviceAddress
     */
    public void autoConnectBle(final String deviceAddress) {
        // Code 31 carries an address string; the MyBleDevice overload uses code 32.
        Message msg = Message.obtain(null, 31);
        msg.obj = deviceAddress;
        sendMessage(msg);
    }

    /**
     * 自动连接上一次连接的设备
     * @param deviceAddress
     */
    public void autoConnectBle(MyBleDevice deviceAddress) {
            Message msg = Message.obtain(null, 32);
        msg.obj = deviceAddress;
        sendMessage(msg);
    }

    /**
     * 切换ECG通道
     */
    public void switchEcgChannel(boolean isOpen) {
        Message removeMessage = Message.obtain(null, 29);
        // The boolean is boxed into obj for the service to read.
        removeMessage.obj = isOpen;
        sendMessage(removeMessage);
    }


    /**
     * 蓝牙广播通知回调客户端连接
     *
     * @param dataType
     * @param status
     */
    public void execCallBack(int dataType, int status) {
        // Calls are ignored when no primary listener is set.
        if (this.bleCallback != null) {
            this.bleCallback.bleDataCallBack(dataType, status);
        }
    }

    public synchronized void addConnectionListener(BleConnectionInterface listener,boolean isPrimary) {
        try {
            // The class name is the key, so add and remove match listeners by class rather than by
            // instance.
            String key = listener.getClass().getName();
            this.listeners.put(key, listener);
            // A later primary replaces the earlier one as bleCallback, while the earlier one stays
            // in the map.
            if(isPrimary){
                this.bleCallback = listener;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public synchronized void removeConnectionListener(BleConnectionInterface listener) {
        try {
            String key = listener.getClass().getName();
            if(this.listeners.containsKey(key)){
                this.listeners.remove(key);
            }
            String primaryKey = this.bleCallback.getClass().getName();
            if(this.bleCallback!=null&&primaryKey.equals(key)){
                this.bleCallback = null;
            }
        } catch (Exception e) {
        }
    }
    /**
     * 启动蓝牙服务
     *
     * @param context
     */

    public void init(Application context) {
        // Must run before any command, since startAndBindService reads the context set here.
        this.mContext = context;
        startAndBindService();
    }

    /**
     * 蓝牙服务器连接成功->通过Handle将context句柄信使重新传入BleService
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Code 10 carries replyTo so the service can answer through replyMessenger.
        serviceMessenger = new Messenger(service);
        Message msg = Message.obtain(null, 10);
        if (msg != null) {
            msg.replyTo = replyMessenger;//服务端发送的信息从replyMessenger接收
            sendMessage(msg);
        }
    }

    /**
     * 蓝牙服务断开-》执行启动，绑定
     *
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Rebinding reuses the stored Application, so the app need not call init again.
        startAndBindService();
    }


    /**
     * 蓝牙扫描
     */
    public void searchDevice() {
        Message msg = Message.obtain(null, 11);
        sendMessage(msg);
    }

    /**
     * 蓝牙连接
     *address 设备
     */
    public void connectDevice(MyBleDevice address) {
        Message msg = Message.obtain(null, 12);
        msg.obj = address;
        sendMessage(msg);
    }

    public void disconnect() {
        Message msg = Message.obtain(null, 13);
        sendMessage(msg);
    }


    /**
     * 改变蓝牙名字
     *
     * @param address 名字
     */
    public void changeBleName(final String address) {
        Message msg = Message.obtain(null, 23);
        msg.obj = address;
        sendMessage(msg);
    }

    /**获取设备工作模式状态
     *
     */
    public void fetchCoreMode() {
        Message msg = Message.obtain(null, 18);
        sendMessage(msg);
    }

    /**
     * 获取蓝牙设备电量
     */
    public void fetchPowerLevel() {
        Message msg = Message.obtain(null, 14);
        sendMessage(msg);
    }

    /**
     * 触发升级过程
     */
    public void sendUpdateBleStart() {
        Message msg = Message.obtain(null, 24);
        sendMessage(msg);
    }
    /**
     * 显示蓝牙升级结果
     *
     */
    public void showUpdateResult() {
        Message msg = Message.obtain(null, 25);
        sendMessage(msg);
    }

    /**
     * 清除蓝牙连接第三方注册回调和 信使
     *
     */
    public void clearAll() {
        // The disconnect message is queued before code 30, so the service gets them in that order;
        // the listeners are cleared at once, so the re* methods notify no one afterwards.
        disconnect();//断开连接
        listeners.clear();
        bleCallback = null;
        Message msg = Message.obtain(null, 30);
        sendMessage(msg);
    }

    /**
     * 设置设备文件路径 触发升级过程
     *
     * @param filePath
     */
    public int startDfu(Context context,final String filePath,final String address,DfuProgressListener listener) {
        // A new helper is made for each call and its setZipFile result is returned as is; this
        // path does not pass through BleService.
        DfuHelperS02 dfuHelperS02 = new DfuHelperS02(context);
        return dfuHelperS02.setZipFile(filePath,address,listener);
    }

}
