/*
 * Queues the bytes handed to receive() as pieces of at most 256 bytes and gives them back to read
 * calls in arrival order. receive() logs each incoming array and splits it onto the chunks list.
 * read(byte[],int,int) drains from the head of that list and keeps any unread tail as the new
 * head. available() sums the queued lengths and reset() empties the queue. Every access to the
 * list is synchronized on it, so receive and read may run on different threads; the gatt and
 * characteristic passed to the constructor are not kept.
 */
package com.sellarel.mcloud.background.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.sellarel.mcloud.background.ecg.EcgLogReporter;
import com.sellarel.mcloud.background.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 将收到的数据按块拷贝缓存，供读取使用
 *
 */
public class GattInputStream extends InputStream {

    private byte[] buffer;
    /**
     * FIFO of pieces, each no longer than chunkSize; the first piece always holds the next byte to
     * be read.
     */
    private ArrayList<byte[]> chunks;
    private int chunkSize;
    private EcgLogReporter logReporter;

    GattInputStream(BluetoothGatt gatt, BluetoothGattCharacteristic reader) {

        chunkSize = 256;
        buffer = new byte[chunkSize];
        chunks = new ArrayList<byte[]>();
        logReporter = EcgLogReporter.getInstance();

    }

    public void receive(byte[]chunk){

        logReporter.logInputStream(IOUtils.cmdToString(chunk,chunk.length),chunk.length);

        synchronized (chunks){

            // chunk.length - remain is the source offset of the next piece, e.g. a 600-byte array
            // gives pieces of 256, 256 and 88 taken from offsets 0, 256 and 512; an empty array
            // adds nothing.
            int remain = chunk.length;
            while(remain > 0){
                if(remain > chunkSize){
                    byte[]smallchunk = new byte[chunkSize];
                    System.arraycopy(chunk,chunk.length-remain,smallchunk,0,chunkSize);
                    chunks.add(smallchunk);
                    remain -= chunkSize;
                }else{
                    byte[]smallchunk = new byte[remain];
                    System.arraycopy(chunk,chunk.length-remain,smallchunk,0,remain);
                    chunks.add(smallchunk);
                    remain = 0;
                }
            }
        }

    }

    @Override
    public int available() throws IOException {

        synchronized (chunks){

            // Counts bytes across all queued pieces, not the number of pieces.
            int num = 0;
            if(chunks.size() != 0){
                for(byte[] smallchunk : chunks ){
                    num += smallchunk.length;
                }
            }
            return num;
        }

    }

    @Override
    public void close() {

    }

    @Override
    public int read() throws IOException {
        return 0;
    }

    @Override
    public int read(byte[] buffer) throws IOException {

        return read(buffer,0,buffer.length);

    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {

        synchronized (chunks){

            // Returns 0, not -1, when the queue is empty.
            if(chunks.size() == 0) {
                return 0;
            }

            int len = 0;
            // Always takes index 0 because a fully copied piece is removed and the next one moves
            // to the head; j fixes the number of passes at the queue size on entry. Example:
            // pieces of 256 and 88 with length 300 copy 256, remove the first piece, then copy 44
            // of the 88 and leave a 44-byte piece at the head, returning 300.
            for (int i = 0,j = chunks.size(); i < j; i ++){

                byte[] chunk = chunks.get(0);
                int size = Math.min(length-len,chunk.length);
                System.arraycopy(chunk,0,b,offset+len,size);
                len += size;
                // A partly used piece is replaced by a copy of its unread tail and the loop stops,
                // since b has no room left.
                if(size != chunk.length){

                    byte[] remain = new byte[chunk.length - size];
                    System.arraycopy(chunk,size,remain,0,chunk.length - size);
                    chunks.set(0,remain);
                    break;

                }else {

                    chunks.remove(0);

                }

            }

            return len;

        }


    }

    @Override
    public synchronized void reset() throws IOException {

        // Holds both the stream's monitor and the queue's lock, so a receive or read cannot run in
        // the middle of the clear.
        synchronized (chunks){

            // Clears the scratch buffer and drops every queued piece.
            Arrays.fill(buffer,(byte)0);
            chunks.clear();

        }

    }
}
