/*
 * Scan callbacks: an ArrayList of string-to-string maps, or an error code with message.
 */
package cn.jalvovio.lib.listeners;

import java.util.ArrayList;
import java.util.HashMap;

public interface MiaoScanBleListener {

    void onScanbleResponse(ArrayList<HashMap<String,String>> deviceList);
    void onError(int errCode,String msg);

}
