package com.alvalin.blecore.scan;

/**
 * A scan SmartBle starts and stops.
 */
public abstract class ScanBase {
    public abstract void startScan();

    public abstract void stopScan();
}
