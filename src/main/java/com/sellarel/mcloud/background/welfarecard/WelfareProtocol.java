/*
 * Builds the fixed request frames sent to a welfare card reader and parses the reader's replies
 * into Reply objects. pack maps a Command2 code to one of the static frames built once in the
 * static initializer. getTimeout gives the wait in milliseconds for each command. unpack runs a
 * received buffer through isValidFrame and parseReply to yield a single Reply stamped with the
 * command it answers. findMarker serves both checks: it finds the first index holding a zero with
 * a value of 85 two positions before it. The class keeps no per-instance state, so one instance
 * can serve every call.
 */
package com.sellarel.mcloud.background.welfarecard;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.Reply;

public class WelfareProtocol {

    /**
     * Each frame is a public static final array, so the reference is fixed but its bytes are not.
     * pack hands out these same arrays, so writing into one alters every later send of it.
     */
    public static final byte resetFrame102[]; 
    public static final byte frame101[];
    public static final byte frame102[];
    public static final byte frame103[];
    public static final byte frame104[];
    public static final byte frame105[];
    public static final byte frame106[];
    public static final byte frame107[];

    public WelfareProtocol() {
        super();
    }

    /**
     * Returns null when the frame check fails, when no marker is found in the first four bytes
     * after offset, or when a length runs past the buffer. Otherwise it returns a Reply whose
     * status or detail depends on which pattern follows the marker. The paras argument is not
     * read.
     */
    private Reply parseReply(byte[] bytes, int offset, int[] paras) {
        Reply result;
		Log.v("WelfareProtocal", "recv bytes length= "+bytes.length);

        if (!isValidFrame(bytes)) {
            return null;
        }

        result = new Reply();
        // The search window ends at offset+4, so with offset 0 only indexes 2 and 3 are tried; a
        // buffer starting 85, x, 0 gives sTag 2.
        short sTag1 = findMarker(bytes, offset, Math.min(4 + offset, bytes.length));
        // sTag 0 means no marker was found. Requiring sTag+3 to lie inside the buffer makes the
        // reads of bytes[sTag+1], bytes[next] and bytes[next+1] below stay in range.
        if (sTag1 < 1 || sTag1 + 3 >= bytes.length) {
            return null;
        }
        // Only a zero just before the marker leads to a payload; any other value yields a Reply
        // with status 1 and no detail.
        if ((bytes[sTag1 - 1]) == 0) {
            offset = (short) (sTag1 + 1);
            int uiLength = (int) bytes[offset];
            int next = offset + 1;
            // Two zero bytes after the length byte select the longer layout, where the real length
            // sits four bytes further on. Example: with sTag 2, bytes[6] non-zero and bytes[8] =
            // 3, detail becomes bytes[9..11].
            if (bytes[next] == 0 && bytes[next + 1] == 0) {
                short sTag2 = (short) (next + 2);
                if (sTag2 >= bytes.length) {
                    return null;
                }
                // A zero here ends parsing early with a Reply that has no detail array.
                if (bytes[sTag2] == 0) {
                    return result;
                }
                sTag2 = (short) (sTag2 + 2);
                if (sTag2 >= bytes.length) {
                    return null;
                }
                uiLength = (int) bytes[sTag2];
                // Java bytes are signed, so a length byte of 0x80 or above reads as negative and
                // is rejected before any allocation or copy.
                if (uiLength < 0 || uiLength > bytes.length - (sTag2 + 1)) {
                    return null;
                }
                result.detail = new byte[uiLength];
                sTag2 += 1;
                offset = sTag2;
            } else if (bytes[next] == 0x3b && bytes[next + 1] == 0x6d) {
                // copied starting at the length byte
                if (uiLength < 0 || uiLength > bytes.length - offset) {
                    return null;
                }
                // Example: a length byte of 4 at index 3 gives detail = bytes[3..6], so detail[0]
                // is the length byte itself.
                result.detail = new byte[uiLength];
            } else {
                // Any other byte pair after the length byte is reported as status 2 with no
                // detail.
                result.status = 2;
                return result;
            }
            // Both payload layouts meet here, and offset and uiLength were bounds-checked in their
            // own branch, so the copy stays inside the buffer.
            System.arraycopy(bytes, offset, result.detail, 0, uiLength);
        } else {
            result.status = 1;
        }
        return result;
    }

    /**
     * Scans i from start+2 up to end (exclusive) and returns the first i where bytes[i-2] is 85
     * and bytes[i] is zero. A return of 0 means not found, which cannot be confused with a match
     * because a match is at least 2.
     */
    private short findMarker(byte[] bytes, int start, int end) {
        for (int i = (short) (2 + start); i < end; i = (short) (i + 1)) {
            if (bytes[i - 2] == 85 && bytes[i] == 0)
                return (short) i;
        }

        return 0;
    }


