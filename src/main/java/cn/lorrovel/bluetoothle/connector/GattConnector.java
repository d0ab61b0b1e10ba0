/*
 * Manages the GATT client connection to one BluetoothDevice by acting as its
 * BluetoothGattCallback. Calls such as connect, connectDelayed, discoverServices and close only
 * post messages to GattConnectorHandler on the main looper, which then runs doConnect, doClose or
 * doDiscoverServices under lock. GATT callbacks update connectState and gatt under the same lock
 * and post result messages, so the subclass hooks run on the main looper. Connect attempts are
 * spaced by connectInterval from lastConnectTime, and connect and discovery each arm a 60 s
 * timeout that turns into a failure message.
 */
package cn.lorrovel.bluetoothle.connector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.util.Log;

import cn.lorrovel.bluetoothle.BluetoothLeApp;
import cn.lorrovel.bluetoothle.BluetoothLeUtil;

abstract class GattConnector extends BluetoothGattCallback {
    private static final String TAG = "GattConnector";
    /**
     * 连接及服务发现超时时间
     */
    private static final int CONNECT_TIMEOUT_MS = 60 * 1000;

    /**
     * 默认两次调用连接间隔
     */
    private static int connectInterval = 1000;

    static {
        // Spacing between connect attempts is 1000 ms by default and 2500 ms on one specific
        // device model; the model name is logged whether or not debug is on.
        String module = Build.MODEL;
        if ("Nexus 5".equals(module)) {
            connectInterval = 1000 * 2 + 500;
        }
        Log.e(TAG, "module:" + module);
    }

    /**
     * Codes 0-3 are requests, 10-13 are results posted from GATT callbacks, and 20-21 are
     * timeouts; GattConnectorHandler handles all of them.
     */
    private static final int MSG_CONNECT = 0;
    private static final int MSG_DISCONNECT = 1;
    private static final int MSG_DISCOVER = 2;
    private static final int MSG_DISCONNECTED = 3;
    private static final int MSG_CONNECTED = 10;
    private static final int MSG_CONNECT_FAILED = 11;
    private static final int MSG_SERVICES_DISCOVERED = 12;
    private static final int MSG_DISCOVER_FAILED = 13;
    private static final int MSG_CONNECT_TIMEOUT = 20;
    private static final int MSG_DISCOVER_TIMEOUT = 21;

    private BluetoothDevice device;
    private Context context;
    /**
     * Set by each doClose call that passes true, never cleared by doClose, and cleared only by
     * doConnect; isCloseActive reads it without the lock.
     */
    private volatile boolean closeActive = false;
    private ConnectState connectState;
    private BluetoothGatt gatt;
    /**
     * Time of the last connectGatt call. It is 0 before the first attempt and after any connection
     * state callback, and then connect is not throttled.
     */
    private long lastConnectTime;

    GattConnectorHandler handler;
    private final Object lock;

    /**
     * The handler is bound to the main looper, so the do* steps it dispatches and the hooks they
     * trigger run there; the state starts as DISCONNECTED with lastConnectTime 0.
     */
    public GattConnector(Context context, BluetoothDevice device) {
        BluetoothLeApp.isInited();
        this.context = context.getApplicationContext();
        this.device = device;
        connectState = ConnectState.DISCONNECTED;
        handler = new GattConnectorHandler(this, Looper.getMainLooper());
        lock = new Object();
    }

