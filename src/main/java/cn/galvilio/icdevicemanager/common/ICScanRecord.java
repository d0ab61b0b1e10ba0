/*
 * Parses raw advertisement bytes by walking the [length][type][data] structures. Service UUIDs
 * from the 16-, 32- and 128-bit list types are collected as full uppercase strings, and only the
 * first manufacturer-specific structure is kept. Parsing stops at a zero length or at a structure
 * that overruns the array. Null input gives a record whose two fields are both null.
 */
package cn.galvilio.icdevicemanager.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * An advertisement's data structures ([length][type][data]...): its service UUIDs, in the
 * upper-case form of ICConfigManager's services, and its manufacturer data (whole, the first two
 * bytes included).
 */
public class ICScanRecord {

    private static final String BASE_UUID_TAIL = "-0000-1000-8000-00805F9B34FB";

    public List<String> services;       // null when the advertisement names no service
    public byte[] manfactureData;       // null when it has none

    public static ICScanRecord parse(byte[] scanRecord) {
        ICScanRecord record = new ICScanRecord();
        if (scanRecord == null) {
            return record;
        }
        List<String> services = new ArrayList<>();
        int pos = 0;
        while (pos < scanRecord.length) {
            // The length counts the type byte plus the data, so one structure takes 1 + length
            // bytes. A zero length marks the padding at the end.
            int length = scanRecord[pos] & 0xFF;
            // An overrunning length ends parsing but keeps what was already read. For example,
            // with 10 bytes, length 5 at pos 8 needs 14 bytes, so parsing stops.
            if (length == 0 || pos + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            // Copies length − 1 data bytes, from pos + 2 up to but not including pos + 1 + length.
            // Length 3 gives 2 bytes.
            byte[] data = Arrays.copyOfRange(scanRecord, pos + 2, pos + 1 + length);
            switch (type) {
                // These are the standard AD types: 0x02/0x03 are incomplete/complete 16-bit lists,
                // 0x04/0x05 are 32-bit lists, and 0x06/0x07 are 128-bit lists.
                case 0x02:
                case 0x03:
                    addUuids(services, data, 2);
                    break;
                case 0x04:
                case 0x05:
                    addUuids(services, data, 4);
                    break;
                case 0x06:
                case 0x07:
                    addUuids(services, data, 16);
                    break;
                case 0xFF:
                    // Later manufacturer-specific structures are ignored.
                    if (record.manfactureData == null) {
                        record.manfactureData = data;
                    }
                    break;
                default:
                    break;
            }
            pos += 1 + length;
        }
        // An empty list is stored as null.
        record.services = services.isEmpty() ? null : services;
        return record;
    }

    /** UUIDs are little-endian in advertisements; short ones sit in the Bluetooth base UUID. */
    private static void addUuids(List<String> services, byte[] data, int size) {
        // Trailing bytes too few for a whole UUID are skipped. For example, 5 bytes at size 2 give
        // two UUIDs.
        for (int i = 0; i + size <= data.length; i += size) {
            StringBuilder hex = new StringBuilder();
            // Reverses the byte order. For example, data {0x10, 0xFF} at size 2 gives "FF10",
            // which becomes 0000FF10-0000-1000-8000-00805F9B34FB.
            for (int b = i + size - 1; b >= i; b--) {
                hex.append(String.format(Locale.US, "%02X", data[b] & 0xFF));
            }
            String s = hex.toString();
            if (size == 2) {
                services.add("0000" + s + BASE_UUID_TAIL);
            } else if (size == 4) {
                services.add(s + BASE_UUID_TAIL);
            } else {
                // Splits the 32 hex digits into groups of 8, 4, 4, 4 and 12.
                services.add(s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-"
                        + s.substring(16, 20) + "-" + s.substring(20));
            }
        }
    }
}
