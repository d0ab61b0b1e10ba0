/*
 * Holds the five fields of the 8-byte packet header and writes them out as bytes: magic and
 * version one byte each, then length, command and sequence two bytes apiece, low byte first.
 */
package com.melritix.a18369.aigodemo.message;

public class MessageHead {
    private char bMagicNumber;
    private char bVer;
    /**
     * ManageMessage.setMessage fills this with the body size plus 8, so it counts the header as
     * well.
     */
    private short nLength;
    private short nCmdId;
    private short nSeq;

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
    }

    public MessageHead(char bMagicNumber, char bVer, short nLength, short nCmdId, short nSeq) {
        this.bMagicNumber = bMagicNumber;
        this.bVer = bVer;
        this.nLength = nLength;
        this.nCmdId = nCmdId;
        this.nSeq = nSeq;
    }

    public String getHexString(){
        // Joins the magic char three times, the version, then each short in unpadded hex, so the
        // width varies: a length of 12 adds just "c", while a negative short adds eight digits
        // through sign extension.
        return ""+getbMagicNumber() +getbMagicNumber() +getbMagicNumber() +getbVer() +Integer.toHexString(getnLength())+Integer.toHexString(getnCmdId())+Integer.toHexString(getnSeq());
    }

    public byte[] getBytes(){
        byte[] b = new byte[8];
        // Casting a char to byte keeps only its low 8 bits.
        b[0] = (byte) getbMagicNumber();
        b[1] = (byte) getbVer();
        int lengthValue = getnLength();
        // Each pass stores the low 8 bits and then shifts right, so 0x0102 gives b[2]=0x02 and
        // b[3]=0x01; sign-extended upper bits of a negative short are never stored.
        for(int i=2;i<=3;i++){
            Integer lowByte = new Integer(lengthValue & 0x000000ff);
            b[i] =lowByte.byteValue();
            lengthValue = lengthValue>>8;
        }
        int cmdId = getnCmdId();
        for(int i=4;i<=5;i++){
            Integer lowByte = new Integer(cmdId & 0x000000ff);
            b[i] =lowByte.byteValue();
            cmdId = cmdId>>8;
        }
        int seq = getnSeq();
        for(int i=6;i<=7;i++){
            Integer lowByte = new Integer(seq & 0x000000ff);
            b[i] =lowByte.byteValue();
            seq = seq>>8;
        }
        return b;
    }

}
