/*
 * Receives each phase change of a connection attempt.
 */
package com.alvalin.blecore.gatt;

public interface GattConnectionAttemptListener {
    void onConnectionPhaseChanged(GattConnectionAttempt phase);
}
