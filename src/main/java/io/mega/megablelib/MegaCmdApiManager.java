/*
 * Holds the GATT connection and its characteristics, and turns each device operation into one
 * frame written by writeCmd. writeCmd clamps the payload, adds the command and length header, and
 * writes with a response, while big-data reports go out without a response. The static pipe
 * helpers need only a GATT and a characteristic, so they can run before an instance exists.
 */
package io.mega.megablelib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * Builds the commands and writes them to the device. A command frame is [cmd][payload length][payload],
 * at most 20 bytes; the device answers on the indicate pipe with [cmd][length][status][data...].
 */
class MegaCmdApiManager {

    /**
     * The whole frame, two header bytes included, fits in 20 bytes, so a payload holds at most 18.
     */
    private static final int MAX_FRAME = 20;

    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mIndicate;
    private BluetoothGattCharacteristic mNotify;
    private BluetoothGattCharacteristic mRead;
    private BluetoothGattCharacteristic mWrite;
    private BluetoothGattCharacteristic mWriteN;

    MegaCmdApiManager(BluetoothGatt gatt,
                      BluetoothGattCharacteristic indicate, BluetoothGattCharacteristic notify,
                      BluetoothGattCharacteristic read,
                      BluetoothGattCharacteristic write, BluetoothGattCharacteristic writeN) {
        mGatt = gatt;
        mIndicate = indicate;
        mNotify = notify;
        mRead = read;
        mWrite = write;
        mWriteN = writeN;
    }

    /**
     * Enables notifications (or indications, when the characteristic indicates) and writes the client
     * configuration descriptor.
     */
    static boolean openUpdatePipe(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return togglePipe(gatt, characteristic, true);
    }

    static boolean closeUpdatePipe(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return togglePipe(gatt, characteristic, false);
    }

    private static boolean togglePipe(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        // setCharacteristicNotification only enables delivery on the phone; the method returns
        // false at the first step that fails.
        if (gatt == null || characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(MegaBleConfig.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        // Indication is chosen when the characteristic supports it; otherwise notification is
        // used.
        if (!enable) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        // true means only that the descriptor write was started; the device's answer comes later
        // through the GATT callback.
        return gatt.writeDescriptor(descriptor);
    }

    /** Binds as a new phone: payload [0x00][system/model ASCII]; the device answers with a token. */
    void bindWithoutToken(String phoneModel, String phoneSystem) {
        // For example, system "S" and model "M" give the payload 0x00 'S' '/' 'M'; long text is
        // cut to 18 payload bytes by writeCmd.
        writeCmd(MegaBleConfig.CMD_FAKEBIND, concat(new byte[]{0x00}, ascii(phoneSystem + "/" + phoneModel)));
    }

    /** Binds with the token the device gave before: payload [0x01][6 token bytes][system ASCII]. */
    void bindWithToken(String token, String phoneSystem) {
        // "1,2,3,4,5,6" gives bytes 1 to 6. Fewer parts leave the rest at 0, a part that is not a
        // number throws NumberFormatException, and values over 255 keep only their low byte.
        String[] parts = token.split(",");
        byte[] payload = new byte[7];
        payload[0] = 0x01;
        for (int i = 0; i < 6 && i < parts.length; i++) {
            payload[i + 1] = (byte) Integer.parseInt(parts[i].trim());
        }
        // The 7 fixed bytes leave room for at most 11 characters of system text before writeCmd
        // cuts the rest.
        writeCmd(MegaBleConfig.CMD_FAKEBIND, concat(payload, ascii(phoneSystem)));
    }

    /** Payload: [seconds since 1970, 4 bytes big-endian][time zone in quarter hours]. */
    void setTime() {
        long now = System.currentTimeMillis();
        // Seconds are cast to int before being split into four big-endian bytes.
        int seconds = (int) (now / 1000);
        // Offset in milliseconds divided by 900,000: UTC+8 gives 32 and UTC+5:30 gives 22; a
        // negative offset is sent as a negative byte.
        int quarters = TimeZone.getDefault().getOffset(now) / (15 * 60 * 1000);
        writeCmd(MegaBleConfig.CMD_SETTIME, new byte[]{(byte) (seconds >> 24), (byte) (seconds >> 16),
                (byte) (seconds >> 8), (byte) seconds, (byte) quarters});
    }

    void setUserInfo(byte age, byte weight, byte height, byte sex, byte vipLevel) {
        writeCmd(MegaBleConfig.CMD_SETUSERINFO, new byte[]{age, weight, height, sex, vipLevel});
    }

    /** Live SpO2: payload [start 0x00 / stop 0x01][sensor mode SpO2]. */
    void toggleLiveData(boolean enable) {
        writeCmd(MegaBleConfig.CMD_LIVECTRL, new byte[]{
                (byte) (enable ? MegaBleConfig.CTRL_LIVE_START : MegaBleConfig.CTRL_LIVE_STOP),
                (byte) MegaBleConfig.CTRL_AFE_SPO2});
    }

    void toggleMonitor(boolean isStart) {
        writeCmd(MegaBleConfig.CMD_MONITOR, new byte[]{
                (byte) (isStart ? MegaBleConfig.CTRL_MONITOR_ON : MegaBleConfig.CTRL_MONITOR_OFF)});
    }

    /** Asks for the stored monitor data; the device answers whether it may transmit. */
    void syncMonitorData() {
        writeCmd(MegaBleConfig.CMD_SYNCDATA, new byte[]{(byte) MegaBleConfig.CTRL_MONITOR_DATA});
    }

    void sendHeartBeat() {
        // An empty payload gives the two-byte frame [cmd][0].
        writeCmd(MegaBleConfig.CMD_HEARTBEAT, new byte[0]);
    }

    void readRssi() {
        mGatt.readRemoteRssi();
    }

    /**
     * The value arrives later in the GATT read callback, not as a return value.
     */
    void readDeviceInfo() {
        mGatt.readCharacteristic(mRead);
    }

    /** Report of a big-data transfer, on the write-without-response pipe. */
    void writeReportPack(byte[] data) {
        // The write type is set on every call, because the characteristic object keeps the last
        // type it was given.
        mWriteN.setValue(data);
        mWriteN.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mGatt.writeCharacteristic(mWriteN);
    }

    private void writeCmd(int cmd, byte[] payload) {
        // A payload longer than 18 bytes is cut silently; for example, a 5-byte payload makes a
        // 7-byte frame with length byte 5.
        int length = Math.min(payload.length, MAX_FRAME - 2);
        byte[] frame = new byte[length + 2];
        frame[0] = (byte) cmd;
        frame[1] = (byte) length;
        System.arraycopy(payload, 0, frame, 2, length);
        mWrite.setValue(frame);
        mWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mGatt.writeCharacteristic(mWrite);
    }

    private static byte[] ascii(String text) {
        // String.valueOf turns null into "null", and characters outside US-ASCII are encoded as
        // '?'.
        return String.valueOf(text).getBytes(Charset.forName("US-ASCII"));
    }

    /**
     * Returns a new array holding a's bytes followed by b's; neither input is changed.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
