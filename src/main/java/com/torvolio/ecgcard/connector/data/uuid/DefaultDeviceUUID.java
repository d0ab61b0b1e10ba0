/*
 * Supplies fixed 128-bit UUID strings for the ECG card's Bluetooth services and characteristics,
 * so connection code reads them through IDeviceUUID instead of hard-coding them.
 */
package com.torvolio.ecgcard.connector.data.uuid;

//默认短uuid
public final class DefaultDeviceUUID implements IDeviceUUID {
    /**
     * Each value is a 16-bit short id set into the standard Bluetooth base UUID, so only the four
     * hex digits after the leading zeros differ; the ECG data, BFR, double-touch and battery ids
     * follow the ECG service id fff6.
     */
    private static final String ecgServiceUuid = "0000fff6-0000-1000-8000-00805f9b34fb";
    private static final String ecgDataUuid = "0000fff7-0000-1000-8000-00805f9b34fb";
    private static final String bfrUuid = "0000fffa-0000-1000-8000-00805f9b34fb";
    private static final String doubleTouchUuid = "0000fff8-0000-1000-8000-00805f9b34fb";
    private static final String batteryUuid = "0000fff9-0000-1000-8000-00805f9b34fb";
    /**
     * 180a is the standard Bluetooth Device Information service, which holds the version (2a26)
     * and serial (2a25) characteristics.
     */
    private static final String deviceInfoServiceUuid = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String versionUuid = "00002a26-0000-1000-8000-00805f9b34fb";
    private static final String serialUuid = "00002a25-0000-1000-8000-00805f9b34fb";
    private static final String extraServiceUuid = "0000fffb-0000-1000-8000-00805f9b34fb";

    @Override
    public final String getDeviceInfoServiceUUID() {
        return deviceInfoServiceUuid;
    }

    @Override
    public final String getEcgServiceUUID() {
        return ecgServiceUuid;
    }

    @Override
    public final String getCharactorSearialUUID() {
        return serialUuid;
    }

    @Override
    public final String getCharactorVersionUUID() {
        return versionUuid;
    }

    @Override
    public final String getCharactorDataEcgUUID() {
        return ecgDataUuid;
    }

    @Override
    public final String getCharactorBfrUUID() {
        return bfrUuid;
    }

    @Override
    public final String getCharactorDoubleTouchUUID() {
        return doubleTouchUuid;
    }

    @Override
    public final String getCharactorBatteryUUID() {
        return batteryUuid;
    }
}
