/*
 * Drives one BLE device connection. connect opens a GATT link whose events arrive through
 * GattCallback, which calls back into the package-private entry points at the end of the class.
 * Outgoing commands are framed with a marker byte, the command bytes, a length and a CRC, then go
 * through enqueueWrite, which serializes writes with writeBusy. completeCommand or clearWriteState
 * release writeBusy when a reply arrives. Command replies go to handleCommandResponse, which
 * advances the bond or connect handshake. Body and frame data are reassembled across packets by
 * handleBodyData and receiveFrameData; results leave through GattCallBack methods or as Message
 * objects passed to its handleMessage.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Message;

import cc.norvaria.sdk.ble.parse.BleCmdConfig;
import cc.norvaria.sdk.ble.parse.BodyDataParser;
import cc.norvaria.sdk.ble.parse.S02CmdConfig;
import cc.norvaria.sdk.ble.utils.BleUtils;
import cc.norvaria.sdk.ble.utils.BleWriteData;
import cc.norvaria.sdk.ble.utils.DataUtils;
import cc.norvaria.sdk.ble.utils.DeviceInfo;
import cc.norvaria.sdk.ble.utils.TLUtil;
import cc.norvaria.sdk.ble.utils.UUIDUtils;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GattS02 extends GattNorvaRia {

    /**
     * Retry count for the write in flight; each completion path sets it back to 0.
     */
    int writeRetries = 0;

    DeviceInfo deviceInfo;
    private Context mContext;
    private BluetoothDevice device;
    /**
     * Receives every result; dispatchMessage routes Message objects to its handleMessage.
     */
    GattCallBack callback;
    BluetoothGatt gatt;

    /**
     * FIFO of pending BleWriteData items, fed by enqueueWrite and by enableNotification. It is a
     * concurrent queue because callers and the executor thread both touch it.
     */
    Queue writeQueue = new ConcurrentLinkedQueue();
    BleWriteData lastWrite;
    BleWriteData retryWrite = new BleWriteData();
    /**
     * True while a write has been handed to the executor and its reply is awaited. enqueueWrite
     * and sendNextWrite only start a write when it is false; completeCommand, clearWriteState,
     * setWriting and onDisconnected lower it.
     */
    boolean writeBusy = false;
    /**
     * Single thread, so WriteTask instances run one after another in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    WriteQueueThread frameThread;
    boolean threadRunning = false;


    BluetoothGattCharacteristic readChar;
    BluetoothGattCharacteristic notifyChar;
    BluetoothGattCharacteristic writeChar;
    BluetoothGattCharacteristic ecgChar;
    BluetoothGattCharacteristic dfuChar;
    BluetoothGattCharacteristic otaChar;
    BluetoothGattCharacteristic commandChar;
    BluetoothGattCharacteristic indicateChar;
    BluetoothGattCharacteristic extraChar;
    BluetoothGattService mainService;
    BluetoothGattService ecgService;
    BluetoothGattService otaService;

    /**
     * Body reassembly state: bodyRemaining is -1 when idle and otherwise the bytes still expected,
     * and bodyOffset counts the bytes already copied into bodyBuffer.
     */
    byte[] bodyBuffer;
    int bodyRemaining = -1;
    int bodyOffset = 0;
    /**
     * The same three-field state as the body fields, used by receiveFrameData.
     */
    byte[] frameBuffer;
    int frameRemaining = -1;
    int frameOffset = 0;

    public GattS02(Context context, BluetoothDevice bluetoothDevice, DeviceInfo deviceInfo, GattCallBack gattCallBack) {
        this.deviceInfo = deviceInfo;
        this.mContext = context;
        this.device = bluetoothDevice;
        this.callback = gattCallBack;

    }


    /**
     * Set after the first time-sync reply so the second reply of the pair is recognised; see the
     * command 4 branch of handleCommandResponse.
     */
    boolean ackToggle = false;
    /**
     * Selects the bond handshake over the plain connect one; set by connect and cleared at the end
     * of the bond time sync.
     */
    boolean bondMode = false;
    boolean bondReady;
    /**
     * Marks a connect handshake that is waiting for the software-version reply before success is
     * reported.
     */
    boolean connectPending = false;
    /**
     * Created once with this instance and handed to connectGatt on every connect call.
     */
    private BluetoothGattCallback gattCallback = new GattCallback(this);

    private void dispatchMessage(Message msg) {
        this.callback.handleMessage(msg);
    }

    // Returns the length of the following body data, or -1 if the frame carries none
    private int parseFrameHeader(byte[] data) {
        // -1 is also the result for timestamp and state frames, so only a body header starts
        // reassembly.
        int bodyLength = -1;
        boolean validLength = BodyDataParser.isNonBodyDataFrameLength(data);
        // A frame of neither accepted length is dropped without an acknowledgment.
        if (!validLength && !BodyDataParser.isStateFrameFrameLength(data)) {
            return -1;
        }
        if (BodyDataParser.isBodyDataHeader(data)) {
            // Little-endian 32-bit length from bytes 2..5. Each byte is taken as unsigned; the
            // caller treats any result of 0 or less as "no body".
            bodyLength = (data[2] & 0xff) | (data[3] & 0xff) << 8 | (data[4] & 0xff) << 16 | (data[5] & 0xff) << 24;
        } else if (BodyDataParser.isTimeStamp(data)) {
            // Timestamp frames are acknowledged before the callback sees them.
            sendFrame((byte) 0xd0, (byte) 0xef, (byte) 0x00);
            this.callback.reSetTimeStamp(data);
        } else if (BodyDataParser.isStateFrame(data)) {
            // State frame layout: byte 2 is the state type, byte 3 its value, and bytes 4 to 18
            // are fifteen more bytes. The copy needs the frame to be at least 19 bytes long, or
            // arraycopy throws.
            byte stateType = data[2];
            byte stateValue = data[3];
            byte[] core = new byte[]{data[3]};
            byte[] garment = new byte[15];
            System.arraycopy(data, 4, garment, 0, 15);
            if (stateType == (byte) 0x01) {
                this.callback.reCoreModle(core);
                // Each result byte stays 0 unless its source byte matches a listed value, and all
                // four stay 0 if garment[0] does not match. Example: garment bytes 0x47, 0x46,
                // 0x54, 0x41 yield {1, 2, 2, 1}.
                byte[] reFus = new byte[4];
                if (garment[0] == 0x47) {
                    reFus[0] = 0x01;
                    if ((garment[1]) == 0x4d) {
                        reFus[1] = 0x01;
                    } else if ((garment[1]) == 0x46) {
                        reFus[1] = 0x02;
                    }
                    if ((garment[2]) == 0x53) {
                        reFus[2] = 0x01;
                    } else if ((garment[2]) == 0x54) {
                        reFus[2] = 0x02;
                    }
                    if ((garment[3]) == 0x41) {
                        reFus[3] = 0x01;
                    } else if ((garment[3]) == 0x53) {
                        reFus[3] = 0x02;
                    }
                }
                this.callback.reGarmentState(reFus);
            } else if (stateType == (byte) 0x04) {
                // Any nonzero value in a type 4 state frame raises message 115; zero raises
                // nothing.
                if (((int) stateValue) != 0) {
                    dispatchMessage(Message.obtain(null, 115));
                }
            }
            // Every state frame is acknowledged, including types other than 1 and 4.
            sendFrame((byte) 0xd0, (byte) 0xee, (byte) 0x00);
        }
        return bodyLength;
    }

    /**
     * Writes a 4-byte control frame straight to commandChar, bypassing writeQueue and writeBusy,
     * so it can go out while a queued command is in flight. Nothing is sent if commandChar is
     * null.
     */
    private void sendFrame(byte content, byte type, byte event) {
        byte[] dataSend = new byte[4];
        dataSend[0] = content;
        dataSend[1] = type;
        dataSend[2] = event;
        // The CRC is computed over all four bytes while the last byte is still 0, then stored
        // there.
        byte crc = TLUtil.calcDataCrcInBytes(dataSend);
        dataSend[3] = crc;

        if (this.commandChar != null) {
            this.commandChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            this.commandChar.setValue(dataSend);
            this.gatt.writeCharacteristic(this.commandChar);
        }
    }

    // Enables notifications on the characteristic; the descriptor write is queued
    static void enableNotification(GattS02 s, boolean enable, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The local notification switch happens at once, but the CCC descriptor write is only
        // added to writeQueue with write_type 5. It reaches the device when the queue is drained,
        // and writeBusy is not touched.
        if (gatt != null && characteristic != null) {
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUIDUtils.CCC);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            BleWriteData bleData = new BleWriteData();
            bleData.write_type = 5;
            bleData.object = descriptor;
            s.writeQueue.add(bleData);
        }
    }

    // Grows the buffer as packets arrive, never beyond the announced total length
    private static byte[] growBuffer(byte[] buffer, int required, int total) {
        // The buffer never shrinks, and the same array is returned when it is already large
        // enough.
        if (buffer.length >= required) {
            return buffer;
        }
        // Growth doubles, is capped at total and is never below required. Example with total 100
        // and 20-byte packets: capacities go 20, 40, 80, 100, so five packets cost four copies.
        int capacity = Math.max(required, Math.min(total, buffer.length * 2));
        return Arrays.copyOf(buffer, capacity);
    }

    /**
     * Two states. While frameRemaining is positive, each packet is appended as frame payload;
     * otherwise the packet must be a CRC-valid header whose announced length starts a new frame. A
     * header arriving mid-frame is therefore stored as payload.
     */
    static void receiveFrameData(GattS02 s, byte[] data) {
        if (s.frameRemaining > 0) {
            int length = data.length;
            // A packet longer than what is still expected abandons the whole frame instead of
            // truncating it; the next valid header starts over.
            if (length > s.frameRemaining) {
                s.frameRemaining = -1;
                s.frameOffset = 0;
                s.frameBuffer = null;
                return;
            }
            try {
                // Offset plus remaining equals the announced total, which caps the growth.
                s.frameBuffer = growBuffer(s.frameBuffer, s.frameOffset + length, s.frameOffset + s.frameRemaining);
                System.arraycopy(data, 0, s.frameBuffer, s.frameOffset, length);
                s.frameOffset += length;
                s.frameRemaining -= length;
            } catch (Exception e) {
                s.frameRemaining = -1;
                s.frameOffset = 0;
                s.frameBuffer = null;
                return;
            }
            // The frame is still incomplete, so collection continues; the negative check only
            // resets the state.
            if (s.frameRemaining != 0) {
                if (s.frameRemaining < 0) {
                    s.frameRemaining = -1;
                    s.frameOffset = 0;
                    s.frameBuffer = null;
                }
                return;
            }
            // CRC8 runs over the whole reassembled frame. A failing frame is dropped without
            // notice, and the state is reset either way.
            if (TLUtil.validateCRC8(s.frameBuffer)) {
                Message message = Message.obtain(null, 123);
                // The buffer is handed over and the field then nulled, so the receiver owns the
                // array.
                message.obj = s.frameBuffer;
                s.dispatchMessage(message);
            }
            s.frameRemaining = -1;
            s.frameOffset = 0;
            s.frameBuffer = null;
        } else if (TLUtil.validateCRC8(data)) {
            if (s.frameBuffer != null) {
                s.frameBuffer = null;
            }
            s.frameRemaining = s.parseFrameHeader(data);
            // A non-positive length, including -1 from non-header frames, leaves the state idle.
            if (s.frameRemaining > 0) {
                s.frameBuffer = new byte[0];
                s.frameOffset = 0;
            }
        }
    }

    @Override
    public void testReadCmd(short command) {
        // Read request layout: marker 0xB0 (-80), the two command bytes in reverse of
        // shortToByteArray's order, a fixed 1, the expected payload length from S02CmdConfig, then
        // the CRC computed with the last byte still 0.
        byte payLoadLength = S02CmdConfig.getPayloadLengthByCommand(command);
        byte[] commandBytes = DataUtils.shortToByteArray(command);
        byte[] command_send = new byte[6];
        command_send[0] = (byte) -80;
        command_send[1] = commandBytes[1];
        command_send[2] = commandBytes[0];
        command_send[3] = (byte) 1;

        //设置了数据内容
        command_send[4] = payLoadLength;

        byte crc = TLUtil.calcDataCrcInBytes(command_send);
        command_send[5] = crc;


        BleWriteData bleData = new BleWriteData();
        bleData.write_type = 1;
        bleData.write_data = command_send;

        enqueueWrite(bleData);
    }

    @Override
    public void testWriteCmd(short command, byte[] data) {

        // Write request layout: marker 0xA0 (-96), the reversed command bytes, the data length as
        // one byte, the data, then the CRC. The total is 5 + data.length, e.g. 12 bytes for a
        // 7-byte channel payload; a length over 255 wraps in the length byte.
        byte[] commandBytes = DataUtils.shortToByteArray(command);

        BleWriteData bleData = new BleWriteData();

        byte[] command_data = new byte[5 + data.length];

        command_data[0] = (byte) -96;
        command_data[1] = commandBytes[1];
        command_data[2] = commandBytes[0];
        command_data[3] = (byte) data.length;
        System.arraycopy(data, 0, command_data, 4, data.length);

        byte crc = TLUtil.calcDataCrcInBytes(command_data);
        command_data[command_data.length - 1] = crc;
        bleData.write_type = 1;
        bleData.write_data = command_data;
        enqueueWrite(bleData);
    }


    private void completeCommand(short command) {
        // Relies on lastWrite being set for the write in flight. The command is looked for at
        // bytes 1 and 2 (the layout built here) or at bytes 2 and 3. Only a match releases
        // writeBusy and sends the next write, so a reply for another command leaves the queue
        // waiting.
        byte[] data = this.lastWrite.write_data;
        byte[] commandBytes = DataUtils.shortToByteArray(command);
        boolean matches = (data[2] == commandBytes[1] && data[3] == commandBytes[0]) || (data[1] == commandBytes[1] && data[2] == commandBytes[0]);
        if (matches) {
            this.writeBusy = false;
            this.writeRetries = 0;
            this.sendNextWrite();
        }
    }

    /**
     * Like the other static helpers below, it ignores its second argument and always stores and
     * returns false or 0.
     */
    static boolean clearWriteBusy(GattS02 s, boolean busy) {
        s.writeBusy = false;
        return false;
    }

    static int resetWriteRetries(GattS02 s, int retries) {
        s.writeRetries = 0;
        return 0;
    }

    /**
     * Forwards the raw bytes as message 117, the same code used for the parsed power-level reply.
     */
    static void sendPowerLevelMessage(GattS02 s, byte[] data) {
        Message message = Message.obtain(null, 117);
        message.obj = data;
        s.dispatchMessage(message);
    }

    static boolean clearBondReady(GattS02 s, boolean ready) {
        s.bondReady = false;
        return false;
    }

    /**
     * Builds the same 6-byte read frame as testReadCmd, but the caller supplies the payload
     * length, which comes from BleCmdConfig.
     */
    private void sendSimpleCommand(short command, byte payLoadLength) {
        BleWriteData bleData = new BleWriteData();

        byte[] commandBytes = DataUtils.shortToByteArray(command);

        byte[] command_send = new byte[6];
        command_send[0] = (byte) -80;
        command_send[1] = commandBytes[1];
        command_send[2] = commandBytes[0];
        command_send[3] = (byte) 1;

        //设置了数据内容
        command_send[4] = payLoadLength;

        byte crc = TLUtil.calcDataCrcInBytes(command_send);
        command_send[5] = crc;
        bleData.write_type = 1;
        bleData.write_data = command_send;

        enqueueWrite(bleData);
    }

    private void sendCommand(short command, byte[] data) {
        byte[] commandBytes = DataUtils.shortToByteArray(command);

        BleWriteData bleData = new BleWriteData();

        byte[] command_data = new byte[5 + data.length];

        command_data[0] = (byte) -96;
        command_data[1] = commandBytes[1];
        command_data[2] = commandBytes[0];
        command_data[3] = (byte) data.length;
        System.arraycopy(data, 0, command_data, 4, data.length);

        byte crc = TLUtil.calcDataCrcInBytes(command_data);
        command_data[command_data.length - 1] = crc;

        bleData.write_type = 1;
        bleData.write_data = command_data;
        enqueueWrite(bleData);
    }

    /**
     * Keeps FIFO order: when idle but the queue already holds items, the oldest is sent and the
     * new item goes behind the rest.
     */
    private synchronized void enqueueWrite(BleWriteData data) {
        if (this.writeBusy) {
            this.writeQueue.add(data);
        } else if (this.writeQueue.isEmpty()) {
            // writeBusy is set before the hand-off, so a concurrent enqueue sees the busy state.
            this.writeBusy = true;
            executeWrite(data);
        } else {
            this.writeBusy = true;
            executeWrite((BleWriteData) this.writeQueue.poll());
            this.writeQueue.add(data);
        }
    }

    final void executeWrite(BleWriteData writeData) {
        // With no gatt the write is dropped while writeBusy stays true. The queue then waits until
        // clearWriteState, setWriting or onDisconnected lowers the flag.
        if (this.gatt != null) {
            this.executor.execute(new WriteTask(this, writeData));
        }
    }

    // Handles the BLE version response: "OK", a two-byte version or an "x.y.z" string
    static void handleBleVersion(GattS02 s, byte[] data) {
        // The write state is released first, whatever the reply holds, including lengths other
        // than 2 or 5 that are otherwise ignored.
        s.clearWriteState();
        if (data.length == 2) {
            if (data[0] == 79 && data[1] == 75) {
                Message message = Message.obtain(null, 118);
                message.obj = data;
                s.dispatchMessage(message);
                return;
            }
            Message message = Message.obtain(null, 119);
            message.obj = data;
            s.dispatchMessage(message);
            // Little-endian: data {0x05, 0x01} gives 0x0100 | 0x05 = 261, and bleVn becomes "261".
            short high = (short) ((short) data[1] << 8);
            short version = (short) (data[0] | high);
            s.deviceInfo.bleVn = "" + (int) version;
            return;
        }
        if (data.length == 5 && data[2] == 46) {
            Message message = Message.obtain(null, 120);
            message.obj = data;
            s.dispatchMessage(message);
            // Only the character at index 4 is kept, read as a decimal digit; a non-digit there
            // makes parseInt throw NumberFormatException.
            String version = "" + Integer.parseInt("" + (char) data[4]);
            s.deviceInfo.bleVn = version;
        }
    }

    final synchronized void sendNextWrite() {
        // Starts a write only if the queue has items and none is in flight; otherwise it does
        // nothing.
        boolean bool = this.writeQueue.isEmpty();
        if (!bool) {
            bool = this.writeBusy;
            if (!bool) {
                bool = true;
                this.writeBusy = bool;
                BleWriteData nextData = (BleWriteData) this.writeQueue.poll();
                this.executeWrite(nextData);
            }
        }
    }

    static void startFrameThread(GattS02 s) {
        // Does nothing while a thread object exists; closeThread lowers threadRunning but leaves
        // frameThread set.
        if (s.frameThread == null) {
            s.threadRunning = true;
            s.frameThread = new WriteQueueThread(s);
            s.frameThread.start();
        }
    }

    // Collects body data packets until the announced length is complete
    static void handleBodyData(GattS02 s, byte[] data) {
        // A short, control-sized packet arriving mid-body abandons the body. It then falls through
        // to the header parsing below instead of being stored as payload.
        if (BodyDataParser.isNonBodyDataFrameLength(data) && data.length < s.bodyRemaining) {
            s.resetBodyBuffer();
        }
        if (s.bodyRemaining > 0) {
            int length = data.length;
            if (length > s.bodyRemaining) {
                s.resetBodyBuffer();
                return;
            }
            try {
                s.bodyBuffer = growBuffer(s.bodyBuffer, s.bodyOffset + length, s.bodyOffset + s.bodyRemaining);
                System.arraycopy(data, 0, s.bodyBuffer, s.bodyOffset, length);
                s.bodyOffset += length;
                s.bodyRemaining -= length;
            } catch (ArrayIndexOutOfBoundsException e) {
                s.resetBodyBuffer();
                return;
            } catch (Exception e) {
                s.resetBodyBuffer();
                return;
            }
            if (s.bodyRemaining != 0) {
                if (s.bodyRemaining < 0) {
                    s.resetBodyBuffer();
                }
                return;
            }
            // Unlike frame data, a CRC failure here is reported as message 122 rather than
            // dropped.
            if (TLUtil.validateCRC8(s.bodyBuffer)) {
                s.callback.reBodyData(s.bodyBuffer);
            } else {
                s.dispatchMessage(Message.obtain(null, 122));
            }
            s.resetBodyBuffer();
        } else if (TLUtil.validateCRC8(data)) {
            if (s.bodyBuffer != null) {
                s.bodyBuffer = null;
            }
            s.bodyRemaining = s.parseFrameHeader(data);
            if (s.bodyRemaining > 0) {
                s.bodyBuffer = new byte[0];
                s.bodyOffset = 0;
            }
        } else {
            // Idle packets that fail CRC8 are also reported as message 122.
            s.dispatchMessage(Message.obtain(null, 122));
        }
    }

    /**
     * Returns body reassembly to idle; the next CRC-valid header starts a new body.
     */
    final void resetBodyBuffer() {
        this.bodyRemaining = -1;
        this.bodyOffset = 0;
        this.bodyBuffer = null;
    }

    // Handles the device's responses to read and write commands
    static void handleCommandResponse(GattS02 s, byte[] data) {
        // Write replies are handled in the first block and read replies after it. Any reply that
        // fits neither, or names a command with no branch, releases writeQueue through
        // clearWriteState.
        if (!BleUtils.isCMDReadResponse(data)) {
            if (!BleUtils.isCMDWriteResponse(data)) {
                s.clearWriteState();
                return;
            }
            // Each branch calls completeCommand first, even when the device reports an error, so
            // the queue advances before any follow-up command is enqueued.
            if (BleUtils.isCurrentCommandData(data, (short) 40)) {
                s.completeCommand((short) 40);
                if (BleUtils.isCMDWriteError(data)) {
                    return;
                }
                Message message = Message.obtain(null, 129);
                // Only the byte at index 4 is passed on, boxed as a Byte.
                message.obj = data[4];
                s.dispatchMessage(message);
                return;
            }
            if (BleUtils.isCurrentCommandData(data, (short) 48)) {
                s.completeCommand((short) 48);
                if (BleUtils.isCMDWriteError(data)) {
                    return;
                }
                // Reply to the serial-number password (command 48). The bond path reads 64, then
                // 66, then calls reBondSucceed and runs a time sync plus power and core-mode
                // reads. The connect path runs the time sync (4) twice, then reads 66, then calls
                // reConnectSucceed plus power and core-mode reads.
                if (s.bondMode) {
                    s.bondReady = true;
                    s.sendSimpleCommand((short) 64, BleCmdConfig.getPayloadLengthByCommand((short) 64));
                    return;
                }
                s.bondReady = true;
                s.syncTime();
                return;
            }
            if (BleUtils.isCurrentCommandData(data, (short) 12)) {
                s.completeCommand((short) 12);
                return;
            }
            if (BleUtils.isCurrentCommandData(data, (short) 4)) {
                s.completeCommand((short) 4);
                // The time is sent twice per handshake: the first reply sends a second sync and
                // returns, and the second continues below. In bond mode the second reply only
                // clears bondMode, because the version reads already ran; in connect mode it
                // starts the software-version read.
                if (!s.ackToggle) {
                    s.ackToggle = true;
                    s.syncTime();
                    return;
                }
                s.ackToggle = false;
                if (BleUtils.isCMDWriteError(data)) {
                    return;
                }
                if (s.bondMode) {
                    s.bondMode = false;
                    return;
                }
                s.connectPending = true;
                s.fetchSoftwareVersion();
                return;
            }
            if (BleUtils.isCurrentCommandData(data, (short) 33)) {
                s.completeCommand((short) 33);
                return;
            }
            if (BleUtils.isCurrentCommandData(data, (short) 20)) {
                s.completeCommand((short) 20);
                // A write reply to command 20 is forwarded whole as message 118.
                Message message = Message.obtain(null, 118);
                message.obj = data;
                s.dispatchMessage(message);
                return;
            }
            s.clearWriteState();
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 40)) {
            s.completeCommand((short) 40);
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 64)) {
            s.completeCommand((short) 64);
            if (BleUtils.isCMDReadError(data, BleCmdConfig.getPayloadLengthByCommand((short) 64))) {
                return;
            }
            // The payload starts at index 4, after the 4-byte header, and its length comes from
            // the command table. hwVn is read little-endian from the first two payload bytes.
            byte[] payload = new byte[BleCmdConfig.getPayloadLengthByCommand((short) 64)];
            System.arraycopy(data, 4, payload, 0, payload.length);
            short hwVersion = (short) ((short) ((short) payload[1] << 8) | payload[0]);
            s.deviceInfo.hwVn = "" + (int) hwVersion;
            s.fetchSoftwareVersion();
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 66)) {
            s.completeCommand((short) 66);
            if (BleUtils.isCMDReadError(data, BleCmdConfig.getPayloadLengthByCommand((short) 66))) {
                return;
            }
            byte[] payload = new byte[BleCmdConfig.getPayloadLengthByCommand((short) 66)];
            System.arraycopy(data, 4, payload, 0, payload.length);
            // Little-endian with the low byte masked: payload {0x10, 0x02} gives 0x0210 = 528.
            short swVersion = (short) (payload[1] << 8 | payload[0] & 0xff);
            s.deviceInfo.swVn = "" + (int) swVersion;
            // Outside bond mode, success is reported only when a connect handshake set
            // connectPending; any other 66 reply just updates swVn.
            if (!s.bondMode) {
                if (s.connectPending) {
                    s.bondReady = true;
                    s.callback.reConnectSucceed(s.deviceInfo);
                    // Cleared so that a later 66 reply does not report success again.
                    s.connectPending = false;
                    s.requestPowerLevel();
                    s.requestCoreMode();
                }
                return;
            }
            s.bondReady = true;
            s.callback.reBondSucceed(s.deviceInfo);
            s.syncTime();
            s.requestPowerLevel();
            s.requestCoreMode();
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 57)) {
            s.completeCommand((short) 57);
            if (!BleUtils.isCMDReadError(data, BleCmdConfig.getPayloadLengthByCommand((short) 57))) {
                byte[] payload = new byte[BleCmdConfig.getPayloadLengthByCommand((short) 57)];
                System.arraycopy(data, 4, payload, 0, payload.length);
                Message message = Message.obtain(null, 117);
                message.obj = payload;
                s.dispatchMessage(message);
            }
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 60)) {
            s.completeCommand((short) 60);
            if (!BleUtils.isCMDReadError(data, BleCmdConfig.getPayloadLengthByCommand((short) 60))) {
                byte[] payload = new byte[BleCmdConfig.getPayloadLengthByCommand((short) 60)];
                System.arraycopy(data, 4, payload, 0, payload.length);
                s.callback.reCoreModle(payload);
            }
            return;
        }
        // Commands 20, 33, 34 and 80 to 83 are read with S02CmdConfig lengths, and the payload
        // goes unparsed to reS02Test.
        if (BleUtils.isCurrentCommandData(data, (short) 20)) {
            s.completeCommand((short) 20);
            if (BleUtils.isCMDReadError(data, S02CmdConfig.getPayloadLengthByCommand((short) 20))) {
                return;
            }
            byte[] payload = new byte[S02CmdConfig.getPayloadLengthByCommand((short) 20)];
            System.arraycopy(data, 4, payload, 0, payload.length);
            s.callback.reS02Test((short) 20, payload);
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 33)) {
            s.completeCommand((short) 33);
            if (!BleUtils.isCMDReadError(data, S02CmdConfig.getPayloadLengthByCommand((short) 33))) {
                byte[] payload = new byte[S02CmdConfig.getPayloadLengthByCommand((short) 33)];
                System.arraycopy(data, 4, payload, 0, payload.length);
                s.callback.reS02Test((short) 33, payload);
            }
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 20)) {
            s.completeCommand((short) 20);
            if (BleUtils.isCMDReadError(data, S02CmdConfig.getPayloadLengthByCommand((short) 20))) {
                return;
            }
            byte[] payload = new byte[S02CmdConfig.getPayloadLengthByCommand((short) 20)];
            System.arraycopy(data, 4, payload, 0, payload.length);
            s.callback.reS02Test((short) 20, payload);
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 34)) {
            s.completeCommand((short) 34);
            if (BleUtils.isCMDReadError(data, S02CmdConfig.getPayloadLengthByCommand((short) 34))) {
                return;
            }
            byte[] payload = new byte[S02CmdConfig.getPayloadLengthByCommand((short) 34)];
            System.arraycopy(data, 4, payload, 0, payload.length);
            s.callback.reS02Test((short) 34, payload);
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 80)) {
            s.completeCommand((short) 80);
            if (BleUtils.isCMDReadError(data, S02CmdConfig.getPayloadLengthByCommand((short) 80))) {
                return;
            }
            byte[] payload = new byte[S02CmdConfig.getPayloadLengthByCommand((short) 80)];
            System.arraycopy(data, 4, payload, 0, payload.length);
            s.callback.reS02Test((short) 80, payload);
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 81)) {
            s.completeCommand((short) 81);
            if (BleUtils.isCMDReadError(data, S02CmdConfig.getPayloadLengthByCommand((short) 81))) {
                return;
            }
            byte[] payload = new byte[S02CmdConfig.getPayloadLengthByCommand((short) 81)];
            System.arraycopy(data, 4, payload, 0, payload.length);
            s.callback.reS02Test((short) 81, payload);
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 82)) {
            s.completeCommand((short) 82);
            if (BleUtils.isCMDReadError(data, S02CmdConfig.getPayloadLengthByCommand((short) 82))) {
                return;
            }
            byte[] payload = new byte[S02CmdConfig.getPayloadLengthByCommand((short) 82)];
            System.arraycopy(data, 4, payload, 0, payload.length);
            s.callback.reS02Test((short) 82, payload);
            return;
        }
        if (BleUtils.isCurrentCommandData(data, (short) 83)) {
            s.completeCommand((short) 83);
            if (BleUtils.isCMDReadError(data, S02CmdConfig.getPayloadLengthByCommand((short) 83))) {
                return;
            }
            byte[] payload = new byte[S02CmdConfig.getPayloadLengthByCommand((short) 83)];
            System.arraycopy(data, 4, payload, 0, payload.length);
            s.callback.reS02Test((short) 83, payload);
            return;
        }
        // Unknown read replies also release the queue.
        s.clearWriteState();
    }

    /**
     * Releases unconditionally, unlike completeCommand, which checks the reply against lastWrite.
     */
    final void clearWriteState() {
        this.writeBusy = false;
        this.writeRetries = 0;
        this.sendNextWrite();
    }

    final void fetchSoftwareVersion() {
        byte command = (byte) 66;
        // Plain read request for command 66; its reply sets swVn and may finish the handshake.
        byte payLoadLength = BleCmdConfig.getPayloadLengthByCommand((short) ((int) command));
        this.sendSimpleCommand((short) ((int) command), payLoadLength);
    }

    final void requestPowerLevel() {
        byte command = (byte) 57;
        // Read request for command 57; its reply is dispatched as message 117.
        byte payLoadLength = BleCmdConfig.getPayloadLengthByCommand((short) ((int) command));
        this.sendSimpleCommand((short) ((int) command), payLoadLength);
    }

    final void requestCoreMode() {
        byte command = (byte) 60;
        // Read request for command 60; its reply goes to reCoreModle.
        byte payLoadLength = BleCmdConfig.getPayloadLengthByCommand((short) ((int) command));
        this.sendSimpleCommand((short) ((int) command), payLoadLength);
    }

    // Releases the connection and forgets all services and characteristics
    static void onDisconnected(GattS02 s) {
        // Closes the link and tells the callback, then drops pending writes and the busy flag so a
        // new connection starts with an empty queue. Characteristics are nulled, so sendFrame and
        // the DFU paths see them as absent.
        s.gatt.close();
        s.gatt = null;
        s.callback.reDisconnect();
        s.writeQueue.clear();
        s.writeBusy = false;
        s.closeThread();
        s.mainService = null;
        s.ecgService = null;
        s.otaService = null;
        s.readChar = null;
        s.notifyChar = null;
        s.writeChar = null;
        s.dfuChar = null;
        s.otaChar = null;
        s.ecgChar = null;
        s.commandChar = null;
        s.indicateChar = null;
        s.extraChar = null;
    }

    final void syncTime() {
        // The time bytes come from BleUtils; the reply drives the two-step sync in
        // handleCommandResponse.
        byte timeBytes[] = BleUtils.get_BleCmd_time();
        byte commandByte = 4;
        this.sendCommand((short) ((int) commandByte), timeBytes);
    }

    static void sendSnPassword(GattS02 s) {
        // Uses the platform default charset. A serial number shorter than 10 bytes sends nothing,
        // so the handshake never starts.
        byte[] snBytes = s.deviceInfo.sn.getBytes();
        if (snBytes.length >= 10) {
            s.sendCommand((short) 48, BleUtils.generateSNPassWord(snBytes));
        }
    }

    @Override
    public void closeThread() {
        // Only lowers the flag.
        this.threadRunning = false;
    }

    @Override
    public void connect(CoreConnectManger.ConnectType connectType) {
        // bondMode follows the requested connect type; the response handling may also clear it.
        this.bondMode = connectType == CoreConnectManger.ConnectType.BOND;
        // Any previous link is closed before the new one opens. connectGatt returns at once, and
        // progress arrives through gattCallback.
        this.disconnect();
        this.gatt = device.connectGatt(mContext, false/*是否要自动重连可以根据应用的需要设置*/, gattCallback);
    }

    @Override
    public void deviceReName(String name) {
        // With the DFU characteristic present, the name is sent there as "NAM", one length byte
        // and the name bytes, with write_type 7; otherwise it goes out as command 20. Example:
        // "Ab" becomes 6 bytes: N, A, M, 2, A, b.
        if (this.dfuChar != null) {

            byte[] command_charArray = "NAM".getBytes();
            byte[] name_bytes = name.getBytes();
            byte[] command_name_bytes = new byte[command_charArray.length + name_bytes.length + 1];
            System.arraycopy(command_charArray, 0, command_name_bytes, 0, command_charArray.length);
            command_name_bytes[command_charArray.length] = (byte) (name_bytes.length);
            System.arraycopy(name_bytes, 0, command_name_bytes, command_charArray.length + 1, name_bytes.length);

            BleWriteData bleData = new BleWriteData();
            bleData.write_type = 7;
            bleData.write_data = command_name_bytes;

            this.enqueueWrite(bleData);
        } else {
            short command = (short) 20;
            byte[] name_bytes = name.getBytes();
            sendCommand(command, name_bytes);
        }
    }

    @Override
    public void disconnect() {
        try {
            // Exceptions from disconnect or close are swallowed; if one occurs, gatt keeps its old
            // value.
            if (this.gatt != null) {
                this.gatt.disconnect();
                this.gatt.close();
                this.gatt = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void fetchCoreMode() {
        this.requestCoreMode();
    }

    @Override
    public void fetchPowerLevel() {
        this.requestPowerLevel();
    }

    @Override
    public void getMuscleDetails() {

    }

    @Override
    public void startOta() {
        String stringType = "DFU";
        // The same split as deviceReName: "DFU" on the DFU characteristic, otherwise command 33
        // with payload {1}.
        if (this.dfuChar != null) {
            byte[] charArray_DFU = stringType.getBytes();

            BleWriteData bleData2 = new BleWriteData();
            bleData2.write_type = 7;
            bleData2.write_data = charArray_DFU;

            this.enqueueWrite(bleData2);
        } else {
            short short_data = (short) 33;
            byte[] data = new byte[]{1};
            this.sendCommand(short_data, data);
        }
    }

    @Override
    public void switchDataChannel(boolean enable) {
        // Seven channel bytes: enable gives {1, 1, 1, 0, 0, 0, 0} and disable gives all zeros.
        // Each call sends all seven bytes, so it replaces whatever an earlier command 12 set.
        byte eleEnable = 0x01;
        byte eleDisenable = 0x00;

        byte[] data = new byte[7];
        for (int i = 0; i < data.length; i++) {
            if (enable) {
                if (i > 2) {
                    data[i] = eleDisenable;
                } else {
                    data[i] = eleEnable;
                }
            } else {
                data[i] = eleDisenable;
            }
        }
        this.sendCommand((short) 12, data);
    }

    @Override
    public void switchEcgChannel(boolean enable) {
        byte eleEnable = 0x01;
        byte eleDisenable = 0x00;

        byte[] data = new byte[7];
        // Only indices 0 and 2 are set; enable gives {1, 0, 1, 0, 0, 0, 0}.
        data[0] = enable ? eleEnable : eleDisenable;
        data[2] = enable ? eleEnable : eleDisenable;

        this.sendCommand((short) 12, data);
    }

    @Override
    public void switchMeasureChannel(boolean enable) {
        byte eleEnable = 0x01;
        byte eleRawEnable = 0x02;
        byte eleDisenable = 0x00;
        // Enable gives {1, 2, 1, 0, 0, 0, 0}, with index 1 carrying 2 instead of 1.
        byte[] data = new byte[7];
        for (int i = 0; i < data.length; i++) {
            if (enable) {
                if (i > 2) {
                    data[i] = eleDisenable;
                } else if (i == 1) {
                    data[i] = eleRawEnable;
                } else {
                    data[i] = eleEnable;
                }
            } else {
                data[i] = eleDisenable;
            }
        }
        this.sendCommand((short) 12, data);
    }

    @Override
    public void updateDevice(BluetoothDevice bluetoothDevice, DeviceInfo deviceInfo) {
        // Takes effect on the next connect, which reads device; an open link is not touched.
        this.deviceInfo = deviceInfo;
        this.device = bluetoothDevice;
    }

    int writeCounter = 0;

    boolean connected;
    BluetoothGattCharacteristic logChar;

    // Entry points of GattCallback and WriteQueueThread
    final void parse(byte[] data) {
        handleCommandResponse(this, data);
    }

    final void handleDataRead(byte[] data) {
        handleBodyData(this, data);
    }

    final void reWaveData(byte[] data) {
        receiveFrameData(this, data);
    }

    final void handleBatteryData(byte[] data) {
        sendPowerLevelMessage(this, data);
    }

    final void handleBtReadData(byte[] data) {
        handleBleVersion(this, data);
    }

    final void handleDisconnect() {
        onDisconnected(this);
    }

    final void setNotification(boolean enable, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        enableNotification(this, enable, gatt, characteristic);
    }

    /**
     * The argument is ignored, and writeBusy is always cleared.
     */
    final void setWriting(boolean writing) {
        clearWriteBusy(this, writing);
    }

    // All notifications are enabled: start the bond/connect sequence with the SN password
    final void writeCallBackSucceed() {
        sendSnPassword(this);
    }

    /**
     * The argument is ignored, and writeRetries is always reset to 0.
     */
    final void onReceiveData(int retries) {
        resetWriteRetries(this, retries);
    }

    final void startFrameThread() {
        startFrameThread(this);
    }
}
