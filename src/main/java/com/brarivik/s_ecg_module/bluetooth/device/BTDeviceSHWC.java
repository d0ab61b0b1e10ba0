package com.brarivik.s_ecg_module.bluetooth.device;

/**
 * 长时记录设备的指令
 */
public class BTDeviceSHWC {

    /**
     * 开启 SD 卡记录，时长 rec_len_min
     */
    public static String getTurnOnSDRECommond(int rec_len_min) {
        // E.g. 60 gives "S SDREC ON 60\r\n"; the CRLF ends the command.
        return "S SDREC ON " + rec_len_min + "\r\n";
    }
}
