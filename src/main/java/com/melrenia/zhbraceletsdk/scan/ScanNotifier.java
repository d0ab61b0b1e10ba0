package com.melrenia.zhbraceletsdk.scan;

import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;
import com.melrenia.zhbraceletsdk.linstener.ScannerListener;

import java.util.ArrayList;

/**
 * 把搜索到的手环发给每个监听器
 */
class ScanNotifier {
    /**
     * Listeners run on the calling thread in list order, and an exception from one stops the rest.
     */
    static void notifyListeners(ArrayList<ScannerListener> listeners, BleDeviceWrapper device) {
        // a copy, so a listener may remove itself while being told
        for (ScannerListener listener : new ArrayList<ScannerListener>(listeners)) {
            listener.onScan(device);
        }
    }
}
