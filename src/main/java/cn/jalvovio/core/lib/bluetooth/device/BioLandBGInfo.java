/*
 * Runs the parent's blood pressure logic but starts in BGM mode with the BG_NAME device name,
 * because the parent constructor calls this overridden initDeviceInfo.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

public class BioLandBGInfo extends BioLandBPInfo {

    public BioLandBGInfo(Context context) {
        super(context);
    }

    public BioLandBGInfo(Context context, MMBluetooth mm) {
        super(context, mm);
    }

    @Override
    public void initDeviceInfo() {
        deviceType = BGM;
        deviceName = BG_NAME;
    }
}
