/*
 * Carries the measurement reply: the flag, a status and both pressure readings.
 */
package com.solmeza.multi.jsonprotocol;

/**
 * 血压测量的回复；status 0 为测量成功
 */
public class BPMeasureReply {
    public int flag;
    public int status;
    public int systolic;
    public int diastolic;

    public BPMeasureReply() {
    }
}
