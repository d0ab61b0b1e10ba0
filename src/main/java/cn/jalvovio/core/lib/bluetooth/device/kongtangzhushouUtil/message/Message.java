/*
 * Holds a header and a body and flattens them into one byte array for sending. getBao joins
 * MessageHead.getBytes with the body, then goes through a hex string to swap the two bytes of the
 * length and command ID fields. Those two fields therefore go out high byte first, while the
 * sequence keeps the low-first order of getBytes. The hex helpers turn the reordered string back
 * into bytes.
 */
package cn.jalvovio.core.lib.bluetooth.device.kongtangzhushouUtil.message;

import cn.jalvovio.core.lib.bluetooth.utils.HexUtil;

public class Message {

    private MessageHead mMessageHead;

    private byte[] body;

    public MessageHead getMessageHead() {
        return mMessageHead;
    }

    public void setMessageHead(MessageHead mMessageHead) {
        this.mMessageHead = mMessageHead;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public Message(MessageHead mMessageHead, byte[] body) {
        super();
        this.mMessageHead = mMessageHead;
        this.body = body;
    }

    public Message() {
    }

    /**
     * The same packet as getBao: the header with length and command high byte first, the order
     * getMessage reads, then the body.
     */
    public byte[] getBao_ff() {
        return getBao();
    }

    public byte[] getBao() {
        // Needs a non-null head and body; getBytes always yields 8 header bytes, so the result is
        // 8 plus the body length.
        byte[] lists = new byte[getMessageHead().getBytes().length + body.length];
        for (int i = 0; i < lists.length; i++) {
            if (i < getMessageHead().getBytes().length) {
                lists[i] = getMessageHead().getBytes()[i];
            } else {
                lists[i] = body[i - getMessageHead().getBytes().length];
            }
        }
        // With two hex characters per byte, string offsets 4-7 hold the length bytes and 8-11 the
        // command ID bytes.
        String hs = HexUtil.encodeHexStr(lists);
        String mMessageHead_Length = hs.substring(4, 8);
        String mMessageHead_Length_1 = mMessageHead_Length.substring(0, 2);
        String mMessageHead_Length_0 = mMessageHead_Length.substring(2, 4);

        String mMessageHead_CmdId = hs.substring(8, 12);
        String mMessageHead_CmdId_1 = mMessageHead_CmdId.substring(0, 2);
        String mMessageHead_CmdId_0 = mMessageHead_CmdId.substring(2, 4);

        // Cuts those four bytes out and reinserts each pair swapped: for cmdId 0x0102 and a 4-byte
        // body, getBytes gives fe 01 0c 00 02 01 00 00 and this produces fe 01 00 0c 01 02 00 00.
        hs = hs.substring(0, 4) + hs.substring(12);
        StringBuffer buffer = new StringBuffer(hs);
        buffer.insert(4, mMessageHead_Length_0);
        buffer.insert(6, mMessageHead_Length_1);

        buffer.insert(8, mMessageHead_CmdId_0);
        buffer.insert(10, mMessageHead_CmdId_1);


        return hexStringToBytes(buffer.toString());


    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input gives null rather than an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd trailing character is dropped by the integer division.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // Each pair becomes high nibble then low nibble, e.g. "0C" gives 0x0C; the earlier
            // upper-casing lets lowercase hex through.
            d[i] = (byte) (HexUtilcharToByte(hexChars[pos]) << 4 | HexUtilcharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    public static byte[] HexUtilhexStringToBytes(String hexString) {
        // Same conversion and edge cases as hexStringToBytes.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (HexUtilcharToByte(hexChars[pos]) << 4 | HexUtilcharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    public static byte HexUtilcharToByte(char c) {
        // A digit's value is its position in the upper-case digit string, e.g. 'C' gives 12, so
        // callers upper-case first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


}
