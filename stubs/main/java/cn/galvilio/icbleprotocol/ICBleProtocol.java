/*
 * Stand-in for the vendor packet codec cn.galvilio.icbleprotocol (a closed library, not in the tree,
 * not served by a registry). It frames, checks, decodes and encodes the packets that the workers of
 * cn.galvilio.icdevicemanager exchange with scales and rulers, giving them the keys they read.
 *
 * Binary frame (every version but RulerGem), also the manufacturer data of broadcast devices:
 *   header | device type | package type | n | n payload bytes | checksum
 * header 0xAC (0xBC for BroadcastScaleBM15); checksum = sum of all bytes before it & 0xFF; numbers are
 * big-endian, u16 unless marked. A weight w with p decimals gives weight_kg = w / 10^p, weight_g,
 * weight_lb (p decimals), weight_st and weight_st_lb. Payloads by package type:
 *   0x01 adc, bmi/10, fatRate/10, subcutaneousFat/10, visceralFat/10, muscle/10, bmr, boneMass/10,
 *        moisture/10, physicalAge u8, proteinRate/10      (body data the scale computed itself)
 *   0x05 point_src, point_st, point_lb, point_kg (u8)     0x10 (none: the scale computes body data)
 *   0x07 state u8, weight (point_src decimals), has_temperature u8, temp s16/10
 *   0xCC type u8, state u8                                (acknowledges command `type`)
 *   0xCE 0xAE 0xCA 0xAA 0xC9  weight, precision u8, kg_scale_division u8, lb_scale_division u8, unit u8,
 *        has_temperature u8, temperature s16/10
 *   0xAD 0xA5 state u8, flags u8 (bit0 eight electrodes "dianji", bit1 supportZx, bit2 supportPh,
 *        bit3 supportHr, bit4 has_temperature), unit u8, weight, precision_kg u8, precision_lb u8,
 *        kg_scale_division u8, lb_scale_division u8
 *   0xA9 unit u8, temperature s16/10, weight, precision u8, kg_scale_division u8, lb_scale_division u8
 *   0xA0 0xA4 0xC0 0xC4  left weight, right weight, precision u8, kg_scale_division u8, lb_scale_division u8
 *        (keys with _l and _r, weight_percent_l/_r)
 *   0xA6 device_type u8, unit u8, bfaType u8, up to five impedances (adc1..adc5; adc = adc1)
 *   0xA7 hr u8      0xAF unit u8, adc, hr u8
 *   0xA8 time u32, unit u8, flags u8 (bit0 dianji), weight, precision_kg u8, precision_lb u8,
 *        kg_scale_division u8, lb_scale_division u8, hr u8, adc [, a balance block as 0xA0 -> "center"]
 *   0xCB 0xAB type, then "data": type 0xFD/0xA001 state u8, unit u8, adc; type 0xFE state u8,
 *        metric u8 (1 bmi .. 10 proteinRate), value; type 0xFB nothing
 *   BM15 0x01 state u8, weight, precision u8, kg_scale_division u8, lb_scale_division u8, temp s8, adc
 *   RulerGeneral 0xA0 (live) / 0xA1 (final) length, point_cm u8, point_in u8, type u8 (mode), unit u8
 *   KitchenScale 0xB0 state u8, unit u8, value s16, precision u8
 * Commands (encodeData): the same frame with the command as package type and, in this order, those
 * of sex, age, height, user_index (u8), time (u32), unit, type (u8), weight (u16) that the map holds;
 * cut into frames of 20 bytes at most.
 * RulerGem speaks text lines ending in '\r': "0,state,cm,unit,mode" is a reading, "1,.." and "2,.."
 * are status lines; commands are "C<command>,<values>\r".
 */
