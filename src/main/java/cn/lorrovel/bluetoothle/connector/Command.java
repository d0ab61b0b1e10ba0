/*
 * Describes one GATT operation for a connector to run: an operation type code, service and
 * characteristic UUIDs, an optional descriptor and the bytes to send. Timeout, mtuSize and id
 * start with defaults, and setters can change them before the command is handed over.
 */
package cn.lorrovel.bluetoothle.connector;

import android.support.annotation.IntRange;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

public class Command {

    /**
     * 默认超时时间
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * 20 is the payload left in the default BLE ATT MTU of 23 bytes after its 3-byte header.
     */
    private static final int DEFAULT_MTU_SIZE = 20;
    /**
     * Operation codes 1 to 6 for the constructor's commandType parameter. The CommandType
     * annotation is kept in source only, so it has no effect at run time.
     */
    public static final int READ_CHARACTERISTIC = 0x01;
    public static final int WRITE_CHARACTERISTIC = 0x02;
    public static final int READ_DESCRIPTOR = 0x03;
    public static final int WRITE_DESCRIPTOR = 0x04;
    public static final int ENABLE_NOTIFY = 0x05;
    public static final int DISABLE_NOTIFY = 0x06;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandType {
    }

    /**
     * 0 shows that setId was never called, since the setter's range starts at 1.
     */
    private int id = 0;
    private int timeout = DEFAULT_TIMEOUT;
    private int mtuSize = DEFAULT_MTU_SIZE;
    private int commandType;
    private UUID serviceUUID;
    private UUID characteristicUUID;
    /**
     * null until setDescriptor is called.
     */
    private UUID descriptor;
    /**
     * Stored by reference and not copied, so later changes to the caller's array show through
     * getValues.
     */
    private byte[] values;

    public Command(@CommandType int commandType, UUID serviceUUID, UUID characteristicUUID, byte[] values) {
        this.commandType = commandType;
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.values = values;
    }

    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    public int getCommandType() {
        return commandType;
    }

    public UUID getDescriptor() {
        return descriptor;
    }

    /**
     * 1-Integer.MAX_VALUE
     *
     * @see DeviceConnector#sendCommand(Command)
     */
    public int getId() {
        return id;
    }

    public int getMtuSize() {
        return mtuSize;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public int getTimeout() {
        return timeout;
    }

    public byte[] getValues() {
        return values;
    }

    public void setDescriptor(UUID descriptor) {
        this.descriptor = descriptor;
    }

    public void setId(@IntRange(from = 1, to = Integer.MAX_VALUE) int id) {
        this.id = id;
    }

    public void setMtuSize(int mtuSize) {
        this.mtuSize = mtuSize;
    }

    /**
     * IntRange is only a lint hint; values outside 1000 to 60000 are still stored.
     */
    public void setTimeout(@IntRange(from = 1000, to = 1000 * 60) int timeout) {
        this.timeout = timeout;
    }
}