    /**
     * Accepts the buffer only when sTag <= length - 2 - len, where len is the byte right after the
     * marker. With no marker, sTag is 0 and the test uses bytes[1]. Buffers shorter than two bytes
     * fail the first check.
     */
    private boolean isValidFrame(byte[] bytes) {
        short sTag = findMarker(bytes, 0, bytes.length);
        if (sTag > bytes.length - 2) {
            return false;
        }
        // Example: length 10 with sTag 3 passes when len is 5 (3 > 3 is false) and fails when len
        // is 6 (3 > 2).
        int len = bytes[sTag + 1];
        if (sTag > (bytes.length - 2 - len)) {
            return false;
        }
        return true;
    }

		/**
		 * Command 3 waits 6 seconds and every other command waits 2; the result is in
		 * milliseconds, e.g. 6 * 1000 = 6000.
		 */
		public int getTimeout(int iCommand) {
			int to = 0;
			switch (iCommand) {
				case 3:
					to = 6;
					break;
				default:
					to = 2;
					break;
			}
			return to * 1000;
		}

    public boolean isValid(int cmd, int sid) {
        return (cmd == sid);
    }

    /**
     * Commands 1, 2 and 3 all send the same frame as 101, and 4 and 6 send resetFrame102. Any
     * unlisted code returns null. The array returned is the shared static one, not a copy.
     */
    public byte[] pack(Command2 cmd) {
        byte reply[] = null;
        switch (cmd.command) {
		case 1:
		case 2:
		case 3:
			reply = frame101;
			break;

		case 4:
		case 6:
			reply = resetFrame102;
			break;

		case 101:
			reply = frame101;
			break;

		case 102:
			reply = frame102;
			break;

		case 103:
			reply = frame103;
			break;
		case 104:
			reply = frame104;
			break;
		case 105:
			reply = frame105;
			break;
		case 106:
			reply = frame106;
			break;
		case 107:
			reply = frame107;
			break;

		default:
			break;
		}
        return reply;
    }


    /**
     * The bytes are not matched to a command here, so the single parsed Reply is stamped with the
     * caller's cmd. A null buffer or any parse failure returns null instead of an array.
     */
    public Reply[] unpack(int cmd, byte[] bytes) {
        if (bytes == null)
            return null;
        Reply[] replies = new Reply[1];
        Reply reply = parseReply(bytes, 0, null);
        if (reply == null) {
            return null;
        }
        reply.command = cmd;
        replies[0] = reply;
        return replies;
    }

