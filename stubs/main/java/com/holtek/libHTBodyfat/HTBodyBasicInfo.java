/*
 * Stand-in for the Holtek eight-electrode body-fat library com.holtek.libHTBodyfat (a vendor jar with
 * a native part, not in the tree, not served by a registry): the person and the five impedances
 * (whole body, arms, legs) that ICBodyFatAlgorithmsImpl and ICWeightScaleA4Worker hand to it.
 */
package com.holtek.libHTBodyfat;

public class HTBodyBasicInfo {
    public int htSex;            // 1 male, 0 female
    public int htHeightCm;
    public double htWeightKg;
    public int htAge;
    public int htZAllBodyImpedance;
    public int htZLeftArmImpedance;
    public int htZRightArmImpedance;
    public int htZLeftLegImpedance;
    public int htZRightLegImpedance;

    public HTBodyBasicInfo(int sex, int heightCm, double weightKg, int age) {
        this.htSex = sex;
        this.htHeightCm = heightCm;
        this.htWeightKg = weightKg;
        this.htAge = age;
    }
}
