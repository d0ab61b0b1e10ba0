package com.gallalix.bluetooth;

/**
 * 发给蓝牙转换器的命令：[0x5A][命令][参数...][校验]，校验为第二个字节起逐字节异或（BluetoothUtil.getSendMSG 追加）。
 * 扫描开始/停止不带参数，已含校验，直接发送。
 */
public class BLECMD {
    /**
     * Commands with parameters are prefixes: append the parameters, then the checksum. The scan
     * commands already carry theirs: XOR over the single byte 0x03 is 0x03, and over 0x04 it is
     * 0x04.
     */
    public static final byte HEAD = 0x5A;

    /** 复位设备，参数：SN(2) */
    public static final byte[] CMD_DEVICE_RST = {HEAD, 0x01};
    /** 开始扫描BLE设备 */
    public static final byte[] CMD_SCAN_START = {HEAD, 0x03, 0x03};
    /** 停止扫描 */
    public static final byte[] CMD_SCAN_STOP = {HEAD, 0x04, 0x04};
    /** 连接设备，参数：地址(6，低字节在前) */
    public static final byte[] CMD_CONNECT = {HEAD, 0x05};
    /** 断开连接，参数：连接句柄(2)，FF FF 为全部 */
    public static final byte[] CMD_DISCONNECT = {HEAD, 0x06};
    /** RSSI上报开关，参数：连接句柄(2) 开关(1) 间隔(2) */
    public static final byte[] CMD_RSSI_ENABLE = {HEAD, 0x07};
    /** 查找服务，参数：连接句柄(2) 服务短UUID(2，低字节在前) */
    public static final byte[] CMD_DISCOVER_SERVICE = {HEAD, 0x08};
    /** 查找特征，参数：连接句柄(2) 起始句柄(2) 结束句柄(2) 特征短UUID(2) */
    public static final byte[] CMD_DISCOVER_CHAR = {HEAD, 0x09};
    /** 读特征，参数：连接句柄(2) 特征句柄(2) */
    public static final byte[] CMD_READ_CHAR = {HEAD, 0x0A};
    /** 写特征，参数：连接句柄(2) 特征句柄(2) 长度(1) 数据 */
    public static final byte[] CMD_WRITE_CHAR = {HEAD, 0x0B};
    /** 通知开关，参数：连接句柄(2) 特征句柄(2) 开关(1) */
    public static final byte[] CMD_NOTIFICATION_ENABLE = {HEAD, 0x0C};
}