    static {
        // The byte locals are reused for every frame. Each array literal copies their current
        // values, so reassigning them for the next frame leaves earlier frames unchanged. Frame
        // sizes are 10 bytes for frame101, 12 for resetFrame102, 34 for frame102, 21 for frame103
        // and frame106, and 19 for frame104, frame105 and frame107.
        byte byte0 = -86;
        byte byte1 = 32;
        byte byte2 = 0;
        byte byte3 = 5;
        byte byte4 = 32;
        byte byte5 = 0;
        byte byte6 = 0;
        byte byte7 = 0;
        byte byte8 = 0;
        byte byte9 = -81;
        frame101 = (new byte[]{
            byte0, byte1, byte2, byte3, byte4, byte5, byte6, byte7, 
            byte8, byte9
        });
        byte0 = -86;
        byte1 = -76;
        byte2 = 0;
        byte3 = 7;
        byte4 = -128;
        byte5 = 0;
        byte6 = 0;
        byte7 = 0;
        byte8 = 0;
        byte9 = 0;
        byte byte10 = 30;
        byte byte11 = -121;
        resetFrame102 = (new byte[]{
            byte0, byte1, byte2, byte3, byte4, byte5, byte6, byte7, 
            byte8, byte9, byte10, byte11
        });
        
        byte0 = -86;
        byte1 = 33;
        byte2 = 0;
        byte3 = 29;
        byte4 = 32;
        byte5 = 0;
        byte6 = 0;
        byte7 = 0;
        byte8 = 0;
        byte9 = 0;
        byte10 = 64;
        byte11 = 20;
        byte byte12 = 0;
        byte byte13 = -92;
        byte byte14 = 4;
        byte byte15 = 0;
        byte byte16 = 15;
        byte byte17 = 115;
        byte byte18 = 120;
        byte byte19 = 49;
        byte byte20 = 46;
        byte byte21 = 115;
        byte byte22 = 104;
        byte byte23 = 46;
        byte byte24 = -55;
        byte byte25 = -25;
        byte byte26 = -69;
        byte byte27 = -31;
        byte byte28 = -79;
        byte byte29 = -93;
        byte byte30 = -43;
        byte byte31 = -49;
        byte byte32 = -90;
        byte byte33 = -74;
        frame102 = (new byte[] {
            byte0, byte1, byte2, byte3, byte4, byte5, byte6, byte7,
            byte8, byte9, byte10, byte11, byte12, byte13, byte14, byte15, byte16,
            byte17, byte18, byte19, byte20, byte21, byte22, byte23, byte24, byte25,
            byte26, byte27, byte28, byte29, byte30, byte31, byte32, byte33
        });
        byte0 = -86;
        byte1 = 33;
        byte2 = 0;
        byte3 = 16;
        byte4 = 32;
        byte5 = 0;
        byte6 = 0;
        byte7 = 0;
        byte8 = 0;
        byte9 = 0;
        byte10 = 64;
        byte11 = 7;
        byte12 = 0;
        byte13 = -92;
        byte14 = 0;
        byte15 = 0;
        byte16 = 2;
        byte17 = -17;
        byte18 = 6;
        byte19 = 8;
        byte20 = -69;
        frame103 = (new byte[] { 
            byte0, byte1, byte2, byte3, 
            byte4, byte5, byte6, byte7, byte8, 
            byte9, byte10, byte11, byte12, byte13, 
            byte14, byte15, byte16, byte17, byte18, 
            byte19, byte20 });
        byte0 = -86;
        byte1 = 33;
        byte2 = 0;
        byte3 = 14;
        byte4 = 32;
        byte5 = 0;
        byte6 = 0;
        byte7 = 0;
        byte8 = 0;
        byte9 = 0;
        byte10 = 64;
        byte11 = 5;
        byte12 = 0;
        byte13 = -78;
        byte14 = 8;
        byte15 = 0;
        byte16 = 24;
        byte17 = -25;
        byte18 = -91;
        frame104 = (new byte[] { 
            byte0, byte1, byte2, byte3, 
            byte4, byte5, byte6, byte7, byte8, byte9, 
            byte10, byte11, byte12, byte13, byte14, 
            byte15, byte16, byte17, byte18 });
        
        
        byte0 = -86;
        byte1 = 33;
        byte2 = 0;
        byte3 = 14;
        byte4 = 32;
        byte5 = 0;
        byte6 = 0;
        byte7 = 0;
        byte8 = 0;
        byte9 = 0;
        byte10 = 64;
        byte11 = 5;
        byte12 = 0;
        byte13 = -78;
        byte14 = 9;
        byte15 = 48;
        byte16 = 32;
        byte17 = -18;
        byte18 = -91;
        frame105 = (new byte[] { 
            byte0, byte1, byte2, byte3, 
            byte4, byte5, byte6, byte7, byte8, byte9, 
            byte10, byte11, byte12, byte13, byte14, 
            byte15, byte16, byte17, byte18 });
        
        
        byte0 = -86;
        byte1 = 33;
        byte2 = 0;
        byte3 = 16;
        byte4 = 32;
        byte5 = 0;
        byte6 = 0;
        byte7 = 0;
        byte8 = 0;
        byte9 = 0;
        byte10 = 64;
        byte11 = 7;
        byte12 = 0;
        byte13 = -92;
        byte14 = 0;
        byte15 = 0;
        byte16 = 2;
        byte17 = -17;
        byte18 = 5;
        byte19 = 7;
        byte20 = -73;

        frame106 = (new byte[] { 
            byte0, byte1, byte2, byte3, 
            byte4, byte5, byte6, byte7, byte8, 
            byte9, byte10, byte11, byte12, byte13, 
            byte14, byte15, byte16, byte17, byte18, 
            byte19, byte20 });
        
        
        
        byte0 = -86;
        byte1 = 33;
        byte2 = 0;
        byte3 = 14;
        byte4 = 32;
        byte5 = 0;
        byte6 = 0;
        byte7 = 0;
        byte8 = 0;
        byte9 = 0;
        byte10 = 64;
        byte11 = 5;
        byte12 = 0;
        byte13 = -78;
        byte14 = 7;
        byte15 = 40;
        byte16 = 11;
        byte17 = -45;
        byte18 = -91;
        frame107 = (new byte[] { 
            byte0, byte1, byte2, byte3, 
            byte4, byte5, byte6, byte7, byte8, byte9, 
            byte10, byte11, byte12, byte13, byte14, 
            byte15, byte16, byte17, byte18 });
    }
}
