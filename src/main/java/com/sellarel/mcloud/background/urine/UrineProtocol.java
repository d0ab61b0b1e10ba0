package com.sellarel.mcloud.background.urine;

import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.BluetoothUtils;

/**
 * The urine analyser talks in the mCloud frames: query (1), start (2), stop (3) and resend of the
 * last result (5). Its replies are handed on with their payload as it is (one byte per test item).
 */
class UrineProtocol {

    public int getExpiration(int command) {
        // Start waits longer: 5000 against 3000 for the other commands.
        return command == 2 ? 5000 : 3000;
    }

    public boolean isValid(int exp, int act) {
        return exp == act;
    }

    public byte[] pack(Command2 cmd) {
        int[] frame = null;
        // Command 4 and any unknown command give null.
        switch (cmd.command) {
        case 1:
            frame = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
            break;
        case 2:
            frame = BluetoothUtils.MEASURE_CMD_START;
            break;
        case 3:
            frame = BluetoothUtils.MEASURE_CMD_STOP;
            break;
        case 5:
            frame = BluetoothUtils.MEASURE_CMD_RESEND_LAST_DATA;
            break;
        default:
            break;
        }
        // The int frames are narrowed to bytes here.
        return frame == null ? null : BluetoothUtils.intArrayToByte(frame);
    }

    public Reply[] unpack(int expect, byte[] buffer) {
        // A null read gives no replies instead of reaching Decode.
        if (buffer == null) {
            return null;
        }
        return Decode.decode(buffer, buffer.length, 7);
    }
}
