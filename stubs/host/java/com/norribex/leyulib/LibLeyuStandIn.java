package com.norribex.leyulib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the thermometer's native library libleyu.so (absent from the tree), behind leyuSDK's native
 * methods. On the host (Robolectric, registered in robolectric.properties) it replaces the class's
 * System.loadLibrary and decodes, in Java, each frame LeYuClass cuts from the notifications:
 * D5, kind, checksum (sum of the data bytes, low 8 bits), data length, data, 0D.
 * Kinds: 01 real-time temperature [temp 0.01 °C, 2 bytes, high first] -> LeYuRealData;
 * 02 data-log entry [temp, 2][hour][minute][second] -> LeYuDataLog; 03 battery [percent] -> LeYuBattery.
 * Frames of another kind or with a wrong checksum give no callback.
 */
@Implements(value = leyuSDK.class, isInAndroidSdk = false)
public class LibLeyuStandIn {

    private static LeYuDataCallback callback;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void LeYuDataCallback(LeYuDataCallback meterDataCallback) {
        callback = meterDataCallback;
    }

    @Implementation
    protected static void LeYuData(byte[] buff) {
        int length = buff[3] & 0xff;
        int sum = 0;
        for (int i = 4; i < 4 + length; i++) {
            sum += buff[i] & 0xff;
        }
        if (callback == null || (sum & 0xff) != (buff[2] & 0xff)) {
            return;
        }
        int kind = buff[1] & 0xff;
        if (kind == 0x01 && length >= 2) {
            LeYuRealData data = new LeYuRealData();
            data.Temp = temp(buff);
            callback.onData(data);
        } else if (kind == 0x02 && length >= 5) {
            LeYuDataLog log = new LeYuDataLog();
            log.Temp = temp(buff);
            log.Hour = buff[6];
            log.Minute = buff[7];
            log.Second = buff[8];
            callback.onData(log);
        } else if (kind == 0x03 && length >= 1) {
            LeYuBattery battery = new LeYuBattery();
            battery.Battery = buff[4] & 0xff;
            callback.onData(battery);
        }
    }

    private static float temp(byte[] buff) {
        return ((buff[4] & 0xff) << 8 | (buff[5] & 0xff)) / 100f;
    }
}
