/*
 * Holds the fixed UUIDs and byte codes shared by the client, command and response code. These are
 * the root service and its five data characteristics, the client configuration descriptor, the
 * update-mode service and its characteristics, the command codes found in the first byte of a
 * frame, and the control and status values used with them.
 */
package io.mega.megablelib;

import java.util.UUID;

class MegaBleConfig {
    /**
     * The five data characteristics sit under ROOT, and MegaBleClient looks each one up by these
     * UUIDs after discovery.
     */
    static final UUID ROOT = UUID.fromString("0000FAB1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000FAB2-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE_N = UUID.fromString("0000FAB3-0000-1000-8000-00805f9b34fb");
    static final UUID INDICATE = UUID.fromString("0000FAB4-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000FAB5-0000-1000-8000-00805f9b34fb");
    static final UUID READ = UUID.fromString("0000FAB6-0000-1000-8000-00805f9b34fb");

    /**
     * The standard client characteristic configuration descriptor (0x2902), which is written to
     * turn notifications or indications on or off.
     */
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    // DFU service UUID
    static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    /**
     * Of these, startDfu uses DFU_SERVICE_UUID and DFU_CTRL_UUID: it opens the control
     * characteristic's pipe and then writes to it.
     */
    static final UUID DFU_PACK_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    static final UUID DFU_CTRL_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    static final UUID DFU_VERSION_UUID = UUID.fromString("00001534-1212-efde-1523-785feabcd123");

    // cmd const table
    static final int CMD_RESET = 0xE2;
    /**
     * MegaBleResponseManager compares these codes with the first unsigned byte of indicate and
     * notify frames.
     */
    static final int CMD_SETUSERINFO = 0xE3;
    static final int CMD_SETWARNINGDATA = 0xE4;
    static final int CMD_SETSCREENSTATE = 0xE5;
    static final int CMD_APP_SET_AFE_MODE_CMD = 0xE6;
    static final int CMD_SETTIME = 0xE0; //发送时间
    static final int CMD_SHUTDOWN = 0xB2;
    static final int CMD_FINDME = 0xB1;
    static final int CMD_FAKEBIND = 0xB0;
    static final int CMD_MONITOR = 0xD0;
    static final int CMD_HEARTBEAT = 0xD3;
    static final int CMD_NOTIBATT = 0xD2;
    static final int CMD_NOTISTEP = 0xE9;
    static final int CMD_SYNCDATA = 0xEB;
    static final int CMD_GETWARNINGSET = 0xEC;
    static final int CMD_GETSCREENSET = 0xEE;
    static final int CMD_LIVECTRL = 0xED;
    static final int CMD_APP_GET_FULL_MEM_DATA = 0Xf4;
    static final int CMD_APP_GET_MAP_OPERATION = 0Xf5;
    static final int CMD_CRASHLOG = 0Xf3;
    static final int CMD_RAWDATA = 0Xf0; //接收表计数据
    static final int CMD_QUERYMONITORSTATUS = 0xf2;

    // ctrl const table for LIVE / AFE
    static final int CTRL_LIVE_START = 0x00;
    /**
     * Control values repeat across groups (0x01 is both CTRL_LIVE_STOP and CTRL_AFE_SPO2), so each
     * only has meaning with its own command.
     */
    static final int CTRL_LIVE_STOP = 0x01;
    static final int CTRL_AFE_SPO2 = 0x01;
    static final int CTRL_AFE_EHR = 0x02;

    // ctrl const table for MONITOR
    static final int CTRL_MONITOR_OFF = 0x00;
    static final int CTRL_MONITOR_ON = 0x01;
    static final int CTRL_MONITOR_PAUSE = 0x02;

    // ctrl const table for screen
    static final int CTRL_SCREEN_ON = 0x00;
    static final int CTRL_SCREEN_OFF = 0x01;

    // battery status table
    static final int STATUS_LOW_POWER = 0xA1; // low power

    // ctrl const table for data sync
    static final int CTRL_MONITOR_DATA = 0xEF;
    /**
     * These two also act as frame command codes: indicate frames starting with either byte go to
     * the big-data manager.
     */
    static final int CTRL_DAILY_DATA = 0xF1;
}
