/*
 * Two device helpers: one derives the bootloader's address from a device address, the other splits
 * the device-information bytes into named version, serial and state strings.
 */
package io.mega.megablelib;

import java.util.HashMap;

class UtilsMega {

    /**
     * The bootloader advertises on the device address plus one (last byte, with carry).
     */
    static String getDfuMac(String mac) {
        // Colons are dropped and the 48-bit address is read as one hex number, so the carry runs
        // across bytes: AA:BB:CC:DD:EE:FF becomes AA:BB:CC:DD:EF:00.
        long value = Long.parseLong(mac.replace(":", ""), 16) + 1;
        // The mask keeps 48 bits, so FF:FF:FF:FF:FF:FF wraps to all zeros; the output is upper
        // case.
        String hex = String.format("%012X", value & 0xFFFFFFFFFFFFL);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * Device information characteristic: [hw major][hw minor][fw major][fw minor][fw patch][bl major][bl minor]
     * [sn 6 bytes][running 1/0][other info...].
     */
    static HashMap<String, String> parseReadData(int[] data) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Fewer than 14 values yields an empty map, not partial keys.
        if (data == null || data.length < 14) {
            return map;
        }
        map.put("hwVer", data[0] + "." + data[1]);
        map.put("fwVer", data[2] + "." + data[3] + "." + data[4]);
        map.put("blVer", data[5] + "." + data[6]);
        StringBuilder sn = new StringBuilder();
        for (int i = 7; i < 13; i++) {
            sn.append(String.format("%02X", data[i]));
        }
        map.put("sn", sn.toString());
        map.put("isRunning", String.valueOf(data[13] == 1));
        StringBuilder other = new StringBuilder();
        for (int i = 14; i < data.length; i++) {
            other.append(String.format("%02X", data[i]));
        }
        map.put("otherInfo", other.toString());
        return map;
    }
}
