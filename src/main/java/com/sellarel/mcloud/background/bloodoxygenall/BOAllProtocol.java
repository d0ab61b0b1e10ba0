/*
 * Builds the command bytes for a blood-oxygen device and turns its decoded replies into the values
 * the workers report. pack maps command codes 1, 2, 3 and 5 to fixed tables from BluetoothUtils.
 * unpack runs Decode.decode on the buffer, rewrites each reply according to its command, drops
 * those set to command 0 and may add an ExtraReply with waveform samples. lastNumber is kept
 * across calls, so a command-2 reply with the same number as the one before it is dropped. Every
 * command times out after 3000 ms, and a reply counts as valid only when its command equals the
 * expected one.
 */
package com.sellarel.mcloud.background.bloodoxygenall;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.ArrayList;

public class BOAllProtocol {

    private static final String logTag = null;

    public class ExtraReply extends Reply {}

    private short[] dataBuffer = new short[2560];
    /**
     * Number of the last command-2 reply handled, compared with the next one to spot repeats.
     */
    private short lastNumber = -1;
    private int counter = 0;

    public int getExpiration(int cmd) {

        switch (cmd) {

            default:{

                //默认添加超时为3000毫秒
                return 3000;

            }

        }

    }

    public boolean isValid(int cmd, int data) {

        return cmd == data;

    }

    public byte[] pack(Command2 command) {

        byte[] cmd = null;
        int[] cmds = null;

        switch (command.command){

            case 1:{

                cmds = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
                break;

            }case 2:{

                cmds = BluetoothUtils.MEASURE_CMD_START;
                break;

            }case 3:{

                cmds = BluetoothUtils.MEASURE_CMD_STOP;
                break;

            }case 5:{

                cmds = BluetoothUtils.MEASURE_CMD_RESEND_LAST_DATA;
                break;

            }

        }

        // Any other command code leaves cmds null and returns null, since cmd is never assigned.
        return cmds != null ? BluetoothUtils.intArrayToByte(cmds) : cmd;

    }

    public Reply[] unpack(int cmd, byte[]buff) {

        if (buff == null) {
            return null;
        }

        ArrayList<Reply> replys = new ArrayList();
        Reply[] protocolReplys = Decode.decode(buff, buff.length, 2);

        ExtraReply extraReply = null;
        for (Reply reply : protocolReplys) {

            Log.i(logTag, String.valueOf(reply.command));
            Log.i(logTag, String.valueOf(reply.status));
            Log.i(logTag, String.valueOf(reply.detail != null ? reply.detail.length : null));

            if (reply.detail != null){

                switch (reply.command) {

                    case 1:{

                        // For command 1 the detail is replaced by the device id text from
                        // translateDeviceId.
                        reply.detail = BluetoothUtils.translateDeviceId(reply.detail).getBytes();
                        break;

                    }case 2:{

                        StringBuilder oxygendBuilder = new StringBuilder();
                        // If the number matches the previous reply, this block is skipped and the
                        // reply is dropped through the command = 0 below.
                        if (lastNumber != reply.number) {

                            lastNumber = (short) reply.number;
                            // Bits 0x30 of the status decide the case: 0x30 maps to 3 and 0x20 to
                            // 2, and those replies keep their detail as it is; otherwise 0x10 maps
                            // to 1.
                            if ((reply.status & 0x30) == 48) {

                                reply.status = 3;

                            } else {

                                if ((reply.status & 0x30) == 32) {

                                    reply.status = 2;

                                } else {

                                    if ((reply.status & 0x30) == 16) {

                                        reply.status = 1;

                                    }

                                    // Status 65, or 1 after the mapping, becomes 0, and detail[0]
                                    // and detail[1] are joined as "a;b", e.g. bytes 98 and 72 give
                                    // "98;72".
                                    if (reply.status == 65 || reply.status == 1) {

                                        reply.status = 0;
                                        oxygendBuilder.append(reply.detail[0]);
                                        oxygendBuilder.append(";");
                                        oxygendBuilder.append(reply.detail[1]);

                                    }

                                    // Bytes from index 3 onward are masked to 7 bits and joined,
                                    // each followed by a space, e.g. 0x85 and 0x10 give "5 16 ".
                                    String rawData = "";
                                    for (int i = 3; i < reply.detail.length; i += 1) {
                                        rawData = rawData + String.valueOf(reply.detail[i] & 0x7F) + " ";
                                    }

                                    // The samples go out as a separate reply with command 6, and
                                    // this reply's detail becomes the "a;b" text, which is empty
                                    // when the status was neither 65 nor 1.
                                    extraReply = new ExtraReply();
                                    extraReply.command = 6;
                                    extraReply.detail = rawData.getBytes();
                                    reply.detail = oxygendBuilder.toString().getBytes();

                                }
                            }

                            break;
                        }

                        // Reached only for a repeated number; command 0 makes the filter below
                        // leave the reply out.
                        reply.command = 0;
                        break;
                    }
                }
            }

            // Only replies with a positive command are returned.
            if (reply.command > 0) {
                replys.add(reply);
            }

            // extraReply is reset once appended, so it follows only the reply that produced it.
            if (extraReply != null) {
                replys.add(extraReply);
                extraReply = null;
            }
        }

        return replys.toArray(new Reply[0]);

    }

}