package cn.galvilio.icbleprotocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICBleProtocol {

    public enum ICBleProtocolVer {
        ICBleProtocolVerScale,
        ICBleProtocolVerScaleNew,
        ICBleProtocolVerScaleA4,
        ICBleProtocolVerBroadcastScale,
        ICBleProtocolVerBroadcastScaleBM15,
        ICBleProtocolVerRulerGem,
        ICBleProtocolVerRulerGeneral,
        ICBleProtocolVerKitchenScale
    }

    private static final int MAX_FRAME = 20;
    private static final String[] COMMAND_KEYS = {"sex", "age", "height", "user_index", "time", "unit", "type", "weight"};
    private static final int[] COMMAND_SIZES = {1, 1, 1, 1, 4, 1, 1, 2};
    private static final String[] BODY_METRICS = {null, "bmi", "fatRate", "subcutaneousFat", "visceralFat", "muscle", "bmr",
            "boneMass", "moisture", "physicalAge", "proteinRate"};

    private final ICBleProtocolVer ver;
    private final int header;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    private ICBleProtocol(ICBleProtocolVer ver) {
        this.ver = ver;
        this.header = ver == ICBleProtocolVer.ICBleProtocolVerBroadcastScaleBM15 ? 0xBC : 0xAC;
    }

    public static ICBleProtocol create(ICBleProtocolVer ver) {
        return new ICBleProtocol(ver);
    }

    /**
     * Takes the next notification or advertisement. A chunk that is a whole packet by itself starts
     * afresh; other chunks continue the packet begun before.
     */
    public ICBleProtocolPacketData addData(byte[] data) {
        if (data == null || data.length == 0) {
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError, data);
        }
        if (ver == ICBleProtocolVer.ICBleProtocolVerRulerGem) {
            pending.write(data, 0, data.length);
            if (data[data.length - 1] != '\r') {
                return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect, null);
            }
            byte[] text = pending.toByteArray();
            pending.reset();
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect, text);
        }
        if ((data[0] & 0xFF) == header && packetLength(data) > 0) {
            pending.reset();
        }
        if (pending.size() == 0 && (data[0] & 0xFF) != header) {
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError, data);
        }
        pending.write(data, 0, data.length);
        byte[] buffer = pending.toByteArray();
        int length = packetLength(buffer);
        if (length < 0) {
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect, null);
        }
        pending.reset();
        byte[] packet = Arrays.copyOf(buffer, length);
        boolean good = (checksum(packet, length - 1) & 0xFF) == (packet[length - 1] & 0xFF);
        return new ICBleProtocolPacketData(good ? ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect
                : ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError, packet);
    }

    /**
     * Decodes a whole packet into its records (one map with "package_type" and the values; RulerGem:
     * one map per line). Unknown or short packets give an empty list.
     */
    public List<Map<String, Object>> decodeData(byte[] data, int flag) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        if (ver == ICBleProtocolVer.ICBleProtocolVerRulerGem) {
            decodeText(new String(data, StandardCharsets.US_ASCII), list);
            return list;
        }
        int length = packetLength(data);
        if (length < 0 || (data[0] & 0xFF) != header) {
            return list;
        }
        int type = data[2] & 0xFF;
        Map<String, Object> map = new HashMap<>();
        map.put("package_type", type);
        Reader reader = new Reader(data, 4, length - 1);
        try {
            boolean known;
            if (ver == ICBleProtocolVer.ICBleProtocolVerBroadcastScaleBM15) {
                known = decodeBM15(type, reader, map);
            } else if (ver == ICBleProtocolVer.ICBleProtocolVerRulerGeneral) {
                known = decodeRuler(type, reader, map);
            } else if (ver == ICBleProtocolVer.ICBleProtocolVerKitchenScale) {
                known = decodeKitchen(type, reader, map);
            } else {
                known = decodeScale(type, reader, map);
            }
            if (known) {
                list.add(map);
            }
        } catch (IndexOutOfBoundsException e) {
            // a payload shorter than its package type needs is not a record
        }
        return list;
    }

    /**
     * Encodes command {@code cmd} with the values in {@code data} (see the top of this file).
     */
    public List<byte[]> encodeData(Map<String, Object> data, int cmd) {
        List<byte[]> frames = new ArrayList<>();
        if (ver == ICBleProtocolVer.ICBleProtocolVerRulerGem) {
            StringBuilder sb = new StringBuilder("C").append(cmd);
            for (String key : COMMAND_KEYS) {
                if (data.containsKey(key)) {
                    sb.append(',').append(number(data.get(key)));
                }
            }
            frames.add(sb.append('\r').toString().getBytes(StandardCharsets.US_ASCII));
            return frames;
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (int i = 0; i < COMMAND_KEYS.length; i++) {
            if (data.containsKey(COMMAND_KEYS[i])) {
                int value = number(data.get(COMMAND_KEYS[i]));
                for (int b = COMMAND_SIZES[i] - 1; b >= 0; b--) {
                    payload.write(value >> (8 * b));
                }
            }
        }
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(header);
        packet.write(number(data.get("device_type")));
        packet.write(cmd);
        packet.write(payload.size());
        byte[] body = payload.toByteArray();
        packet.write(body, 0, body.length);
        packet.write(checksum(packet.toByteArray(), packet.size()));
        byte[] all = packet.toByteArray();
        for (int from = 0; from < all.length; from += MAX_FRAME) {
            frames.add(Arrays.copyOfRange(all, from, Math.min(all.length, from + MAX_FRAME)));
        }
        return frames;
    }

    private boolean decodeScale(int type, Reader r, Map<String, Object> m) {
        switch (type) {
            case 0x01:
                m.put("adc", r.u16());
                m.put("bmi", r.u16() / 10.0);
                m.put("fatRate", r.u16() / 10.0);
                m.put("subcutaneousFat", r.u16() / 10.0);
                m.put("visceralFat", r.u16() / 10.0);
                m.put("muscle", r.u16() / 10.0);
                m.put("bmr", (double) r.u16());
                m.put("boneMass", r.u16() / 10.0);
                m.put("moisture", r.u16() / 10.0);
                m.put("physicalAge", r.u8());
                m.put("proteinRate", r.u16() / 10.0);
                return true;
            case 0x05:
                m.put("point_src", r.u8());
                m.put("point_st", r.u8());
                m.put("point_lb", r.u8());
                m.put("point_kg", r.u8());
                return true;
            case 0x07:
                m.put("state", r.u8());
                m.put("weight", r.u16());
                m.put("has_temperature", r.u8());
                m.put("temp", r.s16() / 10.0);
                return true;
            case 0x10:
                return true;
            case 0xCC:
                m.put("type", r.u8());
                m.put("state", r.u8());
                return true;
            case 0xCE:
            case 0xAE:
            case 0xCA:
            case 0xAA:
            case 0xC9: {
                int weight = r.u16();
                int precision = r.u8();
                putWeight(m, "", weight, precision, precision);
                m.put("precision", precision);
                m.put("kg_scale_division", r.u8());
                m.put("lb_scale_division", r.u8());
                m.put("unit", r.u8());
                m.put("has_temperature", r.u8());
                m.put("temperature", r.s16() / 10.0);
                return true;
            }
            case 0xAD:
            case 0xA5: {
                m.put("state", r.u8());
                int flags = r.u8();
                m.put("dianji", flags & 1);
                m.put("supportZx", (flags >> 1) & 1);
                m.put("supportPh", (flags >> 2) & 1);
                m.put("supportHr", (flags >> 3) & 1);
                m.put("has_temperature", (flags >> 4) & 1);
                m.put("unit", r.u8());
                putWeightBlock(r, m);
                return true;
            }
            case 0xA9: {
                m.put("unit", r.u8());
                m.put("temperature", r.s16() / 10.0);
                int weight = r.u16();
                int precision = r.u8();
                putWeight(m, "", weight, precision, precision);
                m.put("precision", precision);
                m.put("kg_scale_division", r.u8());
                m.put("lb_scale_division", r.u8());
                return true;
            }
            case 0xA0:
            case 0xA4:
            case 0xC0:
            case 0xC4:
                putBalance(r, m);
                return true;
            case 0xA6: {
                m.put("device_type", r.u8());
                m.put("unit", r.u8());
                m.put("bfaType", r.u8());
                for (int i = 1; i <= 5; i++) {
                    m.put("adc" + i, r.remaining() >= 2 ? (double) r.u16() : 0.0);
                }
                m.put("adc", (int) (double) (Double) m.get("adc1"));
                return true;
            }
            case 0xA7:
                m.put("hr", r.u8());
                return true;
            case 0xA8: {
                m.put("time", (int) r.u32());
                m.put("unit", r.u8());
                m.put("dianji", r.u8() & 1);
                putWeightBlock(r, m);
                m.put("hr", r.u8());
                m.put("adc", r.u16());
                if (r.remaining() > 0) {
                    HashMap<String, Object> center = new HashMap<>();
                    putBalance(r, center);
                    m.put("center", center);
                }
                return true;
            }
            case 0xAF:
                m.put("unit", r.u8());
                m.put("adc", r.u16());
                m.put("hr", r.u8());
                return true;
            case 0xCB:
            case 0xAB: {
                int sub = r.u16();
                Map<String, Object> data = new HashMap<>();
                if (sub == 0xFD || sub == 0xA001) {
                    data.put("state", r.u8());
                    data.put("unit", r.u8());
                    data.put("adc", r.u16());
                } else if (sub == 0xFE) {
                    data.put("state", r.u8());
                    int metric = r.u8();
                    int value = r.u16();
                    data.put("type", metric);
                    if (metric == 4 || metric == 6 || metric == 9) {
                        data.put(BODY_METRICS[metric], value);
                    } else if (metric > 0 && metric < BODY_METRICS.length) {
                        data.put(BODY_METRICS[metric], value / 10.0);
                    }
                }
                m.put("type", sub);
                m.put("data", data);
                return true;
            }
            default:
                return false;
        }
    }

    private boolean decodeBM15(int type, Reader r, Map<String, Object> m) {
        if (type != 0x01) {
            return false;
        }
        m.put("state", r.u8());
        int weight = r.u16();
        int precision = r.u8();
        putWeight(m, "", weight, precision, precision);
        m.put("precision", precision);
        m.put("kg_scale_division", r.u8());
        m.put("lb_scale_division", r.u8());
        m.put("temp", (int) (byte) r.u8());
        m.put("adc", r.u16());
        return true;
    }

    private boolean decodeRuler(int type, Reader r, Map<String, Object> m) {
        if (type != 0xA0 && type != 0xA1) {
            return false;
        }
        int length = r.u16();
        int pointCm = r.u8();
        int pointIn = r.u8();
        double cm = length / Math.pow(10, pointCm);
        m.put("length_src", length);
        m.put("length_cm", cm);
        m.put("length_in", round(cm / 2.54, pointIn));
        m.put("point_cm", pointCm);
        m.put("point_in", pointIn);
        m.put("type", r.u8());
        m.put("unit", r.u8());
        return true;
    }

    private boolean decodeKitchen(int type, Reader r, Map<String, Object> m) {
        if (type != 0xB0) {
            return false;
        }
        m.put("state", r.u8());
        m.put("unit", r.u8());
        int value = r.s16();
        int precision = r.u8();
        double grams = value / Math.pow(10, precision);
        double pounds = grams / 453.59237;
        int wholePounds = (int) pounds;
        m.put("value_g", grams);
        // water: one millilitre per gram
        m.put("value_ml", grams);
        m.put("value_lb", wholePounds);
        m.put("value_lb_oz", round((pounds - wholePounds) * 16, 1));
        m.put("value_fl_oz", round(grams / 29.5735, 1));
        m.put("precision", precision);
        return true;
    }

    private static void decodeText(String text, List<Map<String, Object>> list) {
        for (String line : text.split("\r")) {
            String[] parts = line.trim().split(",");
            try {
                Map<String, Object> map = new HashMap<>();
                int type = Integer.parseInt(parts[0]);
                map.put("type", type);
                if (type == 0) {
                    double cm = Double.parseDouble(parts[2]);
                    map.put("state", Integer.parseInt(parts[1]));
                    map.put("cm", cm);
                    map.put("inch", round(cm / 2.54, 2));
                    map.put("mm", (int) Math.round(cm * 10));
                    map.put("unit", Integer.parseInt(parts[3]));
                    map.put("mode", Integer.parseInt(parts[4]));
                }
                list.add(map);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // not a line of this ruler
            }
        }
    }

    private static void putWeightBlock(Reader r, Map<String, Object> m) {
        int weight = r.u16();
        int precisionKg = r.u8();
        int precisionLb = r.u8();
        putWeight(m, "", weight, precisionKg, precisionLb);
        m.put("precision", precisionKg);
        m.put("precision_kg", precisionKg);
        m.put("precision_lb", precisionLb);
        m.put("kg_scale_division", r.u8());
        m.put("lb_scale_division", r.u8());
    }

    private static void putBalance(Reader r, Map<String, Object> m) {
        int left = r.u16();
        int right = r.u16();
        int precision = r.u8();
        putWeight(m, "_l", left, precision, precision);
        putWeight(m, "_r", right, precision, precision);
        int percentLeft = left + right == 0 ? 0 : (int) Math.round(left * 100.0 / (left + right));
        m.put("precision", precision);
        m.put("weight_percent_l", percentLeft);
        m.put("weight_percent_r", left + right == 0 ? 0 : 100 - percentLeft);
        m.put("kg_scale_division", r.u8());
        m.put("lb_scale_division", r.u8());
    }

    private static void putWeight(Map<String, Object> m, String suffix, int raw, int precisionKg, int precisionLb) {
        double kg = raw / Math.pow(10, precisionKg);
        double lb = round(kg * 2.2046226218, precisionLb);
        int st = (int) (lb / 14);
        m.put("weight_kg" + suffix, kg);
        m.put("weight_g" + suffix, (int) Math.round(kg * 1000));
        m.put("weight_lb" + suffix, lb);
        m.put("weight_st" + suffix, st);
        m.put("weight_st_lb" + suffix, round(lb - st * 14, precisionLb));
    }

    private static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    /** Whole packet length when {@code data} holds one, else -1. */
    private static int packetLength(byte[] data) {
        if (data.length < 5) {
            return -1;
        }
        int length = 5 + (data[3] & 0xFF);
        return data.length >= length ? length : -1;
    }

    private static int checksum(byte[] data, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += data[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static class Reader {
        private final byte[] data;
        private int pos;
        private final int end;

        Reader(byte[] data, int from, int end) {
            this.data = data;
            this.pos = from;
            this.end = end;
        }

        int remaining() {
            return end - pos;
        }

        int u8() {
            if (pos >= end) {
                throw new IndexOutOfBoundsException("payload ends at " + end);
            }
            return data[pos++] & 0xFF;
        }

        int u16() {
            return (u8() << 8) | u8();
        }

        int s16() {
            return (short) u16();
        }

        long u32() {
            return ((long) u16() << 16) | u16();
        }
    }
}
