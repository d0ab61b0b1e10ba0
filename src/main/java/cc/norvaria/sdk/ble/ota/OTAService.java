/*
 * A Nordic DFU service subclass that returns null from getNotificationTarget.
 */
package cc.norvaria.sdk.ble.ota;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * 类说明: 固件升级服务（Nordic DFU）
 */
public class OTAService extends DfuBaseService {

    /**
     * 升级通知不打开任何界面
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
