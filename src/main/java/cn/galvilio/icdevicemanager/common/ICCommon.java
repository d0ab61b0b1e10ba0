/*
 * Stateless helpers shared by the device manager. They compare and format MAC addresses, swap byte
 * order, render maps and lists as text, and turn org.json trees into plain maps and lists. They
 * also handle bits, round doubles, and make random strings and UUIDs. Every method is static, and
 * the only calls between them are mutual recursion among the converters and kg2lb's use of the
 * rounding helper.
 */
package cn.galvilio.icdevicemanager.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICCommon {
    /**
     * Strips colons and uppercases both inputs, requires exactly 12 hex characters each, then
     * accepts either identical order or full byte reversal, e.g. AA:BB:CC:DD:EE:FF matches
     * FF:EE:DD:CC:BB:AA; null inputs throw.
     */
    public static boolean  isEqualMac(String mac, String other) {
        String mac1 = mac.replaceAll(":", "");
        String mac2 = other.replaceAll(":", "");
        mac1 = mac1.toUpperCase();
        mac2 = mac2.toUpperCase();
        if (mac1.length() != 12 || mac2.length() != 12)
            return false;
        if (mac1.equalsIgnoreCase(mac2))
            return true;
        for (int i = 0; i < 6; i++) {
            // Compares byte i of the first address with byte 5-i of the second, so any one
            // mismatched pair rejects the reversed match.
            if (!mac1.substring(i * 2, i * 2 + 2).equalsIgnoreCase(mac2.substring((5 - i) * 2, (5 - i) * 2 + 2)))
                return false;
        }
        return true;
    }

    public static int ConvertShortEndian(int value)
    {
        // Keeps only the low 16 bits and swaps their two bytes, e.g. 0x1234 becomes 0x3412.
        value = (value & 65535);
        return ((value & 255) << 8) | ((value & 65280) >> 8);
    }

    public static int ConvertIntEndian(int value)
    {
        int lowHalf = value & 65535;
        int highHalf = value & 0xFFFF0000;
        // Swaps each 16-bit half and exchanges the halves, e.g. 0x12345678: high 0x1234 becomes
        // 0x3412 in the low half, low 0x5678 becomes 0x7856 in the high half, giving 0x78563412.
        return ConvertShortEndian((highHalf >> 16)) | (ConvertShortEndian(lowHalf) << 16);
    }

    /**
     * Produces a bracketed, comma-separated string, recursing into nested maps and lists; strings
     * are not quoted, so the output is for display and is not JSON.
     */
    public static String convertArrayToString(List list) {
        if (list == null)
            return "[]";
        StringBuffer sb = new StringBuffer(32);
        sb.append("[");
        Integer idx = 0;
        Integer count = list.size();
        for (Object obj : list) {
            if (obj instanceof Map) {
                obj = convertDictToString((Map) obj);
            }
            else if (obj instanceof List) {
                obj = convertArrayToString((List)obj);
            }
            sb.append(obj);
            if (idx != (count - 1))
                sb.append(",");
            idx++;
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Keys must be Strings or the cast throws; pairs are written as key:value in keySet iteration
     * order.
     */
    public static String convertDictToString(Map map) {
        if (map == null)
            return "{}";
        StringBuffer sb = new StringBuffer(32);
        sb.append("{");
        Integer idx = 0;
        Integer count = map.size();
        for (Object obj:map.keySet()) {
            String key = (String)obj;
            Object value = map.get(key);
            if (value instanceof Map) {
                value = convertDictToString((Map) value);
            }
            else if (value instanceof List) {
                value = convertArrayToString((List)value);
            }
            sb.append(key + ":" + value);
            if (idx != (count -1))
                sb.append(",");
            idx++;
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Removes colons, uppercases, and rejoins in pairs, e.g. aabbccddeeff gives AA:BB:CC:DD:EE:FF;
     * input needs at least two characters or deleteCharAt(-1) throws.
     */
    public static String prettyMacAddr(String macAddr) {
        String mac = macAddr.replaceAll(":", "");
        mac = mac.toUpperCase();
        StringBuffer sb = new StringBuffer(16);
        for (int i = 0; i < mac.length() / 2; i++) {
            sb.append(mac.substring(2 * i, 2 * i + 2));
            sb.append(":");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
    public static String generateUUID() {
        UUID uuid = UUID.randomUUID();
        String str = uuid.toString();
        // Dropping the dashes and uppercasing leaves 32 hex characters.
        str =  str.replace("-", "");
        str = str.toUpperCase();
        return str;
    }

    /**
     * Two uppercase hex digits per byte with a space after every fourth byte, e.g. 01 02 03 04 05
     * becomes "01020304 05"; null gives "".
     */
    public static String byte2hex(byte[] b) {
        if (b == null)
            return  "";
        StringBuffer sb = new StringBuffer(b.length*2);
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
            if ((i + 1) % 4 == 0)
                sb.append(" ");
        }
        return sb.toString();
    }
    /**
     * Recursively converts nested objects and arrays; a key whose lookup throws is logged and
     * skipped, so the result may hold fewer keys than the input.
     */
    public static Map<String, Object> json2map(JSONObject jsonObject) {
        Map<String,Object> map = new HashMap<String,Object>();
        if (jsonObject != null) {
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = null;
                try {
                    value = jsonObject.get(key);
                    if (value instanceof JSONObject) {
                        value = json2map((JSONObject)value);
                    }
                    else if (value instanceof JSONArray) {
                        value = json2list((JSONArray)value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(value != null)
                    map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Unlike json2map, a null array is not checked and throws; failed elements are skipped, so
     * later indexes shift down.
     */
    public static List<Object> json2list(JSONArray jsonArray) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = null;
            try {
                value = jsonArray.get(i);
                if (value instanceof JSONObject) {
                    value = json2map((JSONObject)value);
                }
                else if (value instanceof JSONArray) {
                    value = json2list((JSONArray)value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(value != null)
                list.add(value);
        }
        return list;
    }

    /**
     * Returns 1 or 0 for the bit at bitIndex, counting from 0 at the least significant bit.
     */
    public static Integer GetBit(Integer obj, Integer bitIndex) {
        if ((obj & (1 << bitIndex)) > 0)
            return 1;
        else
            return 0;
    }

    public static Integer SetBit(Integer obj, Integer bitIndex) {
        return (obj | (1 << bitIndex));
    }

    public static Integer ClearBit(Integer obj, Integer bitIndex) {
        return (obj & ~(1 << bitIndex));
    }

    /**
     * Scales by 10^p, truncates, and rounds up when the dropped part is at least 0.49, e.g. 3.149
     * with p=2 gives 314.9, then 315, then 3.15.
     */
    public static double prettyFloatPrecision(double f, int p) {
        double s = (int) Math.pow(10, p);
        double v = f * s;
        int iv = (int)v;
        if (v - iv >= 0.49f)
            iv = iv + 1;
        v = (double)iv / (s * 1.0f);
        return v;
    }

    /**
     * Each character is drawn uniformly from 62 letters and digits; a fresh Random is made per
     * call.
     */
    public static String randomString(int lenght) {
        Random random = new Random();
        final String s = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lenght; i++)
        {
            char ch = s.charAt(random.nextInt(s.length()));
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Converts then rounds with prettyFloatPrecision, e.g. 10 kg with p=1: 22.046 becomes 220.46,
     * 0.46 is below 0.49, so 22.0.
     */
    public static double kg2lb(double kg, int p) {
        double value = 2.2046225070953369 * kg;
        value = prettyFloatPrecision(value, p);
        return value;
    }




}
