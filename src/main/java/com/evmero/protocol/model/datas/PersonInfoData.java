/*
 * Immutable snapshot of a person's profile for the device: sex, height, weight, age and step goal,
 * fixed in the constructor and read through getters.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.ESex;

/**
 * 个人信息：性别，身高(cm)，体重(kg)，年龄，目标步数
 */
public class PersonInfoData {
    private final ESex eSex;
    private final int height;
    /**
     * Weight is an int, so any fraction of a kilogram is lost before it reaches this class.
     */
    private final int weight;
    private final int age;
    private final int stepAim;

    public PersonInfoData(ESex eSex, int height, int weight, int age, int stepAim) {
        this.eSex = eSex;
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.stepAim = stepAim;
    }

    public ESex getESex() {
        return eSex;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getAge() {
        return age;
    }

    public int getStepAim() {
        return stepAim;
    }
}
