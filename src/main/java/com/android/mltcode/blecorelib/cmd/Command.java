/*
 * One write for the band: target service and characteristic UUIDs, write type, payload bytes,
 * delay and a tag, in public fields.
 */
package com.android.mltcode.blecorelib.cmd;

import java.util.UUID;

/**
 * 一条写给手环的指令；delay 为写完后到下一条指令的间隔毫秒
 */
public class Command {
    public enum CommandType {
        WRITE, WRITE_NO_RESPONSE
    }

    public UUID serviceUUID;
    public UUID characteristicUUID;
    public CommandType type;
    public byte[] data;
    public int delay;
    public String tag;

    public static Command newInstance() {
        return new Command();
    }
}
