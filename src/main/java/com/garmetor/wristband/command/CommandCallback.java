/*
 * Receives the decoded events that WristbandCommander raises for packets and connection events no
 * interceptor has claimed. Every method is an empty no-op, so a subclass overrides only the events
 * it needs.
 */
package com.garmetor.wristband.command;

import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.bean.WristbandVersion;
import com.garmetor.wristband.bean.config.NotificationConfig;

import java.util.List;

public class CommandCallback {

    public static final int MODE_ONE = 0;
    public static final int MODE_TWO = 1;
    public static final int MODE_THREE = 2;
    public static final int MODE_FOUR = 3;

    public void onTimeout() {
    }

    public void onFailed() {
    }

    public void onReady() {
    }

    public void onConnected() {
    }

    public void onSyncStarted() {
    }

    public void onRawReceived(byte[] data) {
    }

    public void onSwitchReceived(boolean on,boolean off) {
    }

    /**
     * raw carries the flag of the flagged packet, and mode is one of the numbers 1 to 23 assigned
     * by WristbandCommander's flagged-packet mapping.
     */
    public void onModeReceived(boolean raw, int mode) {
    }

    /**
     * success is true only when the first payload byte is 0; on failure, code is the signed second
     * byte, and a payload shorter than two bytes gives false and 0.
     */
    public void onResultReceived(boolean success,int code) {
    }

    public void onConfigReceived(WristbandConfig config) {
    }

    /**
     * Receives null when the payload length is not a positive multiple of five.
     */
    public void onAlarmsReceived(List<WristbandAlarm> alarms) {
    }
    public void onVersionReceived(WristbandVersion version) {
    }

    public void onNotificationConfigReceived(NotificationConfig config){
    }

    /**
     * Both values are unsigned bytes from 0 to 255, or 0 when the payload is shorter than two
     * bytes.
     */
    public void onStatusReported(int batt,int pow){
    }

    public void onTimeReported(int year,int month,int day,int hour,int min){
    }

}
