/*
 * Translates between Command2 objects and the temperature device's byte frames. pack picks a fixed
 * frame from BluetoothUtils or asks the TemperatureData singleton to build one, then converts the
 * int array to bytes. unpack splits incoming bytes into replies with Decode.decode and rewrites
 * each reply's detail as readable text chosen by its command. Live readings (command 2) also
 * update the TemperatureData flags.
 */
package com.sellarel.mcloud.background.temperature;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.BluetoothUtils;

public class TemperatureProtocol
{
    /**
     * This is the low-nibble status value for success; the stop and clear replies also need a zero
     * high nibble to count as succeeded.
     */
    private int okCode = 0x8;

    private int toUnsigned(byte i)
    {
        return i < 0 ? i + 256 : i;
    }

    private int readDouble(byte[] buf, int h, int l)
    {
        // Reads a big-endian unsigned 16-bit value, so bytes 0x01 and 0x2C give 1 * 256 + 44 =
        // 300.
        return toUnsigned(buf[h]) * 256 + toUnsigned(buf[l]);
    }

    private byte[] toBytes(String s)
    {
        return s.getBytes();
    }

    private byte[] formatBatchInfo(byte[] buf)
    {
        // Needs at least six bytes: year, month, day and batch number as unsigned bytes, then a
        // two-byte serial number from indices 4 and 5.
        if (buf.length < 6) { return null; }
        String str = toUnsigned(buf[0]) + "年" + toUnsigned(buf[1]) + "月" + toUnsigned(buf[2]) + "日" + "第" + toUnsigned(buf[3]) + "批," + "序列号:"
                + String.valueOf(readDouble(buf, 4, 5));
        return str.getBytes();
    }

    /**
     * 转化为 整数部分.两位小数部分 的样式
     */
    private String bcdToVersion(byte[] buf, int h, int l)
    {
        // Recombining the high and low nibbles yields the unsigned byte value, so bytes 0x24 and
        // 0x05 become "36.05"; a second value under 10 gets a leading zero.
        int t1 = (((buf[h] & 0xf0) >> 4) * 16 + (buf[h] & 0xf));
        int t2 = (((buf[l] & 0xf0) >> 4) * 16 + (buf[l] & 0xf));
        StringBuffer sb = new StringBuffer();
        sb.append(t1);
        sb.append(".");
        if (t2 < 10)
        {
            sb.append("0");
        }
        sb.append(t2);
        return sb.toString();
    }

    private static int FRAME_SIZE = 8;

    private byte[] formatHistory(byte[] buf)
    {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        // Each reading is an 8-byte frame of two temperature bytes followed by year, month, day,
        // hour, minute and second. Integer division drops any trailing partial frame, and an empty
        // buffer yields empty text rather than null.
        while (i < buf.length / FRAME_SIZE)
        {
            if ((i + 1) * FRAME_SIZE > buf.length) { return null; }
            sb.append(bcdToVersion(buf, i * FRAME_SIZE, i * FRAME_SIZE + 1));
            sb.append("℃");
            sb.append("20");
            // Date fields are appended as signed byte values, and the year gets the prefix "20".
            sb.append(String.valueOf(buf[i * FRAME_SIZE + 2]));
            sb.append("年");
            sb.append(String.valueOf(buf[i * FRAME_SIZE + 3]));
            sb.append("月");
            sb.append(String.valueOf(buf[i * FRAME_SIZE + 4]));
            sb.append("日");
            sb.append(String.valueOf(buf[i * FRAME_SIZE + 5]));
            sb.append("时");
            sb.append(String.valueOf(buf[i * FRAME_SIZE + 6]));
            sb.append("分");
            sb.append(String.valueOf(buf[i * FRAME_SIZE + 7 * FRAME_SIZE / FRAME_SIZE]));
            sb.append("秒 ");
            i++;
        }
        String str = sb.toString();
        Log.i("TProtocal", str);
        return str.getBytes();
    }

    private byte[] formatCurrent(byte[] buf)
    {
        // Expects three two-byte temperatures followed by a two-byte code, joined with semicolons;
        // shorter details give null.
        if (buf.length < 8) { return null; }
        StringBuffer sb = new StringBuffer();
        sb.append(bcdToVersion(buf, 0, 1));
        sb.append("℃");
        sb.append(";");
        sb.append(bcdToVersion(buf, 2, 3));
        sb.append("℃");
        sb.append(";");
        sb.append(bcdToVersion(buf, 4, 5));
        sb.append("℃");
        sb.append(";");
        sb.append(String.valueOf(readDouble(buf, 6, 7)));
        String str = sb.toString();
        return str.getBytes();
    }

