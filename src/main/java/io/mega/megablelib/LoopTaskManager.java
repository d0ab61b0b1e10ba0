/*
 * Building an instance starts two repeating jobs at once on one Timer thread: a heartbeat every 30
 * seconds and an RSSI read every 5 seconds, each first run after one full period. cleatLoops stops
 * both, and the instance can't be restarted after that.
 */
package io.mega.megablelib;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Repeating tasks while bound: a heartbeat to the device and an RSSI read.
 */
class LoopTaskManager {

    /**
     * Periods are in milliseconds: 30,000 for the heartbeat and 5,000 for RSSI.
     */
    private static final long HEARTBEAT_PERIOD = 30 * 1000;
    private static final long RSSI_PERIOD = 5 * 1000;

    interface ILoopTask {
        void sendHeartBeat();

        void readRssi();
    }

    /**
     * A single Timer thread runs both jobs one after another, so a slow job delays the other.
     */
    private Timer mTimer = new Timer();

    LoopTaskManager(final ILoopTask task) {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.sendHeartBeat();
            }
        }, HEARTBEAT_PERIOD, HEARTBEAT_PERIOD);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.readRssi();
            }
        }, RSSI_PERIOD, RSSI_PERIOD);
    }

    /**
     * A cancelled Timer can't be scheduled again, so restarting the jobs needs a new
     * LoopTaskManager.
     */
    void cleatLoops() {
        mTimer.cancel();
    }
}
