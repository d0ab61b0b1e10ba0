package com.melrenia.zhbraceletsdk.linstener;

import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;

/**
 * 搜索手环的监听接口
 */
public interface ScannerListener {
    /**
     * 搜索到一个手环
     */
    void onScan(BleDeviceWrapper device);
}