    public int getExpiration(int command)
    {
        switch (command)
        {
        default:
            // Every command waits 3000 ms, since only the default branch exists.
            return 3000;
        }
    }

    public boolean isValid(int exp, int act)
    {
        return exp == act;
    }

    public byte[] pack(Command2 cmd2)
    {
        int[] cmd = null;
        switch (cmd2.command)
        {
        // 启动实时体温测量
            case 2:
                cmd = BluetoothUtils.MEASURE_CMD_TEMPERATURE_START;
                break;
            // 停止实时体温测量
            case 3:
                cmd = BluetoothUtils.MEASURE_CMD_TEMPERATURE_STOP;
                break;
            // 查询批次信息
            case 1:
                cmd = BluetoothUtils.MEASURE_CMD_TEMPERATURE_QUERY_TERMINAL;
                break;
            // 重发最后一组数据的指令
            case 5:
                cmd = BluetoothUtils.MEASURE_CMD_TEMPERATURE_RESEND_LAST_DATA;
                break;
            // 清除历史数据的指令
            case 7:
                cmd = TemperatureData.getInstance().getDeleteResultCmd();
                break;
            // 校准时间的命令
            case 8:
                cmd = TemperatureData.getInstance().getCalabrateCmd();
                break;
        }
        // A command without a case, such as 4 or 6, leaves cmd null, so null is returned instead
        // of a frame.
        return cmd != null ? BluetoothUtils.intArrayToByte(cmd) : null;
    }

    public Reply[] unpack(int expect, byte[] buf)
    {
        if (buf == null)
        {
            return null;
        }
        Reply[] replies = Decode.decode(buf, buf.length, 8);
        for (Reply reply : replies)
        {
            if (reply.detail == null)
            {
                continue;
            }
            byte[] value = null;
            switch (reply.command)
            {
            // 获取基本信息的命令
                case 1:
                    value = formatBatchInfo(reply.detail);
                    break;
                // 停止实时体温测量命令
                case 3:
                    // For example, status 0x08 gives success, while 0x18 or 0x09 gives failure.
                    String str = ((reply.status & 0x0f) == okCode && (reply.status & 0xf0) >> 4 == 0) ? "pause measure succeed" : "pause measure fail";
                    value = toBytes(str);
                    break;
                // 重发最后一组数据的指令
                case 5:
                    // An empty detail with status 0x8 is reported as "no data"; any other empty
                    // detail goes to formatHistory and becomes empty text.
                    if (reply.detail.length == 0 && reply.status == 0x8)
                    {
                        str = "no data";
                        value = toBytes(str);
                        break;
                    }
                    value = formatHistory(reply.detail);
                    break;
                // 开始实时体温测量的命令
                case 2:
                    // The code must be read before detail is overwritten with formatted text.
                    // formatCurrent returns null for fewer than 8 bytes, and the code is only
                    // read from indices 6 and 7 when they are present.
                    String code = reply.detail.length < 8 ? "" : String.valueOf(readDouble(reply.detail, 6, 7));
                    reply.detail = formatCurrent(reply.detail);
                    if (TemperatureData.getInstance().isSend() && code.equals("0"))
                    {
                        TemperatureData.getInstance().setPackageType(true);
                        TemperatureData.getInstance().setSendType(false);
                    }
                    // continue skips the shared assignment below, since detail has already been
                    // replaced.
                    continue;
                // 清除历史数据的指令
                case 7:
                    str = ((reply.status & 0x0f) == okCode && (reply.status & 0xf0) >> 4 == 0) ? "clear histort data succeed" : "clear histort data fail";
                    value = toBytes(str);
                    break;
                // 校准时间的命令
                case 8:
                    // Only a low nibble of 9 counts as failure; every other status is reported as
                    // success, including ones the stop check would reject.
                    int result = reply.status & 0x0f;
                    str = (result == 9) ? "recalibrate time fail" : "recalibrate time succeed";
                    value = toBytes(str);
                    break;
                default:
                    // Unlisted commands keep their raw detail bytes.
                    continue;
            }
            reply.detail = value;
        }
        return replies;
    }
}
