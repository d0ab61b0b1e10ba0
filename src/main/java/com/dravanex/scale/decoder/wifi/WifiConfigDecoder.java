/*
 * Drives Wi-Fi provisioning of a scale over the same notification stream as the weighing decoder
 * it extends. sendWIFIInfo checks the SSID and password and splits them into chunks, then a retry
 * task sends 0x60 until the scale answers 0x61. After that, each acknowledgement triggers the next
 * write: SSID chunks (0x62/0x63), the password header (0x64/0x65) and password chunks (0x66/0x67).
 * Result codes then set states 22 to 25, or 21 on failure. chunkIndex is shared by both chunk
 * phases and is reset between them.
 */
package com.dravanex.scale.decoder.wifi;

import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.DoubleDecoderAdapter;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.decoder.CommandBuilder;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.utils.ConvertUtils;

import java.util.ArrayList;

public class WifiConfigDecoder extends ScaleDecoderImpl implements DoubleDecoderAdapter  {
    private ArrayList<byte[]> ssidChunks;
    private ArrayList<byte[]> pwdChunks;
    private int securityType;
    private int channel;
    private int chunkIndex;
    public WifiConfigDecoder(BleScale bleScale, BleUser bleUser, WifiDecoderCallback callback) {
        super(bleScale, bleUser, callback);
    }

