/*
 * Builds a Nordic DfuServiceInitiator for the given device's address and name, with packet receipt
 * notifications on and the bond kept, points it at the helper's zip file and starts the update
 * inside OTAService using the helper's context.
 */
package cc.norvaria.sdk.ble.dfu;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import cc.norvaria.sdk.ble.ota.OTAService;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

final class DfuStartTask implements Runnable {
    private DfuHelperS02 helper;
    private BluetoothDevice device;

    DfuStartTask(DfuHelperS02 helper, BluetoothDevice device) {
        this.helper = helper;
        this.device = device;
    }

    @Override
    public final void run() {
        DfuServiceInitiator starter = (new DfuServiceInitiator(this.device.getAddress())).setDeviceName(this.device.getName()).setPacketsReceiptNotificationsEnabled(true).setKeepBond(true);

        // The zip path is read from the helper, so it has to be set there before this task runs.
        starter.setZip(this.helper.zipPath);

        starter.start(this.helper.mContext, OTAService.class);

        Log.d("ble", "startUp");


    }
}
