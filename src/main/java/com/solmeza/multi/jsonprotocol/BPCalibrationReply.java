/*
 * Holds the device's calibration reply: the command flag and a status.
 */
package com.solmeza.multi.jsonprotocol;

/**
 * 血压校准的回复
 */
public class BPCalibrationReply {
    public int flag;
    public int status;

    public BPCalibrationReply() {
    }
}