    private void doConnect() {
        synchronized (lock) {
            if (BluetoothLeApp.isDebugEnable()) {
                Log.d(TAG, "_connect()---> mConnectState:" + connectState.toString());
            }

            // An existing gatt is kept when it is already connected, or when it is still
            // connecting and the attempt began under 10 s ago; any other gatt is closed silently
            // and marked active before reconnecting.
            if (gatt != null) {
                if (connectState.equals(ConnectState.CONNECTED)
                        || connectState.equals(ConnectState.SERVICES_DISCOVERED)) {
                    if (BluetoothLeApp.isDebugEnable()) {
                        Log.w(TAG, "_connect()---> Illegal mConnectState: already connected");
                    }
                    return;
                }
                if (connectState.equals(ConnectState.CONNECTING)) {
                    if (System.currentTimeMillis() - lastConnectTime < 10 * 1000) {
                        if (BluetoothLeApp.isDebugEnable()) {
                            Log.w(TAG, "_connect()---> Illegal mConnectState: connect too frequently");
                        }
                        return;
                    }
                }
                doClose(true, false);
            }

            //上面的操作可能会改变状态
            if (!connectState.equals(ConnectState.DISCONNECTED)) {
                if (BluetoothLeApp.isDebugEnable()) {
                    Log.w(TAG, "_connect()---> Illegal mConnectState:" + connectState.toString());
                }
                // Reached when there was no gatt but the state was still not DISCONNECTED; doClose
                // resets it without a notification.
                doClose(true, false);
            }

            // Clearing closeActive keeps callbacks for this attempt from being taken as belonging
            // to an earlier user close.
            closeActive = false;
            connectState = ConnectState.CONNECTING;
            notifyStateChanged(connectState);
            lastConnectTime = System.currentTimeMillis();
            // autoConnect is false, so the stack makes a direct attempt; results arrive in
            // onConnectionStateChange on this object.
            gatt = device.connectGatt(context, false, this);
            // A null gatt means no attempt was made. The state falls back to DISCONNECTED without
            // a DISCONNECTED notification, Bluetooth is restarted, and onConnectFailed runs at
            // once while the lock is still held.
            if (gatt == null) {
                connectState = ConnectState.DISCONNECTED;

                BluetoothLeApp.restartBluetooth();
                onConnectFailed();
                if (BluetoothLeApp.isDebugEnable()) {
                    Log.e(TAG, "_connect()---> BluetoothDevice.connectGatt() return null, now restart bluetooth!!!");
                }
            } else {
                // Re-arms the 60,000 ms connect timeout; if no connection state callback removes
                // it first, it becomes MSG_CONNECT_FAILED.
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);
            }
        }
    }

    /**
     * Only a DISCONNECTED notification carries the closeActive flag; every other state reports
     * false.
     */
    private void notifyStateChanged(ConnectState state) {
        onConnectStateChanged(state,
                state.equals(ConnectState.DISCONNECTED) ? isCloseActive() : false);
    }

    /**
     * 真正执行关闭，不能直接调用
     *
     * @return 是否已经关闭
     */
    private boolean doClose(boolean closeActive, boolean needMsg) {
        synchronized (lock) {
            if (BluetoothLeApp.isDebugEnable()) {
                Log.d(TAG, "_close()---> mConnectState:" + connectState.toString());
            }

            if (gatt != null) {
                gatt.close();
                gatt = null;
            }

            // hasClose is computed before the flag merge, so it is true only when an earlier
            // active close already left the state DISCONNECTED. Example: close() posts
            // MSG_DISCONNECT, and its doClose(true, true) sees CONNECTING with false, notifies
            // DISCONNECTED with closeActive true and returns false. A later MSG_CONNECT_FAILED
            // then calls doClose(true, false), gets true and skips onConnectFailed.
            boolean hasClose = connectState.equals(ConnectState.DISCONNECTED) && this.closeActive;
            // The OR keeps an earlier active close: a passive close (false) never clears it.
            this.closeActive = this.closeActive || closeActive;

            if (BluetoothLeApp.isDebugEnable()) {
                Log.d(TAG, "_close()---> mCloseActive:" + this.closeActive);
            }

            connectState = ConnectState.DISCONNECTED;
            // The same active close never sends DISCONNECTED twice, and no notification goes out
            // when the caller passed needMsg false.
            if (needMsg && !hasClose) {
                notifyStateChanged(connectState);
            }
            return hasClose;
        }
    }

    /**
     * 真正执行服务发现，不能直接调用
     */
    final void doDiscoverServices() {
        // Discovery starts only with a gatt in the CONNECTED or SERVICES_DISCOVERED state; in any
        // other state the request is dropped with no failure callback.
        synchronized (lock) {
            if (BluetoothLeApp.isDebugEnable()) {
                Log.d(TAG, "_discoverServices()---> mConnectState:" + connectState.toString());
            }
            if (gatt != null && (connectState.equals(ConnectState.CONNECTED) || connectState.equals(ConnectState.SERVICES_DISCOVERED))) {
                if (gatt.discoverServices()) {
                    // The 60,000 ms discovery timeout is armed only when discoverServices()
                    // accepted the request; a rejected request fails at once through
                    // MSG_DISCOVER_FAILED.
                    handler.sendEmptyMessageDelayed(MSG_DISCOVER_TIMEOUT, CONNECT_TIMEOUT_MS);
                } else {
                    handler.sendEmptyMessage(MSG_DISCOVER_FAILED);
                }
            }
        }
    }

    /**
     * 带延时连接
     *
     * @param extraDelay 额外延时
     */
    final void connectDelayed(long extraDelay) {
        // delay is the time since the last attempt. With connectInterval 1000, an attempt 300 ms
        // ago and extraDelay 500, the connect is posted after (1000 - 300) + 500 = 1200 ms; with
        // lastConnectTime 0 only extraDelay applies.
        long delay = 0;
        synchronized (lock) {
            delay = System.currentTimeMillis() - lastConnectTime;
        }

        //移除已存在的连接操作
        handler.removeMessages(MSG_CONNECT);

        if (delay >= connectInterval) {
            handler.sendEmptyMessageDelayed(MSG_CONNECT, extraDelay);
        } else {
            if (BluetoothLeApp.isDebugEnable()) {
                Log.w(TAG, "connect(long delay) delay " + ((connectInterval - delay) + extraDelay));
            }
            handler.sendEmptyMessageDelayed(MSG_CONNECT, (connectInterval - delay) + extraDelay);
        }
    }

    /**
     * Replaces any pending discovery request with one posted after extraDelay, without the connect
     * spacing.
     */
    final void discoverServicesDelayed(long extraDelay) {
        handler.removeMessages(MSG_DISCOVER);
        handler.sendEmptyMessageDelayed(MSG_DISCOVER, extraDelay);
    }

    /**
     * Subclasses that override close must call this. It cancels a pending connect, both timeouts
     * and a queued connect failure, then MSG_DISCONNECT runs doClose(true, true) on the main
     * looper after any messages already queued ahead of it.
     */
    @CallSuper
    public void close() {
        handler.removeMessages(MSG_CONNECT);
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.removeMessages(MSG_DISCOVER_TIMEOUT);
        handler.removeMessages(MSG_CONNECT_FAILED);
        handler.sendEmptyMessage(MSG_DISCONNECT);
    }

    /**
     * Uses the same spacing as connectDelayed without the extra delay: with connectInterval 2500
     * and an attempt 1000 ms ago, the connect is posted after 1500 ms.
     */
    public final void connect() {
        long delay = 0;
        synchronized (lock) {
            delay = System.currentTimeMillis() - lastConnectTime;
        }

        handler.removeMessages(MSG_CONNECT);
        if (delay >= connectInterval) {
            handler.sendEmptyMessage(MSG_CONNECT);
        } else {
            if (BluetoothLeApp.isDebugEnable()) {
                Log.w(TAG, "connect() delay " + (connectInterval - delay));
            }
            handler.sendEmptyMessageDelayed(MSG_CONNECT, connectInterval - delay);
        }
    }

    /**
     * Posts discovery immediately and replaces any pending request; unlike connect it is not
     * spaced.
     */
    public final void discoverServices() {
        handler.removeMessages(MSG_DISCOVER);
        handler.sendEmptyMessage(MSG_DISCOVER);
    }

    public final BluetoothDevice getBluetoothDevice() {
        return device;
    }

    public final BluetoothGatt getBluetoothGatt() {
        synchronized (lock) {
            return gatt;
        }
    }

    public final ConnectState getConnectState() {
        synchronized (lock) {
            return connectState;
        }
    }

    /**
     * 通常在{@link #onConnectStateChanged(ConnectState, boolean)}中调用。
     * 判断当前是否是用户主动关闭的连接。如果是{@link #onConnectStateChanged(ConnectState, boolean)}
     * 的最后一个参数也为true。如果需要自动重连必须在连接状态变为{@link ConnectState#DISCONNECTED}
     * 且主动关闭为false的情况下进行。
     *
     * @return 是否是主动关闭
     */
    @Deprecated
    public final boolean isCloseActive() {
        return closeActive;
    }

    public final boolean isReady() {
        synchronized (lock) {
            return connectState.equals(ConnectState.SERVICES_DISCOVERED) && gatt != null;
        }
    }

    /**
     * 当连接状态发生变化时调用
     *
     * @param state       当前连接状态
     * @param closeActive 是否是用户手动关闭的连接
     */
    protected abstract void onConnectStateChanged(ConnectState state, boolean closeActive);

    /**
     * 连接失败时回调
     */
    protected abstract void onConnectFailed();

    /**
     * Called on the main looper when discovery fails, is rejected or times out; connectState stays
     * as it was.
     */
    protected abstract void onDiscoverServicesFailed();

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // May run off the main looper, so it only updates state under lock and posts messages. Any
        // state callback counts as an answer, so the connect timeout is cancelled first.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        synchronized (lock) {
            // Resetting lastConnectTime lets the next connect run without the spacing delay.
            lastConnectTime = 0;
            // The gatt from the callback replaces a different held one, so later close and
            // discovery act on the instance the stack reported.
            if (this.gatt != gatt) {
                if (BluetoothLeApp.isDebugEnable()) {
                    Log.w(TAG, "onConnectionStateChange()---> mBluetoothGatt != gatt");
                    if (this.gatt != null) {
                        Log.w(TAG, "onConnectionStateChange()---> mBluetoothGatt mClientIf:" + BluetoothLeUtil.getClientIf(this.gatt));
                    }
                    if (gatt != null) {
                        Log.w(TAG, "onConnectionStateChange()---> gatt mClientIf:" + BluetoothLeUtil.getClientIf(gatt));
                    }
                }
                this.gatt = gatt;
            }

            // With GATT_SUCCESS, only the CONNECTED and DISCONNECTED new states post a message;
            // other states change nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connectState = ConnectState.CONNECTED;
                    if (BluetoothLeApp.isDebugEnable()) {
                        Log.d(TAG, "=================================================");
                        Log.d(TAG, "=============== " + device.getAddress() + " ===============");
                        Log.d(TAG, "=================== CONNECTED ===================");
                        Log.d(TAG, "=================================================");
                    }
                    handler.sendEmptyMessage(MSG_CONNECTED);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (BluetoothLeApp.isDebugEnable()) {
                        Log.d(TAG, "=================================================");
                        Log.d(TAG, "=============== " + device.getAddress() + " ===============");
                        Log.d(TAG, "================== DISCONNECTED =================");
                        Log.d(TAG, "=================================================");
                    }
                    // After an active close the late DISCONNECTED is ignored, so no failure or
                    // disconnect is reported again.
                    if (connectState.equals(ConnectState.DISCONNECTED) && closeActive) {
                        if (BluetoothLeApp.isDebugEnable()) {
                            Log.w(TAG, "onConnectionStateChange()---> Already closed,can not continue do connect");
                        }
                        return;
                    }
                    // Losing an established link is a disconnect; in any other state, such as
                    // CONNECTING, it is a failed attempt.
                    if (connectState.equals(ConnectState.CONNECTED)
                            || connectState.equals(ConnectState.SERVICES_DISCOVERED)) {
                        handler.sendEmptyMessage(MSG_DISCONNECTED);
                        return;
                    }
                    //do Connect Failed
                    handler.sendEmptyMessage(MSG_CONNECT_FAILED);
                }
            } else {
                if (BluetoothLeApp.isDebugEnable()) {
                    Log.e(TAG, "onConnectionStateChange()---> Connection state change error: "
                            + status + " newState: " + newState);
                }
                if (this.gatt != null) {
                    int clientIf = BluetoothLeUtil.getClientIf(this.gatt);
                    if (BluetoothLeApp.isDebugEnable()) {
                        Log.e(TAG, "onConnectionStateChange()---> mBluetoothGatt mClientIf:" + clientIf);
                    }
                    // Nonzero values up to 10 lead to a gatt refresh; 0 or values above 10 restart
                    // Bluetooth.
                    if (clientIf <= 10 && clientIf != 0) {
                        BluetoothLeUtil.gattRefresh(this.gatt);
                    } else {
                        if (BluetoothLeApp.isDebugEnable()) {
                            Log.e(TAG, "onConnectionStateChange()---> mBluetoothGatt mClientIf:" + clientIf + ", now disable bluetooth!!! ");
                        }
                        BluetoothLeApp.restartBluetooth();
                    }
                }

                if (connectState.equals(ConnectState.DISCONNECTED) && closeActive) {
                    if (BluetoothLeApp.isDebugEnable()) {
                        Log.w(TAG, "onConnectionStateChange()---> Already closed,can not continue do connect");
                    }
                    return;
                }
                // Under an error status only a DISCONNECTED new state from an established link
                // counts as a disconnect. Every other case, including errors while still
                // connected, is reported as a connect failure.
                if (newState == BluetoothProfile.STATE_DISCONNECTED
                        && (connectState.equals(ConnectState.CONNECTED)
                        || connectState.equals(ConnectState.SERVICES_DISCOVERED))) {
                    handler.sendEmptyMessage(MSG_DISCONNECTED);
                    return;
                }

                //do Connect Failed If Connect Error
                handler.sendEmptyMessage(MSG_CONNECT_FAILED);
            }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Removes a pending discovery timeout so it cannot fire after this result.
        handler.removeMessages(MSG_DISCOVER_TIMEOUT);
        synchronized (lock) {
            if (this.gatt != gatt) {
                if (BluetoothLeApp.isDebugEnable()) {
                    Log.w(TAG, "onServicesDiscovered()---> mBluetoothGatt != gatt");
                    if (this.gatt != null) {
                        Log.w(TAG, "onServicesDiscovered()---> mBluetoothGatt mClientIf:" + BluetoothLeUtil.getClientIf(this.gatt));
                    }
                    if (gatt != null) {
                        Log.w(TAG, "onServicesDiscovered()---> gatt mClientIf:" + BluetoothLeUtil.getClientIf(gatt));
                    }
                }
                this.gatt = gatt;
            }
            // Success moves the state to SERVICES_DISCOVERED; failure leaves the state unchanged
            // and only posts MSG_DISCOVER_FAILED.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectState = ConnectState.SERVICES_DISCOVERED;

                if (BluetoothLeApp.isDebugEnable()) {
                    Log.d(TAG, "=================================================");
                    Log.d(TAG, "=============== " + device.getAddress() + " ===============");
                    Log.d(TAG, "========== SERVICE DISCOVERED SUCCESS ===========");
                    Log.d(TAG, "=================================================");
                }

                handler.sendEmptyMessage(MSG_SERVICES_DISCOVERED);
            } else {
                if (BluetoothLeApp.isDebugEnable()) {
                    Log.d(TAG, "onServicesDiscovered()---> ServicesDiscovered  status error: " + status);
                    Log.d(TAG, "=================================================");
                    Log.d(TAG, "=============== " + device.getAddress() + " ===============");
                    Log.d(TAG, "========== SERVICE DISCOVERED FAILED ============");
                    Log.d(TAG, "=================================================");
                }
                handler.sendEmptyMessage(MSG_DISCOVER_FAILED);
            }
        }
    }

    /**
     * Static nested class that holds its connector explicitly. Each message maps to one connector
     * step, and the timeout cases re-post as failure messages so timeouts and stack failures share
     * one path.
     */
    static class GattConnectorHandler extends Handler {

        final GattConnector connector;

        public GattConnectorHandler(GattConnector connector, Looper looper) {
            super(looper);
            this.connector = connector;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT:
                    connector.doConnect();
                    break;
                case MSG_DISCONNECT:
                    connector.doClose(true, true);
                    break;
                case MSG_DISCOVER:
                    connector.doDiscoverServices();
                    break;
                case MSG_CONNECTED:
                    connector.notifyStateChanged(ConnectState.CONNECTED);
                    break;
                case MSG_CONNECT_FAILED:
                    //doClose并返回当前是否已经关闭，没有关闭时通知onConnectFailed()
                    if (!connector.doClose(true, false)) {
                        connector.onConnectFailed();
                    } else {
                        if (BluetoothLeApp.isDebugEnable()) {
                            Log.w(TAG, "Already Closed,Should not call onConnectFailed()");
                        }
                    }
                    break;
                case MSG_SERVICES_DISCOVERED:
                    connector.notifyStateChanged(ConnectState.SERVICES_DISCOVERED);
                    break;
                case MSG_DISCONNECTED:
                    // A passive disconnect: the discovery timeout is dropped and doClose(false,
                    // true) notifies DISCONNECTED, with closeActive true only if an earlier active
                    // close set it.
                    connector.handler.removeMessages(MSG_DISCOVER_TIMEOUT);
                    connector.doClose(false, true);
                    break;
                case MSG_DISCOVER_FAILED:
                    connector.onDiscoverServicesFailed();
                    break;
                case MSG_CONNECT_TIMEOUT:
                    if (BluetoothLeApp.isDebugEnable()) {
                        Log.w(TAG, "Connect Time out");
                    }
                    // A timeout is handled exactly like a stack-reported failure, including the
                    // already-closed check.
                    connector.handler.sendEmptyMessage(MSG_CONNECT_FAILED);
                    break;
                case MSG_DISCOVER_TIMEOUT:
                    if (BluetoothLeApp.isDebugEnable()) {
                        Log.w(TAG, "Discover Time out");
                    }
                    // A discovery timeout neither changes connectState nor closes the gatt; only
                    // onDiscoverServicesFailed runs.
                    connector.handler.sendEmptyMessage(MSG_DISCOVER_FAILED);
                    break;
            }
        }
    }
}
