/*
 * Singleton that links the app to a Bluetooth serial converter and uses it to scan for, connect to
 * and talk with BLE devices; it also runs a classic discovery filtered by device name. Commands
 * are framed by getSendMSG and written through a lazily created BluetoothThread, which posts its
 * replies back to mHandler, where each reply packet is routed by its type byte to one of the
 * registered callbacks. Reading, writing or enabling notifications on a characteristic is a chain
 * of three steps: the public call stores the pending operation and the characteristic's short UUID
 * and then asks for the service; the service reply (type 11) triggers scanChar; and the
 * characteristic-handle reply (type 12) runs the stored operation. The connection handle for the
 * address passed to connectToDevices is stored when the connect event arrives, and every
 * per-device command begins with it. instance(Context) must be called before doDiscovery, because
 * the broadcast receiver is registered on that context.
 */
package com.gallalix.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gallalix.intf.BLEDevConnectedResultCB;
import com.gallalix.intf.BlueConverConnectedCB;
import com.gallalix.intf.BlueConverScanDevResultCB;
import com.gallalix.intf.BluetoothScanDevicesCB;
import com.gallalix.intf.DeviceNotificationCallBack;
import com.gallalix.intf.DeviceRSSICallBack;
import com.gallalix.intf.ReadCharCallBack;
import com.zendatro.bleutil.BLEcommend;
import com.zendatro.bleutil.BLEstr;
import com.zendatro.bleutil.ParseByte;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtil {
    private static final String TAG = "BluetoothUtil";
    /**
     * Created eagerly when the class loads, so the constructor's default-adapter lookup and the
     * Handler below run on whichever thread loads it first.
     */
    private static BluetoothUtil util = new BluetoothUtil();
    /**
     * These three codes go into charhandlerType and decide what happens once the
     * characteristic-handle reply (type 12) arrives.
     */
    private static final int GETCHARHANDLER_TYPE_READ = 0x01;
    private static final int GETCHARHANDLER_TYPE_WRITE = 0x02;
    private static final int GETCHARHANDLER_TYPE_NOTIFY = 0x03;

    private static BluetoothAdapter bluetooth;
    /**
     * Static and replaced on every instance(c) call, so receivers are registered on and
     * unregistered from the most recently passed context.
     */
    private static Context context;
    private IntentFilter discoveryFilter = null;
    private BluetoothScanDevicesCB blueScanCB;
    private BlueConverConnectedCB blueConverConnCB;
    private BlueConverScanDevResultCB blueConverScanDevCB;
    private BLEDevConnectedResultCB bleDevConnectCB;
    private DeviceNotificationCallBack devNotifiCB;
    private DeviceRSSICallBack devRssiCB;
    private ReadCharCallBack readCharCB;

    private boolean isBlueConverScan;
    private boolean isConverConnToDev;
    private String mConnectedDeviceName;
    private String connDevAddress = null;
    /**
     * Maps a device address string to the 2-byte connection handle taken from bytes 4 and 5 of a
     * successful connect event. Entries are never removed here, so a disconnected address keeps
     * its old handle.
     */
    private HashMap<String,byte[]> connhandler = new HashMap<String, byte[]>();

    /**
     * Pending-operation state for the three-step characteristic chain. Each field holds one value,
     * so starting a second read, write or notify before the first chain finishes overwrites the
     * first one's type, UUID, data or flag.
     */
    private int charhandlerType;
    private byte[] charUUID;
    private boolean enableNotify;
    private byte[] sendData;


    private BluetoothThread mBluetoothThread;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 连接状态变化
                    Log.e("handleMessage", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // arg1 carries one of BluetoothThread's state constants; any other value is
                    // ignored.
                    switch (msg.arg1) {
                        case BluetoothThread.STATE_CONNECTED:
                            // 已连接
                            blueConverConnCB.connResult(true);
                            break;
                        case BluetoothThread.STATE_CONNECTING:
                            // 连接中
                            blueConverConnCB.connecting();
                            break;
                        case BluetoothThread.STATE_CONNECT_FAILED:
                            // 连接失败
                            blueConverConnCB.connResult(false);
                            break;
                        case BluetoothThread.STATE_CONNECTION_LOST:
                            // 连接丢失
                            blueConverConnCB.connLost();
                            break;
                        default:
                            break;
                    }
                    break;

                case 3:
                    // 已发送的数据
                    byte[] writeBuf = (byte[]) msg.obj;
                    break;

                case 2:
                    // 收到蓝牙转换器回复的数据包
                    byte[] byteResult = msg.getData().getByteArray("byteResult");
                    // Byte 2 selects the packet type. For type 1, a command response, byte 3 names
                    // the command. For most event types, byte 3 is a status where 0x00 means
                    // success.
                    switch (byteResult[2]/*结果类型*/)/*根据蓝牙转换器回复数据包中的类型*/{
                        case 1:
                            switch (byteResult[3]/*命令类型*/){
                                case 3:
                                    // 4、蓝牙BLE设备搜索结果
                                    blueConverScanDevCB.getRsp(byteResult/*命令执行的结果值*/);
                                    break;
                                case 5:
                                    // 6、设备连接结果
                                    bleDevConnectCB.getRsp(byteResult);
                                    break;
                                case 7:
                                    // 8、RSSI数据结果
                                    devRssiCB.getRsp(byteResult);
                                    break;
                                case 10:
                                    // 12、特征句柄结果
                                    readCharCB.getRsp(byteResult);
                                    break;
                                case 12:
                                    // 14、NOTIFICATION结果
                                    devNotifiCB.getRsp(byteResult);
                                    break;
                            }
                            break;
                        case 2:
                            Log.e("", "设备初始化成功");
                            break;
                        case 4:
                            //5、传出广播包数据以及添加设备的信息和温度
                            blueConverScanDevCB.getByteRuselt(byteResult);
                            parsebytearray(byteResult);
                            break;
                        case 5:
                            // 蓝牙BLE设备搜索结束
                            if(byteResult[3] == 0x00){
                                blueConverScanDevCB.isNoBLEDevice(true);//没有发现设备
                            }
                            blueConverScanDevCB.isBLEScanEND();//搜索结束
                            break;


                        case 6:
                            // 3、停止扫描事件
                            if(byteResult[3] == 0x00/*00:成功 其他：失败*/){
                                Log.e("", "停止扫描");
                            }else{
                                Log.e("", "停止扫描失败");
                            }
                            break;

                        case 7:
                            //7、连接事件
                            if(byteResult[3] == 0x00/*00:成功 其他：失败*/){
                                // connResult(true) runs before the handle is stored, so any call
                                // from inside that callback that looks up the handle for
                                // connDevAddress finds no entry yet.
                                bleDevConnectCB.connResult(true);
                                // The handle is filed under connDevAddress, the address from the
                                // most recent connectToDevices, so that call must not be repeated
                                // for another device before this event arrives.
                                connhandler.put(connDevAddress,new byte[]{byteResult[4], byteResult[5]});
                                bleDevConnectCB.getByteRuselt(byteResult);
                            } else {
                                bleDevConnectCB.connResult(false);
                                bleDevConnectCB.getByteRuselt(byteResult);
                            }
                            break;


                        case 8:
                            //11、连接断开事件
                            Log.e("", "连接已断开" );
                            bleDevConnectCB.connResult(false);
                            // Clearing the address makes read, write and enableNotify return early
                            // until connectToDevices is called again. The connhandler entry is
                            // left in place.
                            connDevAddress = null;
                            break;

                        case 9:
                            // 9、RSSI上报事件
                            if(byteResult[3] == 0x00/*00:成功 其他：失败*/){
                                devRssiCB.ableResult(true);
                            }else{
                                devRssiCB.ableResult(false);
                            }
                            break;

                        case 10:
                            // 10、RSSI数据
                            devRssiCB.getRssi(byteResult[5]);
                            break;
                        case 11:
                            // 13、服务器返回服务句柄
                            byte[] hd1 = new byte[2];
                            byte[] hd2 = new byte[2];
                            hd1[0] = byteResult[4];
                            hd1[1] = byteResult[5];
                            hd2[0] = byteResult[6];
                            hd2[1] = byteResult[7];
                            scanChar(hd1, hd2,charUUID);
                            break;
                        case 12:
                            // 15、返回特征句柄
                            byte[] charhandler = new byte[2];
                            // Bytes 4–5 are the characteristic handle used as the target of the
                            // pending operation.
                            charhandler[0] = byteResult[4];
                            charhandler[1] = byteResult[5];
                            Log.e("MSG_DISCOVER_CHAR", "charhandler:"+HexUtils.bytesToHexString(charhandler));
                            Log.e("MSG_DISCOVER_CHAR", "charhandlerType:"+charhandlerType);

                            // A type that matches none of the three codes, such as the initial 0,
                            // makes the reply do nothing.
                            switch (charhandlerType){
                                case GETCHARHANDLER_TYPE_READ:
                                    readCharValue(charhandler);
                                    break;
                                case GETCHARHANDLER_TYPE_WRITE:
                                    writeCharValue(charhandler);
                                    break;
                                case GETCHARHANDLER_TYPE_NOTIFY:
                                    enableCharNotification(charhandler);
                                    break;
                            }
                            break;
                        case 14:
                            // 16、读特征响应包含读到的数据
                            if(byteResult[3] == 0x00/*00:成功 其他：失败*/){
                                // Byte 4 is the data length and the data starts at byte 5;
                                // Math.min clamps the length to what the packet holds. For
                                // example, a 9-byte packet claiming 6 gives len = min(6, 4) = 4
                                // and copies bytes 5 to 8. Because the length byte is signed, a
                                // value of 0x80 or above is negative, the loop never runs and an
                                // empty array is delivered.
                                int len = Math.min(byteResult[4], byteResult.length - 5);
                                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                                for (int i = 0; i < len; i++) {
                                    bout.write(byteResult[i+5]);
                                }
                                readCharCB.getByteRuselt(bout.toByteArray());
                                try {
                                    bout.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        case 15:
                            // 17、NOTIFICATION响应
                            if(byteResult[3] == 0x00/*00:成功 其他：失败*/){
                                devNotifiCB.ableResult(true);
                            }else{
                                devNotifiCB.ableResult(false);
                            }
                            break;

                        case 16:
                            // 18、NOTIFICATION数据包
                            int len = Math.min(byteResult[5], byteResult.length - 6);
                            ByteArrayOutputStream bout = new ByteArrayOutputStream();
                            for (int i = 0; i < len; i++) {
                                bout.write(byteResult[i+6]);
                            }
                            devNotifiCB.getByteRuselt(bout.toByteArray());
                            try {
                                bout.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 13:
                            // 19、写特征返回值
                            if(byteResult[3] == 0x00/*00:成功 其他：失败*/){
                                Log.e("", "写入成功");
                            }else{
                                Log.e("", "写入失败");
                            }
                            break;

                    }
                    break;

                case 4:
                    // 与设备进行连接,设备名称信息并保存
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    Log.e("", "已连接到：" + mConnectedDeviceName);
                    break;

                case 5:
                    Log.e("", msg.getData().getString("toast"));
                    break;
            }
        }
    };

    /**
     * Returns early unless the packet holds a complete 29-byte segment. The address is built from
     * bytes 8 down to 3, so the device's bytes appear in reverse order: bytes 3..8 = 11 22 33 44
     * 55 66 give "66:55:44:33:22:11".
     */
    private void parsebytearray(byte[] b_devdata){
        byte[] data = HexUtils.dataToBonBonBeardata(b_devdata);
        if (data == null)                 //数据包不完整
            return;
        StringBuffer buffer = new StringBuffer();
        for (int i = 8; i>2; i--){
            String mac = Integer.toHexString(b_devdata[i] & 0xff);
            if(mac.length() == 1){
                // Pads single-digit values so 0x0a becomes "0a" rather than "a".
                mac = 0+mac;
            }
            // Index 3 is the last octet written, so it gets no trailing colon.
            if (i !=3){
                buffer.append(mac+":");
            }else {
                buffer.append(mac);
            }
        }
        ParseByte parseByte = new ParseByte(data);
        String devname = parseByte.getDevname();
        int temperature = parseByte.getTemperature();

        if (devname!= null){
            // Only packets whose segment yields a device name are reported, and the address is
            // upper-cased first.
            blueConverScanDevCB.getResult(devname,buffer.toString().toUpperCase(),temperature);
        }

    }
    /**
     * 蓝牙扫描广播
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 得到的广播Action
            String action = intent.getAction();
            //发现了蓝牙设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 从Intent中获取扫描到的远程蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // RSSI
                short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                // Only devices whose name contains "Health Monitor" are passed on; unnamed devices
                // are dropped.
                if (device != null && device.getName() != null && device.getName().contains("Health Monitor")) {
                    blueScanCB.scanResult(device.getName(), device.getAddress(), rssi);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {//蓝牙扫描完成
                blueScanCB.scanEnd();
            }
        }
    };

    private BluetoothUtil() {
        bluetooth = BluetoothAdapter.getDefaultAdapter();// 获取BluetoothAdapter对象；
    }

    /**
     * Stores the context for receiver registration and always returns the same shared instance.
     */
    public static BluetoothUtil instance(Context c) {
        context = c;
        return util;
    }

    private void startBluetoothThread(){
        // The thread is created once and reused for all later connects; stopService does not reset
        // this field.
        if(mBluetoothThread == null){
            mBluetoothThread=new BluetoothThread(mHandler);
        }
    }

    /**
     * 返回BluetoothAdapter对象；
     * @return
     */
    public static BluetoothAdapter getBluetoothAdapter() {
        return bluetooth;
    }

    /**
     * 已配对设备
     * @return
     */
    public Set<BluetoothDevice> getBondedDevices() {
        return bluetooth.getBondedDevices();
    }

    /**
     * 扫描设备
     */
    public void doDiscovery(BluetoothScanDevicesCB cb) {
        blueScanCB = cb;
        if (bluetooth != null) {
            regReceiver();
            // Cancelling first means a discovery already in progress restarts rather than
            // continuing.
            if (bluetooth.isDiscovering()) {
                bluetooth.cancelDiscovery();
            }
            bluetooth.startDiscovery();
        }
    }

    /**
     * 停止扫描设备
     */
    public void cancelDiscovery() {
        if (bluetooth != null) {
            bluetooth.cancelDiscovery();
        }
    }

    /**
     * 注册蓝牙广播
     */
    private void regReceiver() {
        // 注册用以接收到已搜索到的蓝牙设备的receiver
        // Register for broadcasts when a device is discovered
        discoveryFilter = new IntentFilter(
                BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered twice, once per action, so unregister's single
        // unregisterReceiver call removes both filters.
        context.registerReceiver(mReceiver, discoveryFilter);
        // Register for broadcasts when discovery has finished
        discoveryFilter = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(mReceiver, discoveryFilter);
    }

    /**
     * 注销蓝牙广播
     */
    public void unregister() {
        if (context != null) {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, so this belongs after doDiscovery.
            context.unregisterReceiver(mReceiver);
        }
    }

    /**
     * 停止后台服务，当服务不再需要时，调用，用于回收资源
     */
    public void stopService() {
        if(mBluetoothThread != null){
            mBluetoothThread.stop();
        }
    }

    private void test() {
    }

    /**
     *
     * 连接到蓝牙转换器
     * @param address 蓝牙转换器地址
     * @param cb BlueConverConnectedCB 对象
     */
    public void connectToBlueConver(String address,BlueConverConnectedCB cb) {
        blueConverConnCB = cb;
        // 停止搜索设备节省资源
        cancelDiscovery();
        // 生成BluetoothDevice对象
        BluetoothDevice device = bluetooth.getRemoteDevice(address);
        if (device != null) {
            startBluetoothThread();
            mBluetoothThread.connect(device);
        } else {
            Log.e("", "警告  远程设备为空" + device);
        }
    }


    /**
     * 开始扫描周边BLE设备
     * @param cb BlueConverScanDevResultCB
     */
    public void startScanDevices(BlueConverScanDevResultCB cb) {
        blueConverScanDevCB = cb;
        isBlueConverScan = true;
        // The command is dropped silently, apart from a log line, if the converter link is not in
        // the connected state.
        sendMessage(BLECMD.CMD_SCAN_START);
    }

    /**
     * 停止扫描周边BLE设备
     */
    public void StopScanDevices() {
        isBlueConverScan = false;
        // The scan-end callback fires right away, before the converter answers the stop command,
        // so blueConverScanDevCB must already be set by startScanDevices.
        blueConverScanDevCB.isBLEScanEND();
        sendMessage(BLECMD.CMD_SCAN_STOP);
    }

    /**
     * 连接到BLE设备
     * @param DevAddress BLE设备地址
     * @param cb BLEDevConnectedResultCB
     */
    public void connectToDevices(String DevAddress,BLEDevConnectedResultCB cb) {
        bleDevConnectCB = cb;
        connDevAddress = DevAddress;
        StopScanDevices();
        isConverConnToDev = true;
        // 连接设备，地址字节按逆序发送
        byte[] addr = HexUtils.hexStringToBytes(DevAddress.replaceAll(":", ""));
        byte[] data = new byte[6];
        int j = addr.length;
        for (int i = 0;i<addr.length;i++){
            data[i] = addr[--j];
        }
        byte[] sendMSG = getSendMSG(BLECMD.CMD_CONNECT, data);
        Log.e("", "connectToDevices:" + HexUtils.bytesToHexString(sendMSG));
        sendMessage(sendMSG);

    }

    /**
     * 获取发送的字节数组
     * @param cmd
     * @param data
     * @return
     */
    private byte[] getSendMSG(byte[] cmd, byte[] data){
        // A frame is the command bytes, then the data, then one checksum byte. The checksum is the
        // XOR of every byte except the first. For 0x55 0x01 0x02 it is 0x01 ^ 0x02 = 0x03.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        bout.write(cmd, 0, cmd.length);
        bout.write(data, 0, data.length);
        byte[] bytes = bout.toByteArray();

        // 计算checksum（从第二个字节起逐字节异或）
        int checksum = 0;
        for (int i = 1; i < bytes.length; i++) {
            // Signed bytes are sign-extended before the XOR, but write(int) keeps only the low 8
            // bits, so the byte sent equals the plain bytewise XOR.
            checksum ^= bytes[i];
        }

        bout.write(checksum);
        return bout.toByteArray();
    }

    /**
     * 发送数据包
     * @param data
     */
    private void sendMessage(byte[] data) {
        // 检查我们是否实际上连接
        if (mBluetoothThread == null || mBluetoothThread.getState() != BluetoothThread.STATE_CONNECTED) {
            Log.e("", "未连接设备");
            return;
        }
        // 检查实际有要发送的东西
        if (data.length > 0) {
            mBluetoothThread.write(data);
        }
    }

    /**
     * 重置设备
     * @param
     */
    public void resetDevices(byte[] SN) {
        sendMessage(getSendMSG(BLECMD.CMD_DEVICE_RST, SN));
    }
    public void resetDevices() {
        // Without a serial argument, the reset carries the fixed two bytes 00 10 as its data.
        sendMessage(getSendMSG(BLECMD.CMD_DEVICE_RST, new byte[]{0x00, 0x10}));
    }



    /**
     * 断开所有连接
     */
    public void disConnectAllDevices() {
        isConverConnToDev = false;
        // 0xFF 0xFF is sent in place of a single connection handle.
        sendMessage(getSendMSG(BLECMD.CMD_DISCONNECT, new byte[]{(byte)0xff, (byte)0xff}));
    }

    /**
     * 断开连接
     */
    public void disConnectDevices(String DevAddress) {
        isConverConnToDev = false;
        // Only addresses whose connect event succeeded have a stored handle; any other address
        // logs and sends nothing.
        byte[] data = this.connhandler.get(DevAddress);
        if (data == null){
            Log.e("", "没有连接设备");
            return;
        }
        sendMessage(getSendMSG(BLECMD.CMD_DISCONNECT, data));
    }


    /**
     *使能 RSSI 事件上报
     * @param open true：打开 false：关闭
     */
    public void setRSSIEnable(boolean open,DeviceRSSICallBack cb) {
        devRssiCB = cb;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // The payload is the current device's handle, a 1 or 0 enable flag and two fixed bytes.
        // The result comes back as a type 9 event, and readings as type 10.
        byte[] data = this.connhandler.get(connDevAddress);
        if (data == null){
            Log.e("", "没有连接设备");
            return;
        }
        bout.write(data, 0, data.length);
        if (open) {
            bout.write(1);
        } else {
            bout.write(0);
        }
        byte []data11 = new byte[]{0x00, 0x10};
        bout.write(data11[0]);
        bout.write(data11[1]);
        sendMessage(getSendMSG(BLECMD.CMD_RSSI_ENABLE, bout.toByteArray()));
        try {
            bout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 用于扫描远程 BLE 设备的服务列表
     * @param serviceUUID //服务的uuid
     */
    private void scanService(UUID serviceUUID) {

        // 取UUID中16位短UUID并按低字节在前排列
        byte[] sid = HexUtils.hexStringToBytes(serviceUUID.toString().split("-")[0].substring(4, 8));
        byte[] sidData = new byte[]{sid[1], sid[0]};
        Log.e("UUID serviceUUID", "uuid:" + HexUtils.bytesToHexString(sidData));
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] connData = this.connhandler.get(connDevAddress);
        if (connData == null){
            Log.e("", "没有连接设备");
            return;
        }
        bout.write(connData, 0, connData.length);

        bout.write(sidData, 0, sidData.length);
        // First step of the chain; the type 11 reply carries the service's handle range.
        sendMessage(getSendMSG(BLECMD.CMD_DISCOVER_SERVICE, bout.toByteArray()));
    }


    /**
     * 用于扫描远程 BLE 设备的某个服务的特征列表
     * @param SstartHandle
     * @param SendHandle
     * @param CharUUID
     */
    private void scanChar(byte[] SstartHandle, byte[] SendHandle, byte[] CharUUID){
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] connData = this.connhandler.get(connDevAddress);
        // Called from the handler with the service's handle range. The payload is the connection
        // handle, the start and end handles and the 2-byte characteristic UUID.
        bout.write(connData, 0, connData.length);

        bout.write(SstartHandle, 0, SstartHandle.length);
        bout.write(SendHandle, 0, SendHandle.length);
        bout.write(CharUUID, 0, CharUUID.length);
        sendMessage(getSendMSG(BLECMD.CMD_DISCOVER_CHAR, bout.toByteArray()));
        try {
            bout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取特征句柄
     * @param servvie
     * @param charvalue
     * @param typr
     */
    private void getCharhandler(UUID servvie, UUID charvalue,int typr){
        // The type and UUID must be stored before scanService runs, because the replies that use
        // them arrive later on the handler.
        charhandlerType = typr;
        byte[] cuidData = HexUtils.hexStringToBytes(charvalue.toString().split("-")[0].substring(4, 8));
        charUUID = new byte[2];
        charUUID[0] = cuidData[1];
        charUUID[1] = cuidData[0];
        Log.e("UUID charUUID", "uuid:" + HexUtils.bytesToHexString(charUUID));
        scanService(servvie);

    }
    /**
     * 读取特征
     * @param serviceUUID
     * @param CharUUID
     */
    public void read(UUID serviceUUID,UUID CharUUID,ReadCharCallBack cb){
        if (connDevAddress == null){
            Log.e("", "没有连接设备");
            return;
        }
        readCharCB = cb;
        // The read data reaches cb through getByteRuselt once the type 14 response arrives.
        getCharhandler(serviceUUID, CharUUID,GETCHARHANDLER_TYPE_READ);
    }

    /**
     * 读取特征
     * @param charhandler
     */
    private void readCharValue(byte[] charhandler){
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] connData = this.connhandler.get(connDevAddress);
        // The payload is the connection handle plus the characteristic handle; the data comes back
        // in a type 14 packet.
        bout.write(connData, 0, connData.length);

        bout.write(charhandler, 0, charhandler.length);
        sendMessage(getSendMSG(BLECMD.CMD_READ_CHAR, bout.toByteArray()));
        try {
            bout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入特征
     */
    public void write(UUID serviceUUID,UUID CharUUID,byte[] b){
        if (connDevAddress == null){
            Log.e("", "没有连接设备");
            return;
        }
        // The data is held until the characteristic-handle reply arrives and writeCharValue sends
        // it.
        sendData = b;
        getCharhandler(serviceUUID, CharUUID,GETCHARHANDLER_TYPE_WRITE);
    }

    /**
     * 连接确认
     */
    public void connConfirm(){
        // Writes a fixed confirm command to the connect-confirm characteristic through the same
        // three-step chain as write.
        write(BLEstr.CST_SERVICE_UUID,BLEstr.CST_TEMP_CONNECT_CONFIRM_CHAR_UUID, BLEcommend.CMD_CONFIRM);
    }

    /**
     * 写入特征
     * @param charhandler
     */
    private void writeCharValue(byte[] charhandler){
        // 写参数
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] connData = this.connhandler.get(connDevAddress);
        bout.write(connData, 0, connData.length);

        bout.write(charhandler, 0, charhandler.length);
        // The length is written as one byte, so only its low 8 bits are sent: 300 bytes gives
        // 0x2C.
        bout.write(sendData.length);
        bout.write(sendData, 0, sendData.length);
        sendMessage(getSendMSG(BLECMD.CMD_WRITE_CHAR, bout.toByteArray()));

        try {
            bout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使能NotificationCallBack
     * @param serviceUUID
     * @param CharUUID
     */
    public void enableNotify(UUID serviceUUID, UUID CharUUID,boolean enable,DeviceNotificationCallBack cb){
        if (connDevAddress == null){
            Log.e("", "没有连接设备");
            return;
        }
        devNotifiCB = cb;
        this.enableNotify = enable;
        getCharhandler(serviceUUID, CharUUID,GETCHARHANDLER_TYPE_NOTIFY);

    }

    /**
     * enable CharNotification
     * @param byters
     */
    private void enableCharNotification(byte[] byters){
        // 写参数
        ByteArrayOutputStream bout = new ByteArrayOutputStream(22);
        byte[] connData = this.connhandler.get(connDevAddress);
        bout.write(connData, 0, connData.length);

        bout.write(byters, 0, byters.length);
        // The flag stored by enableNotify becomes the last payload byte; the outcome arrives as a
        // type 15 event and data as type 16.
        if (enableNotify) {
            bout.write(1);
        } else {
            bout.write(0);
        }
        sendMessage(getSendMSG(BLECMD.CMD_NOTIFICATION_ENABLE, bout.toByteArray()));
        try {
            bout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 断开与蓝牙转换器的连接
     */
    public void disconnectConver() {
        if (mBluetoothThread != null) {
            // Closes the link to the converter itself; the BLE connections it manages go through
            // disConnectDevices.
            mBluetoothThread.disconnectSocket();
        }
    }
}
