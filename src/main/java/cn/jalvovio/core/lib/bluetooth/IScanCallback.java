/*
 * Receives scan results as untyped HashMaps through two separate callbacks.
 */
package cn.jalvovio.core.lib.bluetooth;

import java.util.HashMap;

public interface IScanCallback {
    void onScanResult(HashMap devList);

    void onScanResultId(HashMap devList);

}
