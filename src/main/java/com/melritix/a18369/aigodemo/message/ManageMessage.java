package com.melritix.a18369.aigodemo.message;

public  class ManageMessage {
    public static Message setMessage(int nCmdId,byte[] body){
        //包头
        MessageHead messageHead = new MessageHead();



        //包
        Message message = new Message(messageHead,body);


        messageHead.setbMagicNumber('þ');
        messageHead.setbVer('\u0001');
        messageHead.setnLength((short) (body.length+8));
        messageHead.setnCmdId((short) nCmdId);
        messageHead.setnSeq((short) 0);
        message.setMessageHead(messageHead);
        message.setBody(body);
        return message;
    }


    public static Message getMessage(byte[] frame){
        //包头
        MessageHead messageHead = new MessageHead();

        //包
        Message message = new Message(messageHead,frame);

        byte[] headBytes = new byte[8];
        if(frame != null){
            System.arraycopy(frame, 0, headBytes, 0, Math.min(frame.length, 8));
        }



            messageHead.setbMagicNumber((char) (headBytes[0] & 0xFF));
            messageHead.setbVer((char) (headBytes[1] & 0xFF));
            short nLength =(short)(((headBytes[2]&0xFF)<<8)+(headBytes[3]&0xFF));
            messageHead.setnLength(nLength);
            messageHead.setnCmdId((short)(((headBytes[4]&0xFF)<<8)+(headBytes[5]&0xFF)));
            messageHead.setnSeq((short)(((headBytes[6]&0xFF)<<8)+(headBytes[7]&0xFF)));

        message.setMessageHead(messageHead);





        //设置body数据
        if(nLength >8 && frame != null && frame.length > 8) {
            int bodyLength = Math.min(nLength - 8, frame.length - 8);
            byte[] body = new byte[bodyLength];
            System.arraycopy(frame, 8, body, 0, bodyLength);
            message.setBody(body);
        }else {
            message.setBody(new byte[0]);
        }
        return message;
    }



}
