/*
 * Builds outgoing packets and parses incoming ones around an 8-byte header of magic, version, then
 * 16-bit length, command ID and sequence. setMessage fills the header from fixed values and the
 * body size, while getMessage reads the header high byte first and slices the body by the declared
 * length.
 */
package cn.jalvovio.core.lib.bluetooth.device.kongtangzhushouUtil.message;

/**
 * @ Description: 向蓝牙设备发送数据包的时候：
 * 先根据命令ID和命令定义的包头这些固定参数生成一个包。
 * 在填充相应命令的内容（表现形式可以是命令定义封装成一个类也可以通过Map,key就是命令字段）包的内容可以定义成一个类，每个命令都会生成这个类的一个实例，
 * 如果命令之间差别太大，此方法行不通
 * -------------------------------------------------------------------------------------------------------------------------
 * 接收蓝牙设备返回的数据包，从开头截取8个byte->解析生成MessageHead。根据MessageHead的长度->截取Body->生成包
 */

public class ManageMessage {

    /**
     * @param cmdId 通用包头的命令ID
     * @param body  各个命令的Body不一样，该body转换成的byte[]
     */
    public static Message setMessage(int cmdId, byte[] body) {

        MessageHead h = new MessageHead();
        Message message = new Message(h, body);
        h.setbMagicNumber((char) 0xfe);
        h.setbVer((char) 0x01);

        // Length counts header plus body, e.g. a 4-byte body gives 12; bodies over 32759 bytes
        // wrap to a negative short.
        h.setnLength((short) (body.length + 8));
        h.setnCmdId((short) cmdId);
        h.setnSeq((short) 0);

        message.setMessageHead(h);
        message.setBody(body);
        return message;
    }

    public static Message getMessage(byte[] reciever) {
        MessageHead h = new MessageHead();
        Message message = new Message(h, reciever);
        byte[] headByte = new byte[8];
        // Input shorter than 8 bytes leaves the remaining header bytes zero.
        System.arraycopy(reciever, 0, headByte, 0, Math.min(reciever.length, 8));
        h.setbMagicNumber((char) headByte[0]);
        h.setbVer((char) headByte[1]);
        short nLength = (short) ((headByte[2] << 8) + (headByte[3] & 0xff));
        h.setnLength(nLength);
        h.setnCmdId((short) ((headByte[4] << 8) + (headByte[5] & 0xff)));
        h.setnSeq((short) ((headByte[6] << 8) + (headByte[7] & 0xff)));
        message.setMessageHead(h);
        // The body is the smaller of declared and received payload and is never negative: 20
        // declared with 12 received gives 4. A length of 0x8000 or more reads as a negative short
        // and gives an empty body.
        int bodyLen = Math.max(0, Math.min(nLength - 8, reciever.length - 8));

        byte[] c = new byte[bodyLen];
        System.arraycopy(reciever, 8, c, 0, bodyLen);
        message.setBody(c);

        return message;
    }

}
