/*
 * Holds one packet as an 8-byte MessageHead plus a body and turns it into the bytes that are sent.
 * getBao joins the header bytes and the body, then reorders the length and command fields by way
 * of a hex string, and hexStringToBytes turns that string back into bytes.
 */
package com.melritix.a18369.aigodemo.message;

import com.clj.fastble.utils.HexUtil;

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
        this.mMessageHead = mMessageHead;
        this.body = body;
    }

    public Message() {
    }


    /**
     * The same packet as getBao: the header with length and command high byte first, the order
     * getMessage parses, then the body.
     */
    public byte[] getBao_ff(){
        return getBao();
    }



    /**
     * Copies the header bytes and then the body into one array; MessageHead.getBytes writes length
     * and command low byte first, so the hex pass below swaps each of those pairs.
     */
    public byte[] getBao(){
        byte[] packet = new byte[ getMessageHead().getBytes().length +body.length];
        for (int i=0;i<packet.length;i++){
            if(i<getMessageHead().getBytes().length){
                packet[i] = getMessageHead().getBytes()[i];
            }else {
                packet[i] = body[i-getMessageHead().getBytes().length];
            }
        }
        String hex = HexUtil.encodeHexStr(packet);

        //交换长度和命令字段的字节顺序
        String lenght = hex.substring(4,8);
        String lengthLow = lenght.substring(0,2);
        String lengthHigh = lenght.substring(2,4);

        String cmdid = hex.substring(8,12);
        String cmdLow = cmdid.substring(0,2);
        String cmdHigh = cmdid.substring(2,4);
        // Hex characters 4-7 hold the length and 8-11 the command; cutting out characters 4-7
        // twice removes both, leaving magic and version followed by sequence and body.
        String withoutLength = hex.substring(0,4) + hex.substring(8);
        String withoutLengthAndCmd = withoutLength.substring(0,4) + withoutLength.substring(8);
        StringBuffer sb = new StringBuffer(withoutLengthAndCmd);
        // The pairs go back high byte first: a length of 10 arrives as "0a00" and leaves as
        // "000a". The sequence keeps the low-first order of getBytes.
        sb.insert(4,lengthHigh);
        sb.insert(6,lengthLow);
        sb.insert(8,cmdHigh);
        sb.insert(10,cmdLow);
        return hexStringToBytes(sb.toString());

    }


    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        // A null or empty string gives null rather than an empty array, and with an odd length the
        // last character is dropped because the length is halved.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (HexUtil.charToByte(hexChars[pos]) << 4 | HexUtil.charToByte(hexChars[pos + 1]));
        }
        return d;
    }
}
