/*
 * Holds the header fields shared by sent and received packets and serializes them. getBytes writes
 * magic and version as single bytes and each 16-bit field low byte first, and getHexString renders
 * the same fields as text.
 */
package cn.jalvovio.core.lib.bluetooth.device.kongtangzhushouUtil.message;

/**
 * @ Description:发送和接收包的固定参数
 */

public class MessageHead {
    /**
     * Only the low byte of each char field reaches the packet, through the byte cast in getBytes.
     */
    private char bMagicNumber;//包标志
    private char bVer;//协议版本号  1
    private short nLength;//数据包总长度=Size(包头)+Size(包体) 2
    private short nCmdId;//命令ID 2
    private short nSeq;//序列号 2

    public char getbMagicNumber() {
        return bMagicNumber;
    }

    public void setbMagicNumber(char bMagicNumber) {
        this.bMagicNumber = bMagicNumber;
    }

    public char getbVer() {
        return bVer;
    }

    public void setbVer(char bVer) {
        this.bVer = bVer;
    }

    public short getnLength() {
        return nLength;
    }

    public void setnLength(short nLength) {
        this.nLength = nLength;
    }

    public short getnCmdId() {
        return nCmdId;
    }

    public void setnCmdId(short nCmdId) {
        this.nCmdId = nCmdId;
    }

    public short getnSeq() {
        return nSeq;
    }

    public void setnSeq(short nSeq) {
        this.nSeq = nSeq;
    }


    public MessageHead() {
        super();
    }




    public MessageHead(char bMagicNumber, char bVer, short nLength, short nCmdId, short nSeq) {
        super();
        this.bMagicNumber = bMagicNumber;
        this.bVer = bVer;
        this.nLength = nLength;
        this.nCmdId = nCmdId;
        this.nSeq = nSeq;
    }

    public String getHexString() {
        // Chars are appended as characters, not hex, and numbers carry no zero padding, so length
        // 12 gives "c"; a negative short widens to eight hex digits.
        return getbMagicNumber()+""+getbMagicNumber()+getbMagicNumber()+""+getbVer()
                +Integer.toHexString(getnLength())
                +Integer.toHexString(getnCmdId())
                +Integer.toHexString(getnSeq());
    }
    public byte[] getBytes() {
        byte[] bytes=new byte[8];
        bytes[0]=(byte)  getbMagicNumber();
        bytes[1]=(byte)  getbVer();
        // Each loop stores the low byte, then shifts right by 8 for the next one; nLength 12 gives
        // bytes[2]=0x0c and bytes[3]=0x00.
        int temp=getnLength();
        for (int i=2;i<=3;i++){

            Integer s = (Integer) ((temp)&0xFF);
            bytes[i] = s.byteValue();
            temp = temp >> 8;

        }
        temp=getnCmdId();
        for (int i=4;i<=5;i++){

            Integer s = new Integer(temp&0xFF);
            bytes[i] = s.byteValue();
            temp = temp >> 8;
        }
        // The sequence uses the same low-first order, and Message.getBao leaves these two bytes
        // unswapped.
        temp=getnSeq();
        for (int i=6;i<=7;i++){

            Integer s = new Integer(temp&0xFF);
            bytes[i] = s.byteValue();
            temp = temp >> 8;

        }
        return  bytes;
    }
}
