/*
 * Sends bytes to a BLE characteristic in packets of at most 20 bytes, one GATT write at a time.
 * write() checks that the stream is open, splits the buffer with splitIntoPackets and hands each
 * packet to writeChunk. writeChunk sets the packet as the characteristic value, starts the write,
 * counts it in writeIndex and then calls waitForAck. waitForAck blocks for up to one second unless
 * acknowledge() has already recorded the same index. close() drops the gatt and characteristic, so
 * later writes throw IOException.
 */
package com.sellarel.mcloud.background.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.sellarel.mcloud.background.util.IOUtils;

import java.io.IOException;
import java.io.OutputStream;

public class GattOutputStream extends OutputStream {


    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * writeIndex counts writes that started; ackIndex is the last value given to acknowledge();
     * waiting is true while a writer sits in waitForAck.
     */
    private int writeIndex = 0;
    private int ackIndex = 0;
    private boolean waiting;

    public GattOutputStream(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    private void waitForAck(){

        // The acknowledgement for the current write already arrived, so there is nothing to wait
        // for.
        if(ackIndex == writeIndex){
            /*如果在ack已经先响应了*/
            return;
        }

        synchronized (this){

            try {

                Log.d("Service","wait content index ="+writeIndex);
                waiting = true;
                // Waits on this object's monitor for at most 1000 ms; after the timeout the next
                // packet is sent whether or not an acknowledgement came.
                wait(1000);

            } catch (InterruptedException e) {

                e.printStackTrace();

            }

        }

        waiting = false;

    }

    private void writeChunk(byte[]chunk) throws IOException {

        characteristic.setValue(chunk);
        Log.d("Service","write content ->"+ IOUtils.bytesToHexString(chunk));
        // Incremented before the write starts and rolled back if the write could not start, so a
        // packet that failed to start is not counted.
        writeIndex += 1;
        if(!gatt.writeCharacteristic(characteristic)){
            writeIndex -= 1;
            throw new IOException("Characteristic write was not started");
        }
        waitForAck();

    }

    /**
     * Stores the peer's index and tells the caller whether a writer is waiting right now.
     */
    public boolean acknowledge(int ackIndex){

        this.ackIndex = ackIndex;
        return waiting;

    }

    public byte[][]splitIntoPackets(byte[]content){

        final int mtu = 20;
        // Ceiling division: 45 bytes gives (45 + 19) / 20 = 3 packets of 20, 20 and 5 bytes; empty
        // content gives zero packets.
        int length = (content.length + mtu - 1) / mtu;
        byte[][] chunks = new byte[length][];
        for (int i = 0 ; i < length; ++i) {
            int start = i * mtu;
            int sizeLeft = content.length - start;
            int l = Math.min(sizeLeft, mtu);
            byte[] holder = new byte[l];
            System.arraycopy(content, i * mtu, holder, 0, l);
            chunks[i] = holder;
        }

        return chunks;

    }

    @Override
    public void close() {

        gatt = null;
        characteristic = null;

    }

    @Override
    public void write(int oneByte) throws IOException {

        write(new byte[]{(byte)oneByte});

    }

    @Override
    public void write(byte[] buffer) throws IOException {

        if(characteristic == null || gatt == null){
            throw new IOException("Gatt or writer is null");
        }

        byte[][] chunks = splitIntoPackets(buffer);

        for(int i = 0, j = chunks.length; i < j; i ++){

            writeChunk(chunks[i]);

        }

    }

}
