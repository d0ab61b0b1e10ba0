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


    public static Message getMessage(byte[] b){
        //包头
        MessageHead messageHead = new MessageHead();

        //包
        Message message = new Message(messageHead,b);

        byte[] mes = new byte[8];
        if(b != null){
            System.arraycopy(b, 0, mes, 0, Math.min(b.length, 8));
        }



            messageHead.setbMagicNumber((char) (mes[0] & 0xFF));
            messageHead.setbVer((char) (mes[1] & 0xFF));
            short nLength =(short)(((mes[2]&0xFF)<<8)+(mes[3]&0xFF));
            messageHead.setnLength(nLength);
            messageHead.setnCmdId((short)(((mes[4]&0xFF)<<8)+(mes[5]&0xFF)));
            messageHead.setnSeq((short)(((mes[6]&0xFF)<<8)+(mes[7]&0xFF)));

        message.setMessageHead(messageHead);





        //设置body数据
        if(nLength >8 && b != null && b.length > 8) {
            int bodyLength = Math.min(nLength - 8, b.length - 8);
            byte[] nody = new byte[bodyLength];
            System.arraycopy(b, 8, nody, 0, bodyLength);
            message.setBody(nody);
        }else {
            message.setBody(new byte[0]);
        }
        return message;
    }



}
