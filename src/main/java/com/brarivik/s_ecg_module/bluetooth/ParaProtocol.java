/*
 * Reassembles incoming Bluetooth byte chunks into frames and passes each frame's payload to a
 * listener as an SECGBTData. A frame is 0x53, one length byte, the payload, then 0x50.
 * dealWithData sends a chunk that already starts with 0x53 and ends with 0x50 straight to
 * getDataBytes. Other chunks are joined in temp until they form such a buffer. getDataBytes parses
 * with a small state machine over the shared static packetData. If no listener has been set,
 * parsed frames are dropped.
 */
package com.brarivik.s_ecg_module.bluetooth;

import com.brarivik.s_ecg_module.bean.SECGBTData;
import com.brarivik.s_ecg_module.utils.BluetoothTools;
import com.brarivik.base_module.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ParaProtocol {

    private static final String TAG = "ParaProtocol";

    private OnProtocol onProtocol;
    private static ParaProtocol instance;
    public static final byte ECG = 0x00;
    public static final byte ACC = 0x02;
    public static final byte Command = 0x0D;
    public static final byte Battery = 0x0B;
    public static final byte Heart_rate = 0x05;
    public static final byte Connection = 0x0F;

    /**
     * Static, so it is shared by every call. Payloads longer than 67 bytes are discarded.
     */
    private static ByteBuffer packetData = ByteBuffer.allocate(67);

    /**
     * Holds fragments between dealWithData calls. It is null once a frame is delivered or when no
     * 0x53 is present.
     */
    private byte[] temp;

    public void setOnProtocol(OnProtocol onProtocol) {
        this.onProtocol = onProtocol;
    }

    public static ParaProtocol getInstance() {
        if (instance == null) {
            instance = new ParaProtocol();
        }
        return instance;
    }

    private ParaProtocol() {
    }

    public void dealWithData(byte[] bytes) {

        // An empty array throws here, because bytes[0] is read first.
        if (bytes[0] == 0x53 && bytes[bytes.length - 1] == 0x50) {
            LogUtil.e(TAG, "完整数据条");
            getDataBytes(bytes);
        } else {
            LogUtil.e(TAG, "补充数据条");
            if (bytes[0] == 0x53) {
                // A fresh 0x53 throws away any unfinished earlier fragment.
                temp = null;
            }
            temp = BluetoothTools.combineByte(temp, bytes);
            // 丢弃起始字节 0x53 之前的数据
            int start = 0;
            while (start < temp.length && temp[start] != 0x53) {
                start++;
            }
            if (start > 0) {
                temp = start < temp.length ? Arrays.copyOfRange(temp, start, temp.length) : null;
            }
            if (temp != null && temp[0] == 0x53 && temp[temp.length - 1] == 0x50) {
                LogUtil.e(TAG, "补充完整数据条");
                getDataBytes(temp);
                temp = null;
            }
        }

    }

    /**
     * 解析帧：0x53 起始，随后一个长度字节，再是数据，0x50 结束。
     * flag: 0 等待起始字节，1 等待长度字节，2 接收数据
     */
    private void getDataBytes(byte[] data) {
        int flag = 0;
        byte flag_size = 0;
        for (byte datum : data) {
            // 0x53 starts a frame only while idle. Inside a frame it is stored as ordinary data.
            if (datum == 0x53 && flag == 0) {
                packetData.clear();
                flag = 1;
            } else {
                if (packetData.position() > (flag_size + 1)) {
                    packetData.clear();
                    flag = 0;
                    flag_size = 0;
                    continue;
                }
                if (flag == 1) {
                    // The length byte is not stored in the payload.
                    flag_size = datum;
                    flag = 2;
                    continue;
                }
                // Example: for 53 02 A1 B2 C3 50, the length byte is 2. After three data bytes the
                // position is 3, which equals 2+1, so the 0x50 closes the frame and A1 B2 C3 is
                // delivered. An earlier 0x50 is kept as data.
                if (datum == 0x50 && flag == 2 && (packetData.position() == (flag_size + 1))) {
                    byte[] packetForm = new byte[packetData.position()];
                    packetData.flip();
                    packetData.get(packetForm);
                    packetData.clear();
                    if (onProtocol != null) {
                        LogUtil.e(TAG, "显示数据xxx");
                        onProtocol.onFinish(new SECGBTData(packetForm));
                    }
                    flag = 0;
                    flag_size = 0;
                    continue;
                }

                if (flag == 2) {
                    // An overflow resets the parser, which then waits for the next 0x53.
                    if (!packetData.hasRemaining()) {
                        packetData.clear();
                        flag = 0;
                        flag_size = 0;
                        continue;
                    }
                    packetData.put(datum);
                }
            }
        }
    }

    public interface OnProtocol {
        void onFinish(SECGBTData SECGBTData);
    }

}
