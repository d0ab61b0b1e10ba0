/*
 * Holds shared temperature-protocol state in one lazily created instance: a delete number used in
 * the clear-history frame, and two flags that TemperatureProtocol.unpack updates when a live
 * reading reports code 0. It also builds the two frames that are not fixed constants,
 * clear-history and time calibration. Each of these frames ends with an XOR checksum and the tail
 * value 126.
 */
package com.sellarel.mcloud.background.temperature;

import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.Calendar;

public class TemperatureData
{
    private static TemperatureData tData = null;

    /**
     * 0xff is written into the clear-history frame unless setDeleteNumber changes it.
     */
    private int deleteNumber = 0xff;
    private boolean send = false;
    private boolean lastPackage = false;

    private TemperatureData()
    {

    }

    public static TemperatureData getInstance()
    {
        if (tData == null)
        {
            tData = new TemperatureData();
        }
        return tData;
    }

    public void setDeleteNumber(int number)
    {
        this.deleteNumber = number;
    }

    public int getDeleteNumber()
    {
        return this.deleteNumber;
    }

    public int[] getDeleteResultCmd()
    {
        int[] cmd = new int[BluetoothUtils.MEASURE_CMD_TEMPERATURE_CLEAR_DATA.length];
        // 加载头
        System.arraycopy(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL, 0, cmd, 0, BluetoothUtils.MEASURE_CMD_TEMPERATURE_CLEAR_DATA.length - 3);
        int offset = 8;
        // Index 8 holds 0x3, matching the command byte plus the two payload bytes written after
        // it.
        cmd[offset++] = 0x3;
        // cmd = 183
        cmd[offset++] = 0xb7;// 1011 0111
        cmd[offset++] = 0x00;
        cmd[offset++] = getDeleteNumber();
        cmd[offset] = 0xff;
        // The checksum starts at 0xff and XORs indices 9 to 11, skipping index 8; with the default
        // delete number this gives 0xff ^ 0xb7 ^ 0x00 ^ 0xff = 0xb7.
        for (int i = 9; i < offset; i++)
        {
            cmd[offset] ^= cmd[i];
        }
        offset++;
        // 加载尾
        cmd[offset++] = 126;

        return cmd;
    }

    public int[] getCalabrateCmd()
    {
        int[] cmd = new int[BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length + 6];
        System.arraycopy(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL, 0, cmd, 0, BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length - 1);
        int offset = 8;
        // 0x07 matches the command byte plus the six time fields that follow, and the same
        // checksum loop covers indices 9 to 15.
        cmd[offset++] = 0x07;
        // cmd = 56
        cmd[offset++] = 0x38;// 0011 1000

        Calendar c = Calendar.getInstance();
        // The year is sent as two digits by subtracting 2000, and the month is raised by one
        // because Calendar months start at zero.
        cmd[offset++] = c.get(Calendar.YEAR) - 2000;
        cmd[offset++] = c.get(Calendar.MONTH) + 1;
        cmd[offset++] = c.get(Calendar.DAY_OF_MONTH);
        cmd[offset++] = c.get(Calendar.HOUR_OF_DAY);
        cmd[offset++] = c.get(Calendar.MINUTE);
        cmd[offset++] = c.get(Calendar.SECOND);
        // 计算校验和
        cmd[offset] = 0xff;
        for (int i = 9; i < offset; i++)
        {
            cmd[offset] ^= cmd[i];
        }
        offset++;
        // 加载尾
        cmd[offset++] = 126;

        return cmd;
    }

    public boolean isSend()
    {
        return this.send;
    }

    public void setSendType(boolean type)
    {
        this.send = type;
    }

    public boolean isLastPackage()
    {
        return this.lastPackage;
    }

    public void setPackageType(boolean type)
    {
        this.lastPackage = type;
    }
}
