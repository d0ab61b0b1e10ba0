/*
 * Single callback telling the caller that a log send has finished.
 */
package com.solmeza.multi.ble;

public interface SendLogListener {

    void onFinish();
}
