/*
 * Decodes byte arrays synced from the wristband into timestamped samples, then turns them into
 * SyncRawData records or an EcgBean. decodePackets streams every byte through one small buffer
 * that alternates between 8-byte headers and fixed-width sample bodies. Each header gives a sample
 * count, a start time and an interval, and each sample's time is start plus index times interval.
 * dataLength picks the sample width, the interval unit, the accepted value ranges and whether
 * decoding stops after the first header's samples. Both public methods return null when decoding
 * yields no sample.
 */
package com.garmetor.wristband;

import com.garmetor.wristband.util.ByteParser;
import com.garmetor.wristband.bean.EcgBean;
import com.garmetor.wristband.bean.EcgItemBean;
import com.garmetor.wristband.bean.SyncRawData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

class SyncDataParser {

    private static final int HEADER_LENGTH = 8;

    private static final int BODY_LENGTH = 8;

    /**
     * 解析主动同步数据包头
     * @param dataLength 同步数据类型
     */
    private static PacketHeader parseHeader(byte[] header, int dataLength){
        PacketHeader packetHeader = new PacketHeader();

        // The sample count is a big-endian unsigned 16-bit value taken from bytes 0 and 1.
        packetHeader.sampleCount = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);

        // The date is bit-packed: year since 2000 sits in bits 6..1 of byte 2, and month takes bit
        // 0 of byte 2 as its high bit plus the top three bits of byte 3. For bytes 0x30 and 0xAF
        // this gives year 24, so 2024; month (0<<3)|5 = 5; and day 0xAF&0x1F = 15. The &0x07 drops
        // the sign bits that >> copies in from a negative byte.
        int year = (header[2] & 0x7E) >> 1;
        int month = ((header[2] & 0x01) << 3) | ((header[3] >> 5) & 0x07);
        int day = header[3] & 0x1F;
        // Minutes since midnight, big-endian; for example 0x02,0x1C = 540 becomes 09:00.
        int timeOfDay = ((header[4] & 0xFF) << 8) | (header[5] & 0xFF);

        // The calendar starts at the current time in the default zone, and every field is then
        // overwritten. Clearing seconds and milliseconds makes the start time fall exactly on a
        // minute.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR,2000 + year);
        calendar.set(Calendar.MONTH,month - 1);
        calendar.set(Calendar.DAY_OF_MONTH,day);
        calendar.set(Calendar.HOUR_OF_DAY,timeOfDay / 60);
        calendar.set(Calendar.MINUTE,timeOfDay % 60);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        packetHeader.startTime = calendar.getTimeInMillis();

        int interval = ((header[6] & 0xFF) << 8) | (header[7] & 0xFF);
        // Types 12, 13 and 15 carry the interval in milliseconds. Every other type counts it in
        // minutes, so a raw 5 becomes 300000 ms.
        switch (dataLength){
            case 12:
            case 13:
            case 15:
                //间隔已是毫秒
                break;
            default:
                //间隔以分钟为单位，转换为毫秒
                interval *= 60;
                interval *= 1000;
                break;
        }
        packetHeader.interval = interval;

        // Starting at 0 gives the first sample the header's start time exactly.
        packetHeader.index = 0;

