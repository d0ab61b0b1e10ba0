/*
 * Holds one set of GATT UUIDs (service, write, read and notify characteristics) as shared static
 * state, chosen from four parallel candidate tables. Before any configuration, the getters return
 * the index 0 set. config picks an index, either forced through forceType or found by scanning
 * which service the connection offers, and copies that index's four UUIDs into the current fields.
 * forceType must be called before config for the forced choice to apply.
 */
package com.alvalin.blecore.common;

import com.alvalin.blecore.gatt.GattConnection;
import com.alvalin.protocal.utils.Logger;

import java.util.UUID;

/**
 * UUIDStorage manage current UUID between end point.
 */
public class UUIDStorage {

    static final private String LANJING_UUID_SERVICE =      "e0262760-08c2-11e1-9073-0e8ac72e1980";

    static final private String LANJING_UUID_RX_TX =        "e0262760-08c2-11e1-9073-0e8ac72e1981";
    static final private String ATT_UUID_AMOTA_SERVICE =    "00002760-08c2-11e1-9073-0e8ac72e1001";

    static final private String ATT_UUID_AMOTA_RX_TX =  "00002760-08c2-11e1-9073-0e8ac72e0001";
    static final private String ATT_UUID_AMOTA_NOTIFY=    "00002760-08c2-11e1-9073-0e8ac72e0002";
    static final private String LANJING_UUID_NOTIFY =       "e0262760-08c2-11e1-9073-0e8ac72e1982";

    static final private String BOHAI_UUID_SERVICE =        "000018A0-0000-1000-8000-00805F9B34FB";
    static final private String BOHAI_UUID_RX_TX =          "00002AA0-0000-1000-8000-00805F9B34FB";
    static final private String BOHAI_UUID_NOTIFY =     "00002AA1-0000-1000-8000-00805F9B34FB";

    private static final String GOER_BAND_SERVICE_UUID = "0783b03e-8535-b5a0-7140-a304d2495cb7";
    private static final String GOER_RX_CHAR_UUID = "0783b03e-8535-b5a0-7140-a304d2495cba";
    private static final String GOER_TX_CHAR_UUID = "0783b03e-8535-b5a0-7140-a304d2495cb8";

    /**
     * Only 0 and 1 force an index in config; -1 or any other value makes config scan the
     * connection instead.
     */
    private static int type = -1;
    /**
     * These four fields are read by every caller through the getters and change only inside
     * config, so one config call switches the UUIDs for all code at once.
     */
    private static UUID mServiceUUID;
    private static UUID mWriteUUID;
    private static UUID mReadUUID;
    private static UUID mNotiUUID;

    static {
        // Defaults to the index 0 set, which uses the same characteristic for both writing and
        // reading.
        mServiceUUID = UUID.fromString(LANJING_UUID_SERVICE);

        mWriteUUID = UUID.fromString(LANJING_UUID_RX_TX);
        mReadUUID = UUID.fromString(LANJING_UUID_RX_TX);
        mNotiUUID = UUID.fromString(LANJING_UUID_NOTIFY);
    }

    /**
     * The four arrays are parallel: one index selects a service with its write, read and notify
     * UUIDs, so entries must stay aligned and all arrays must have the same length.
     */
    private static UUID[] seriveUUIDs = {UUID.fromString(LANJING_UUID_SERVICE), UUID.fromString(GOER_BAND_SERVICE_UUID), UUID.fromString(BOHAI_UUID_SERVICE),UUID.fromString(ATT_UUID_AMOTA_SERVICE)};
    private static UUID[] writeUUIDs = {UUID.fromString(LANJING_UUID_RX_TX), UUID.fromString(GOER_RX_CHAR_UUID), UUID.fromString(BOHAI_UUID_RX_TX),UUID.fromString(ATT_UUID_AMOTA_RX_TX)};
    private static UUID[] readUUIDs = {UUID.fromString(LANJING_UUID_RX_TX), UUID.fromString(GOER_TX_CHAR_UUID), UUID.fromString(BOHAI_UUID_RX_TX),UUID.fromString(ATT_UUID_AMOTA_RX_TX)};

    private static UUID[] notiUUIDs = {UUID.fromString(LANJING_UUID_NOTIFY), UUID.fromString(LANJING_UUID_NOTIFY), UUID.fromString(BOHAI_UUID_NOTIFY),UUID.fromString(ATT_UUID_AMOTA_NOTIFY)};

    public static UUID getSerice() {
        return mServiceUUID;
    }

    /**
     * Stores the value only; nothing changes until config runs again.
     */
    public static void forceType(int type) {
        UUIDStorage.type = type;
    }

    // type 0 forces index 0, type 1 forces index 2, otherwise the first service found on the connection is used
    public static void config(GattConnection gatt) {
        // Starting at 0 means that if the scan finds none of the services, the index 0 set is
        // still selected.
        int uuidIndex = 0;

        if (type == 0) {
            uuidIndex = 0;
            Logger.e("UUIDStorage", "force uuid index " + uuidIndex);
        } else if (type == 1) {
            uuidIndex = 2;
            Logger.e("UUIDStorage", "force uuid index " + uuidIndex);
        } else {
            // Array order sets priority: a connection offering both the first and third services
            // gets index 0, because the loop stops at its first match.
            for (int i = 0; i < seriveUUIDs.length; i++) {
                if (gatt.hasGattService(seriveUUIDs[i])) {
                    Logger.e("UUIDStorage", "get uuid index " + i);
                    uuidIndex = i;
                    break;
                }
            }
        }

        // If this check fails, the UUIDs from the previous config, or the defaults, stay in place.
        if (uuidIndex >= 0 && uuidIndex < seriveUUIDs.length) {
            mServiceUUID = seriveUUIDs[uuidIndex];
            mWriteUUID = writeUUIDs[uuidIndex];
            mReadUUID = readUUIDs[uuidIndex];
            mNotiUUID = notiUUIDs[uuidIndex];
        } else {
            Logger.e("UUIDStorage", "invalid uuid index");
        }
    }

    /**
     * Returns the value from the most recent config, or the index 0 default if config has not run.
     */
    public static UUID getWriteCharUUID() {
        return mWriteUUID;
    }

    public static UUID getReadCharUUID() {
        return mReadUUID;
    }

    public static UUID getNotiCharUUID() {
        return mNotiUUID;
    }
}
