/*
 * Builds fixed request frames for the device and parses its reply frames. pack maps a command code
 * to one of the static byte arrays and returns it unchanged. unpack runs parseReply, which checks
 * the frame with isValidFrame and locates its start with findFrameStart. The extracted payload
 * becomes a single Reply, whose status is 1 only when that payload matches the three-byte ack
 * pattern. getExpiration and isValid give the calling worker its timeouts and its request/response
 * matching.
 */
package com.sellarel.mcloud.background.welfarecardD;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Reply;

public class WelfareProtocol {

    public static final byte[] account;
    public static final byte[] bodyPacket;
    public static final byte[] checksumPacket;
    public static final byte[] endPacket;
    public static final byte[] namePacket;
    public static final byte[] passwordPacket;
    public static final byte[] pingPacket;
    public static final byte[] statusPacket;
    public static final byte[] wakeupPacket;

    static {
        // Each frame is sent verbatim; none is built from runtime values, so no command carries
        // parameters.
        wakeupPacket = new byte[]{2, 0, 3, -64, 48, -63, 49, 3};
        pingPacket = new byte[]{2, 0, 6, 0, 2, -63, 3, 2, 2, -64, 3};
        account = new byte[]{2, 0, 23, -64, 49, -7, 0, -92, 4, 0, 15, 115, 120, 49, 46, 115, 104, 46, -55, -25, -69, -31, -79, -93, -43, -49, -6, 3};
        passwordPacket = new byte[]{2, 0, 11, -64, 49, -7, 0, -92, 2, 0, 2, -17, 6, 0, 69, 3};
        statusPacket = new byte[]{2, 0, 8, -64, 49, -7, 0, -78, 0, 0, 0, -70, 3};
        bodyPacket = new byte[]{2, 0, 8, -64, 49, -7, 0, -78, 1, 4, 0, -65, 3};
        namePacket = new byte[]{2, 0, 8, -64, 49, -7, 0, -78, 2, 4, 0, -68, 3};
        checksumPacket = new byte[]{2, 0, 11, -64, 49, -7, 0, -92, 2, 0, 2, -17, 5, 0, 70, 3};
        endPacket = new byte[]{2, 0, 8, -64, 49, -7, 0, -78, 7, 0, 0, -67, 3};
    }

    // Looks for the 0x02 0x00 frame start near the beginning and copies the payload into the reply.
    private Reply parseReply(byte[] response, int start, int[] size) {
        Log.v("WelfareProtocal", "recv bytes length= " + response.length);
        if (!isValidFrame(response)) {
            return null;
        }
        Reply reply = new Reply();
        // The search covers only indexes start to start+3; a frame starting later leaves find at
        // 0, and the reply comes back with detail null.
        int find = findFrameStart(response, start, Math.min(start + 4, response.length));
        if (find > 0) {
            // Step past the 0x00 onto the length byte.
            find++;
            short pos = (short) find;
            if (pos >= response.length) {
                return null;
            }
            int size2 = response[pos];
            // Marker header: two zero bytes and then -7 right after the length byte.
            if (pos + 2 < response.length && response[pos + 1] == 0 && response[pos + 2] == 0) {
                int next = pos + 3;
                if (next < response.length && response[next] == -7) {
                    int dataPos = (short) next;
                    // Short form: a length byte of 4 gives size2 1, and dataPos moves from the -7
                    // at index 5 to 6, so one byte is copied from index 6.
                    if (size2 <= 5) {
                        size2 -= 3;
                    } else {
                        // Long form: the real length sits two bytes after the -7; with the marker
                        // at 5, the length is read at 7 and the copy starts at 8.
                        dataPos += 2;
                        dataPos = (short) dataPos;
                        if (dataPos >= response.length) {
                            return null;
                        }
                        size2 = response[dataPos];
                    }
                    dataPos++;
                    pos = (short) dataPos;
                }
            }
            // Without the marker header, pos stays on the length byte, so the copy includes it;
            // bytes above 127 read as negative lengths and are rejected here.
            if (size2 < 0 || pos < 0 || pos + size2 > response.length) {
                return null;
            }
            reply.detail = new byte[size2];
            System.arraycopy(response, pos, reply.detail, 0, size2);
        }
        return reply;
    }

    // Returns the index of the 0x00 following a 0x02, or 0 when none is found before end.
    private short findFrameStart(byte[] response, int start, int end) {
        while (true) {
            // Incremented before testing, so the returned index is always at least 1, and 0 can
            // mean not found.
            start = (short) (start + 1);
            if (start >= end) {
                return 0;
            }
            if (response[start - 1] == (byte) 2) {
                if (response[start] == (byte) 0) {
                    return (short) start;
                }
            }
        }
    }

    /**
     * unpack sets status 1 only for this exact payload; null, which is the detail left when no
     * frame start is found, gives false.
     */
    private boolean isAckFrame(byte[] frame) {
        byte[] bArr = frame;
        if (bArr == null) {
            return false;
        }
        if (bArr.length == 3 && bArr[0] == 3 && bArr[1] == -64 && bArr[2] == (byte) 1) {
            return true;
        }
        return false;
    }

    /**
     * The byte after the 0x00 is read as a length and must fit: an 11-byte frame with the 0x00 at
     * index 1 passes for lengths up to 8. When no start is found, start is 0 and frame[1] is used.
     */
    private boolean isValidFrame(byte[] frame) {
        short start = findFrameStart(frame, 0, frame.length);
        if (start <= frame.length - 3) {
            if (start <= (frame.length - 2) - frame[start + 1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Timeout in ms: command 3 waits 6000, every other command 2000.
     */
    public int getExpiration(int cmd) {
        switch (cmd) {
            case 3:
                return 6000;
            default:
                return 2000;
        }
    }

    public boolean isValid(int cmd, int respCmd) {
        return cmd == respCmd;
    }

    /**
     * Commands 1, 2, 3 and 101 all send the same wakeup frame; unknown codes return null.
     */
    public byte[] pack(Command2 cmd) {
        byte[] content = null;
        switch (cmd.command) {
            case 1:
            case 2:
            case 3:
            case 101:
                content = wakeupPacket;
                break;
            case 6:
                content = pingPacket;
                break;
            case 102:
                content = account;
                break;
            case 103:
                content = passwordPacket;
                break;
            case 104:
                content = bodyPacket;
                break;
            case 105:
                content = namePacket;
                break;
            case 106:
                content = checksumPacket;
                break;
            case 107:
                content = endPacket;
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * Gives null for a null response or a rejected frame; otherwise one Reply tagged with the
     * request code, because the command is not read from the frame.
     */
    public Reply[] unpack(int request, byte[] response) {
        int status;
        Reply[] replies;
        if (response == null) {
            return null;
        }
        Reply result = parseReply(response, 0, null);
        if (result == null) {
            return null;
        }
        result.command = request;
        if (isAckFrame(result.detail)) {
            status = 1;
        } else {
            status = 0;
        }
        result.status = status;
        replies = new Reply[1];
        replies[0] = result;
        return replies;
    }
}