        return packetHeader;
    }

    /**
     * 将同步数据解析为心电数据
     * @param dataLength 同步数据类型
     */
    public static EcgBean buildEcgBean(int dataLength, List<byte[]> data){
        // value becomes each item's ECG reading, and value2 feeds the low, high and average heart
        // rate. The bean's own date is the time of the call, not the time of any sample.
        List<SampleItem> list = decodePackets(dataLength,data);

        if (list != null && list.size() > 0){
            final EcgBean ecgBean = new EcgBean();
            ecgBean.setDate(System.currentTimeMillis());
            int low = Integer.MAX_VALUE;
            int high = Integer.MIN_VALUE;
            int avg = 0;

            final List<EcgItemBean> items = new ArrayList<>(list.size());

            for (SampleItem item:list){
                final EcgItemBean ecgItemBean = new EcgItemBean();
                ecgItemBean.setDate(item.timestamp);
                ecgItemBean.setEcg(item.value);

                items.add(ecgItemBean);

                int rr = item.value2;

                if (low > rr){
                    low = rr;
                }

                if (high < rr){
                    high = rr;
                }

                avg += rr;
            }

            // Integer division truncates; for example, rates 70 and 71 average to 70.
            avg /= list.size();

            ecgBean.setAverageHeartRate(avg);
            ecgBean.setHighHeartRate(high);
            ecgBean.setLowHeartRate(low);
            ecgBean.setItems(items);

            return ecgBean;
        }

        return null;
    }

    /**
     * Holds one decoded sample; value2 stays 0 for types that carry a single value.
     */
    private static class SampleItem {
        private long timestamp;
        private int value;
        private int value2;
    }

    public static List<SyncRawData> parseSyncData(int dataLength, List<byte[]> dataList){
        List<SampleItem> list = decodePackets(dataLength,dataList);

        if (list != null && list.size() > 0){
            int type;

            // Maps dataLength to a record type code. Unlisted types, including 12, 13 and 15,
            // return null even when samples were decoded.
            switch (dataLength){
                case 1:
                    type = 0;
                    break;
                case 5:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
                case 4:
                    type = 4;
                    break;
                case 10:
                    type = 5;
                    break;
                case 11:
                    type = 6;
                    break;
                default:
                    return null;
            }

            List<SyncRawData> rawList = new ArrayList<>(list.size());
            for (SampleItem item:list){
                SyncRawData syncRawData = new SyncRawData();
                // Stored as whole seconds since the epoch, cast to int.
                syncRawData.setTimeStamp((int) (item.timestamp / 1000));
                syncRawData.setValue(item.value);
                syncRawData.setValue2(item.value2);
                syncRawData.setType(type);
                rawList.add(syncRawData);
            }
            return rawList;
        }

        return null;
    }

    /**
     * 主动同步数据包头
     */
    private static class PacketHeader {
        //同步项数
        int sampleCount;
        //同步开始时间
        long startTime;
        //每项数据间隔
        long interval;
        //同步项索引
        int index;

        public long computeTimestamp() {
            // index is widened to long because interval is long, so the multiplication runs in 64
            // bits.
            return startTime + index * interval;
        }
    }

    private static List<SampleItem> decodePackets(int dataLength,List<byte[]> dataList) {
        // Null or empty input returns null, while input that yields no valid sample returns an
        // empty list.
        if (dataList == null || dataList.size() <= 0) {
            return null;
        }

        // Captured once, so every sample is compared against the same moment.
        final long curTimeMillis = System.currentTimeMillis();

        final int dataSize;
        // Sets the number of bytes in one sample body.
        switch (dataLength){
            case 1:
            case 10:
                dataSize = 2;
                break;
            case 12:
            case 13:
            case 15:
                dataSize = 4;
                break;
            default:
                dataSize = 1;
                break;
        }

        byte[] bufferItem = new byte[BODY_LENGTH];
        List<SampleItem> sampleItemList;

        switch (dataLength){
            case 12:
            case 13:
            case 15:
                // These sizes are only capacity hints; the list still grows past them.
                sampleItemList = new ArrayList<>(10000);
                break;
            default:
                sampleItemList = new ArrayList<>(1000);
                break;
        }

        // bHeader, bufferLength and index persist across arrays, so a header or sample may be
        // split between two packets.
        boolean bHeader = true;
        int bufferLength = HEADER_LENGTH;
        int index = 0;
        PacketHeader packetHeader = null;

        //各数据类型的有效取值范围（开区间），未列出的类型不接受任何数据
        int[] normalValues1 = new int[2];
        int[] normalValues2 = new int[2];
        // The bounds are exclusive, so value 0 is rejected for every type, and type 1 accepts
        // values 1 to 3000. An unlisted type leaves both arrays at {0,0}, and no value can fall
        // strictly between 0 and 0.
        switch (dataLength){
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
                normalValues1[0] = 0;
                normalValues1[1] = Integer.MAX_VALUE;
                normalValues2[0] = Integer.MIN_VALUE;
                normalValues2[1] = Integer.MAX_VALUE;
                break;
            case 10:
            case 12:
            case 13:
            case 15:
                normalValues1[0] = 0;
                normalValues1[1] = Integer.MAX_VALUE;
                normalValues2[0] = 0;
                normalValues2[1] = Integer.MAX_VALUE;
                break;
            case 1:
                normalValues1[0] = 0;
                normalValues1[1] = 3001;
                normalValues2[0] = Integer.MIN_VALUE;
                normalValues2[1] = Integer.MAX_VALUE;
                break;
        }

        packetLoop:
        for (byte[] data : dataList) {
            // Empty or null packets are skipped without disturbing the partly filled buffer.
            if (data == null || data.length == 0) {
                continue;
            }

            for (byte b : data) {
                bufferItem[index] = b;

                index++;
                if (index == bufferLength) {
                    index = 0;

                    if (bHeader) {
                        packetHeader = parseHeader(bufferItem,dataLength);

                        // A header with zero samples keeps the parser in header mode, so the next
                        // 8 bytes are read as another header.
                        if (packetHeader.sampleCount != 0) {
                            bufferLength = dataSize;
                            bHeader = false;
                        }
                    } else {
                        if (packetHeader == null) {
                            continue;
                        }

                        int value;
                        int value2;

                        // One byte gives an unsigned value. Type 1 reads two bytes as one
                        // big-endian value, and type 10 reads them as two separate unsigned
                        // values. Width 4 reads two 2-byte fields through ByteParser.
                        if (dataSize == 1) {
                            value = bufferItem[0] & 0xFF;
                            value2 = 0;
                        } else if (dataSize == 2) {
                            if (dataLength == 1){
                               value = ((bufferItem[0] & 0xFF) << 8) | (bufferItem[1] & 0xFF);
                                value2 = 0;
                            } else {
                                value = bufferItem[0] & 0xFF;
                                value2 = bufferItem[1] & 0xFF;
                            }
                        } else if (dataSize == 4){
                            value = ByteParser.bytesToInt(bufferItem, 0, 2, true);
                            value2 = ByteParser.bytesToInt(bufferItem, 2, 2, true);
                        } else {
                            value = value2 = 0;
                        }

                        long timestamp = packetHeader.computeTimestamp();

                        // A sample dated at or after the capture time is dropped, but its index
                        // still advances, so later samples keep correct times.
                        if (timestamp < curTimeMillis) {
                            boolean bNormal = (value > normalValues1[0] && value < normalValues1[1]) &&
                                    (value2 > normalValues2[0] && value2 < normalValues2[1]);

                            if (bNormal) {
                                SampleItem sampleItem = new SampleItem();
                                sampleItem.timestamp = timestamp;
                                sampleItem.value = value;
                                sampleItem.value2 = value2;
                                sampleItemList.add(sampleItem);
                            }
                        }

                        // After sampleCount samples, types 12, 13 and 15 stop decoding entirely
                        // and ignore any remaining bytes. Other types go back to reading an 8-byte
                        // header.
                        packetHeader.index++;
                        if (packetHeader.index == packetHeader.sampleCount) {
                            switch (dataLength){
                                case 12:
                                case 13:
                                case 15:
                                    break packetLoop;
                                default:
                                    bHeader = true;
                                    bufferLength = HEADER_LENGTH;
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Can be empty when every sample was filtered out or no header had samples.
        return sampleItemList;
    }
}
