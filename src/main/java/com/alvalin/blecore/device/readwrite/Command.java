package com.alvalin.blecore.device.readwrite;

/**
 * One write to the device: the command name it belongs to and the bytes to send.
 */
public class Command {
    /**
     * GattDevice.write passes this as the tag of the write.
     */
    private final String cmd;
    private final byte[] data;

    public Command(String cmd, byte[] data) {
        this.cmd = cmd;
        this.data = data;
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }
}
