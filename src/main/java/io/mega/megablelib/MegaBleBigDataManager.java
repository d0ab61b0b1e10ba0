package io.mega.megablelib;

import java.io.ByteArrayOutputStream;

/**
 * Receives one stored-data transfer. After the transmit permission, the device announces each block with a
 * ctrl indicate [type 0xEF monitor / 0xF1 daily][length][status][block length, 4 bytes big-endian], then
 * sends it as notify packets [sequence][data...]. A complete block is reported ([type][0x01][0x00] on the
 * write-without-response pipe), handed on, and the next block is asked for.
 */
class MegaBleBigDataManager {

    interface IBigDataCallback {
        void writeReportPack(byte[] data);

        void onProgress(int progress);

        void onMonitorDataComplete(byte[] data);

        void onDailyDataComplete(byte[] data);

        void syncMonitorData();
    }

    private final IBigDataCallback mCallback;
    private final ByteArrayOutputStream mBlock = new ByteArrayOutputStream();
    private int mType;
    private int mLength;
    private int mProgress;

    MegaBleBigDataManager(IBigDataCallback callback) {
        mCallback = callback;
    }

    void handleTransmitPermited(int[] response) {
        mType = 0;
        mLength = 0;
        mBlock.reset();
        mProgress = 0;
        mCallback.onProgress(0);
    }

    void handleCtrlIndicate(int[] response) {
        if (response.length < 7 || response[2] != MegaBleStatusCode.STATUS_OK) {
            return;
        }
        mType = response[0];
        // The length is big-endian: 00 00 01 00 gives 256.
        mLength = response[3] << 24 | response[4] << 16 | response[5] << 8 | response[6];
        mBlock.reset();
        mProgress = 0;
    }

    void handleNotify(byte[] packet) {
        // Packets are ignored before a block is announced and after it is complete, because
        // mLength is then 0.
        if (mLength <= 0 || packet.length < 2) {
            return;
        }
        // Writes are capped at the bytes still missing, so padding in the last packet is dropped.
        mBlock.write(packet, 1, Math.min(packet.length - 1, mLength - mBlock.size()));
        // Computed in long so size × 100 cannot overflow. Progress is only reported when the
        // percentage changes.
        int progress = (int) (mBlock.size() * 100L / mLength);
        if (progress != mProgress) {
            mProgress = progress;
            mCallback.onProgress(progress);
        }
        if (mBlock.size() < mLength) {
            return;
        }
        byte[] data = mBlock.toByteArray();
        int type = mType;
        // State is cleared before the callbacks, so the block asked for next starts empty.
        mLength = 0;
        mBlock.reset();
        mCallback.writeReportPack(new byte[]{(byte) type, 0x01, MegaBleStatusCode.STATUS_OK});
        // Any type other than monitor is handed on as daily data.
        if (type == MegaBleConfig.CTRL_MONITOR_DATA) {
            mCallback.onMonitorDataComplete(data);
        } else {
            mCallback.onDailyDataComplete(data);
        }
        mCallback.syncMonitorData();
    }
}
