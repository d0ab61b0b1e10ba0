/*
 * Active and passive connecting each end in success or a timeout; only active connecting also has
 * a forced timeout.
 */
package com.alvalin.blecore.gatt;

/**
 * Phases of one connection attempt of GattConnection.
 */
public enum GattConnectionAttempt {
    IDLE,
    WAITING_TO_START_CONNECTING,
    CONNECTING_ACTIVE,
    CONNECTING_ACTIVE_SUCCESS,
    CONNECTING_ACTIVE_TIMED_OUT,
    CONNECTING_ACTIVE_TIMED_OUT_FORCED,
    CONNECTING_PASSIVE,
    CONNECTING_PASSIVE_SUCCESS,
    CONNECTING_PASSIVE_TIMED_OUT
}
