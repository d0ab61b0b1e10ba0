/*
 * Abstracts the service and characteristic UUID strings a BLE ECG device exposes, so each device
 * type can supply its own.
 */
package com.torvolio.ecgcard.connector.data.uuid;

public interface IDeviceUUID {
    String getDeviceInfoServiceUUID();

    String getEcgServiceUUID();

    String getCharactorSearialUUID();

    String getCharactorVersionUUID();

    String getCharactorDataEcgUUID();

    String getCharactorBfrUUID();

    String getCharactorDoubleTouchUUID();

    String getCharactorBatteryUUID();
}
