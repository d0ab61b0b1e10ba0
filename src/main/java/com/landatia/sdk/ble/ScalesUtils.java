/*
 * Encodes the user frame sent to a body fat scale and decodes its weighing and result frames.
 * parseWeight reads the weight from any frame of at least six bytes without checking the header.
 * decodeUpdata checks the header, the checksum and that the echoed profile matches the given User.
 * It then passes the figures to OperationImp and copies its outputs into an EvaluationResultBean.
 */
package com.landatia.sdk.ble;

/**
 * 体脂秤数据帧的编解码。
 * <ul>
 * <li>称重帧 [帧头][状态][0][0][体重高][体重低]，体重单位0.1kg；帧头高4位0x1为称重中，其他为体重已稳定</li>
 * <li>用户帧（写给秤）[0xFE][性别][年龄][身高][校验]，校验为第2到第4字节异或</li>
 * <li>测量结果帧 [0xCF][性别][年龄][身高][体重高][体重低][水分高][水分低][校验]，水分单位0.1%，校验为前8字节异或；
 * 性别、年龄、身高是秤所用的用户资料</li>
 * </ul>
 */
public class ScalesUtils {

    private static final int HEAD_USER = 0xFE;
    private static final int HEAD_RESULT = 0xCF;

    /**
     * 称重帧中的体重(kg)
     */
    public static float parseWeight(byte[] data) {
        if (data == null || data.length < 6) {
            return 0;
        }
        // Bytes 02 9A give 2 * 256 + 154 = 666, which is 66.6 kg.
        return ((data[4] & 0xFF) * 256 + (data[5] & 0xFF)) / 10f;
    }

    /**
     * 用户资料帧，秤据此测量人体成分
     */
    public static byte[] packageDownData(User user) {
        byte[] data = new byte[5];
        data[0] = (byte) HEAD_USER;
        data[1] = (byte) user.getSex();
        data[2] = (byte) user.getAge();
        data[3] = (byte) user.getHeight();
        // Sex 1, age 30 and height 170 give 0x01 ^ 0x1E ^ 0xAA = 0xB5.
        data[4] = (byte) (data[1] ^ data[2] ^ data[3]);
        return data;
    }

    /**
     * 解析测量结果帧，按用户资料计算人体成分；帧头、校验不对，体重为0，或不是这位用户的结果时返回null
     */
    public static EvaluationResultBean decodeUpdata(byte[] data, User user) {
        if (data == null || data.length < 9 || (data[0] & 0xFF) != HEAD_RESULT) {
            return null;
        }
        int check = 0;
        for (int i = 0; i < 8; i++) {
            // Bytes are sign-extended into the int here, but only the low eight bits are compared
            // below, so the sign has no effect.
            check ^= data[i];
        }
        if ((byte) check != data[8]) {
            return null;
        }
        // Age and height are compared unsigned, so a height of 170 matches byte 0xAA; sex is
        // compared signed, which suits small codes such as 1 and 2.
        if (data[1] != user.getSex() || (data[2] & 0xFF) != user.getAge() || (data[3] & 0xFF) != user.getHeight()) {
            return null;
        }
        float weight = ((data[4] & 0xFF) * 256 + (data[5] & 0xFF)) / 10f;
        // Dividing by 1000 gives a fraction: 550 becomes 0.55, which is stored below as 55
        // percent.
        double water = ((data[6] & 0xFF) * 256 + (data[7] & 0xFF)) / 1000.0;
        if (weight == 0) {
            return null;
        }
        OperationImp op = new OperationImp(user.getHeight(), weight, user.getAge(), water, user.getSex());
        EvaluationResultBean bean = new EvaluationResultBean();
        bean.setWeight(weight);
        bean.setBmi((float) op.getBMI());
        bean.setBmr((float) op.getBMR());
        bean.setFatPercentage((float) (op.getPbf() * 100));
        bean.setFatWeight((float) op.getFatWeight());
        bean.setWaterPercentage((float) (water * 100));
        bean.setWaterWeight((float) op.getWaterWeight());
        bean.setMuscleWeight((float) op.getMuscleWeight());
        bean.setBoneWeight((float) op.getBoneWeight());
        bean.setProteinWeight((float) op.getProteinWeight());
        bean.setBodyAge(op.calcBodyAge());
        return bean;
    }

    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // A negative byte formats as its unsigned value, so -1 becomes "FF"; unlike
            // ByteParser.toHexString, a null input returns null.
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