    /**
     * Sends go out at 0, 400 and 800 ms. If no 0x61 arrives, the run at 1200 ms sets state 21 and
     * stops.
     */
    private int retryCount = 3;
    private Runnable retryTask =  new Runnable() {
        @Override
        public void run() {
            if(retryCount <= 0){
                QNLogUtils.error("已经发送了三次启动wifi配网的命令了");
                setState(21);
                return;
            }
            // 启动wifi配网
            chunkIndex = 0;
            byte[] ssidBytes = CommandBuilder.buildCommand(0x60, ssidChunks.size());
            callback.onWriteScaleData(ssidBytes);
            retryCount--;
            handler.postDelayed(retryTask, 400);
        }
    };
    @RequiresApi(api = 18)
    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // The parent decodes every packet first, so weight, history and 0x12 handling continue
        // during provisioning.
        super.onCharacteristicChanged(characteristic);
        final byte[] values = characteristic.getValue();
        if (values == null) return;
        // 电量
        if (characteristic.getUuid().equals(BleConst.UUID_BATTERY_INFO_READER) && values.length == 1) {
            // The parent has already reported the battery reading.
            return;
        }
        byte command = values[0];
        switch (command) {
            case (byte) 0x61:
                // 开启WiFi配网
                retryCount = 3;
                handler.removeCallbacks(retryTask);
                // Byte 2 is the status. Anything other than 1 fails with state 21.
                if (values[2] != 1) {
                    setState(21);
                    return;
                }
                sendNextChunk(true);
                break;
            case (byte) 0x63:
                if (values[2] != 1) {
                    setState(21);
                    return;
                }
                // An acknowledgement that arrives before any chunk was sent is ignored.
                if (ssidChunks == null || chunkIndex == 0) {
                    return;
                }
                // For example, with two SSID chunks, the 0x61 reply sends chunk 1 and the first
                // 0x63 sends chunk 2. The second 0x63 finds the index equal to the size and sends
                // the password header.
                if (chunkIndex == ssidChunks.size()) {
                    // 所有的WIFI名字发送完毕，进行下一步 发送密码
                    QNLogUtils.log("DoubleDecoderImpl", "发送所有设置wifi名字的命令");
                    if (pwdChunks == null || pwdChunks.isEmpty()) {
                        setState(21);
                        return;
                    }
                    chunkIndex = 0;
                    byte[] data = CommandBuilder.buildCommand(0x64, pwdChunks.size(), securityType, channel);
                    callback.onWriteScaleData(data);
                } else {
                    sendNextChunk(true);
                }
                break;

            case (byte) 0x65:
                if (values[2] != 1) {
                    setState(21);
                    return;
                }
                sendNextChunk(false);
                break;

            case (byte) 0x67:
                // 密码设置的回复
                if (values[2] != 1) {
                    setState(21);
                    return;
                }
                if (pwdChunks == null || chunkIndex == 0) {
                    return;
                }
                // Nothing is sent after the last password chunk. The outcome arrives later as 0x68
                // or 0x6C.
                if (chunkIndex == pwdChunks.size()) {
                    // 所有的WIFI密码发送完毕
                    QNLogUtils.log("DoubleDecoderImpl", "发送所有设置wifi秘钥的命令");
                    return;
                }
                sendNextChunk(false);
                break;

            case (byte) 0x6C:
                // 连接wifi的结果
                setState(values[2] != 1 ? 25 : 24);
                break;
            case (byte) 0x12:
                // 秤信息中的wifi配网标志位为0时，wifi配网已结束
                if (values.length < 15) {
                    return;
                }
                // While bit 7 of byte 10 is set, provisioning is still running. Only a clear bit
                // moves the state to 23.
                int wifiConfigMode = ((values[10] >> 7) & 1) == 1 ? 1 : 0;
                if (wifiConfigMode != 0) {
                    return;
                }
                setState(23);
                break;

            case (byte) 0x68:
                byte[] data;
                if ( values[2] != 1) {
                    setState(21);
                } else {
                    setState(22);
                }
                // The status byte is echoed back in the 0x69 reply, whether it signalled success
                // or failure.
                data = CommandBuilder.buildCommand(0x69, values[2]);
                callback.onWriteScaleData(data);
                break;
        }
    }

    /**
     * chunkIndex is the 0-based position of the next chunk and is incremented before the command
     * is built, so the command carries a 1-based number: the first call sends chunk 0 as number 1.
     * An empty list or an index past the end only logs.
     */
    private void sendNextChunk(boolean isSSID) {
        int command;
        ArrayList<byte[]> data;
        if (isSSID) {
            command = 0x62;
            data = ssidChunks;
        } else {
            command = 0x66;
            data = pwdChunks;
        }
        if (data == null || data.isEmpty()) {
            QNLogUtils.logAndWrite("DoubleDecoderImpl", "构建WIFI配网命令数据异常");
            return;
        }
        if (chunkIndex > data.size() - 1) {
            QNLogUtils.logAndWrite("DoubleDecoderImpl", "构建WIFI配网命令条数异常");
            return;
        }
        // 取出当前的一段数据，发送给秤进行配网
        int[] bytes = ConvertUtils.bytes2Ints(data.get(chunkIndex));
        chunkIndex++;
        byte[] ssidBytes = CommandBuilder.buildCommand(command, chunkIndex, bytes);
        callback.onWriteScaleData(ssidBytes);
    }
    @Override
    public boolean sendWIFIInfo(@NonNull String ssid, @NonNull String pw, int securityType, int channel) {
        // 发送对应的指令给秤，开启WiFi配网功能
        if (ssid == null) {
            setState(201);
            return false;
        }
        // An empty password is replaced by a fixed default that meets the 8-byte minimum.
        if (TextUtils.isEmpty(pw)) {
            pw = "12345678";
        }
        byte[] ssidBytes = ssid.getBytes();
        byte[] pwdBytes = pw.getBytes();

        // Limits are counted in bytes from String.getBytes, so characters that encode to several
        // bytes count more than once.
        if (ssidBytes.length > 32) {
            setState(201);
            return false;
        }
        if (pwdBytes.length < 8 || pwdBytes.length > 64) {
            setState(202);
            return false;
        }
        // Both byte arrays are split with ConvertUtils.splitArray, and the resulting chunk counts
        // are the ones announced in 0x60 and 0x64.
        ArrayList<byte[]> ssidChunks = ConvertUtils.splitArray(ssidBytes, 16, 16);
        ArrayList<byte[]> pwdChunks = ConvertUtils.splitArray(pwdBytes, 16, 16);
        this.ssidChunks = ssidChunks;
        this.pwdChunks = pwdChunks;
        this.securityType = securityType;
        this.channel = channel;
        setState(20);
        // Each attempt starts from three remaining sends, replacing any retry loop still pending.
        retryCount = 3;
        handler.removeCallbacks(retryTask);
        handler.post(retryTask);
        return true;
    }
}
