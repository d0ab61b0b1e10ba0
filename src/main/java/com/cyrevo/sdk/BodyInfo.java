/*
 * Mutable holder for one body-composition record, filled in two halves by setGroup1 and setGroup2;
 * emtpy zeroes both halves, and toString prints every field for logs.
 */
package com.cyrevo.sdk;

/**
 * 一次体成分测量的结果，由指令 0x21 的两部分帧填充（见 cmd.BodyInfoProcess）。
 */
public class BodyInfo {
    /** 秤上的用户编号 */
    public int userId;
    /** 测量时间（毫秒） */
    public long time;
    /** 体重 kg */
    public float weight;
    /** 体脂率 % */
    public float fat;
    /** 水分率 % */
    public float water;
    /** 肌肉率 % */
    public float muscle;
    /** 骨量 kg */
    public float bone;
    /** 基础代谢 kcal */
    public int bmr;
    /** 内脏脂肪等级 */
    public int inFat;
    /** 身体年龄 */
    public int bodyAge;

    /**
     * 第一部分：用户、时间、体重、体脂率、水分率
     */
    public void setGroup1(byte userId, long time, float weight, float fat, float water) {
        // The byte parameter widens with its sign, so ids 0x80 to 0xFF come out negative.
        this.userId = userId;
        this.time = time;
        this.weight = weight;
        this.fat = fat;
        this.water = water;
    }

    /**
     * 第二部分：肌肉率、骨量、基础代谢、内脏脂肪、身体年龄
     */
    public void setGroup2(float muscle, float bone, int bmr, byte inFat, byte bodyAge) {
        this.muscle = muscle;
        this.bone = bone;
        this.bmr = bmr;
        // inFat and bodyAge also widen from signed bytes, so a raw 0xC8 becomes -56.
        this.inFat = inFat;
        this.bodyAge = bodyAge;
    }

    /**
     * 清空，开始新的一条记录
     */
    public void emtpy() {
        // Routes through both setters so every field, including time and bmr, returns to zero.
        setGroup1((byte) 0, 0, 0, 0, 0);
        setGroup2(0, 0, 0, (byte) 0, (byte) 0);
    }

    @Override
    public String toString() {
        return "BodyInfo{userId=" + userId + ", time=" + time + ", weight=" + weight + ", fat=" + fat
                + ", water=" + water + ", muscle=" + muscle + ", bone=" + bone + ", bmr=" + bmr
                + ", inFat=" + inFat + ", bodyAge=" + bodyAge + "}";
    }
}
