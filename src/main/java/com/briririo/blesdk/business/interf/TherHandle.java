package com.briririo.blesdk.business.interf;

/**
 * Thermometer parser contract. The String methods return hex to write back to the device rather
 * than sending it themselves.
 */
public interface TherHandle {
    /**
     * 设置回调
     * @param parseCallback                 回调
     * @return                              TherHandle
     */
    TherHandle initIParseBack(IParseBack parseCallback);

    /**
     * 解析十六进制命令
     * @param content       待解析的字符
     */
    TherHandle parseFromBle(String content);

    /**
     * response回复当前温度是否正常，0表示正常，1表示更换电池
     * @param isNormal      正常或需要更换电池
     * @return              需要写入的hex字符串
     */
    String parseAlert(String isNormal);

    /**
     * response历史温度回复
     * @param isSuccess     读取成功或失败
     * @return              需要写入的hex字符串
     */
    String parseHisRate(int isSuccess);

    /**
     * 时间同步
     * @return              需要写入的hex字符串
     */
    String parseTimeSync();

    /**
     * 是否是S15历史温度的命令
     * @param content       待解析数据
     * @return              是否为history hex数据
     */
    boolean isHistroyCmd(String content);
}
