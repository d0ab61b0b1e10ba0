/*
 * Packs user data into a four-byte command payload.
 */
package com.garmetor.wristband.command;

/**
 * 用户信息，4字节：性别（最高位，1为男）与年龄（低7位），身高cm，体重kg，保留
 */
class UserInfoPacket {

    private final boolean male;
    private final int age;
    private final int height;
    private final int weight;

    UserInfoPacket(boolean male, int age, int height, int weight) {
        this.male = male;
        this.age = age;
        this.height = height;
        this.weight = weight;
    }

    byte[] toBytes() {
        // A male aged 25 gives 0x80 | 25 = 0x99; a height or weight above 255 wraps, so 300 is
        // sent as 44.
        return new byte[]{(byte) ((male ? 0x80 : 0) | (age & 0x7F)), (byte) height, (byte) weight, 0};
    }
}
