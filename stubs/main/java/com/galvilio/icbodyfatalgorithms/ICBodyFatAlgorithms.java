/*
 * Stand-in for the vendor body-fat library com.galvilio.icbodyfatalgorithms (a closed jar with a
 * native part, not in the tree, not served by a registry). It computes body composition from
 * weight, height, age, sex and the whole-body impedance by published formulas:
 * total body water by Kushner & Schoeller (1986); fat-free mass from it at the 73.2 % hydration of
 * Pace & Rathbun (1945); protein and mineral (bone) shares of fat-free mass from Brozek's reference
 * body (1963); skeletal muscle by Janssen et al. (2000); basal metabolism by Katch-McArdle; the
 * physical age compares it with the revised Harris-Benedict value for the person's age (Roza &
 * Shizgal 1984); visceral and subcutaneous fat split the fat mass by the usual visceral shares
 * (about a fifth in men, a tenth in women).
 * Argument order as the callers (ICAlgorithmManager) pass it: weight, height, age, impedance,
 * second impedance (unused), sex (ICSexType ordinal, 1 = male), algorithm type, people type; the
 * formulas do not differ by algorithm or people type.
 */
package com.galvilio.icbodyfatalgorithms;

public class ICBodyFatAlgorithms {

    public enum ICBodyFatAlgorithmsType {
        ICBodyFatAlgorithmsTypeContainWater,
        ICBodyFatAlgorithmsTypeNoContainWater;

        public static ICBodyFatAlgorithmsType valueOf(int value) {
            return value == 1 ? ICBodyFatAlgorithmsTypeNoContainWater : ICBodyFatAlgorithmsTypeContainWater;
        }
    }

    public enum ICBodyFatAlgorithmsPeopleType {
        ICBodyFatAlgorithmsPeopleTypeNormal,
        ICBodyFatAlgorithmsPeopleTypeSportman;

        public static ICBodyFatAlgorithmsPeopleType valueOf(int value) {
            return value == 1 ? ICBodyFatAlgorithmsPeopleTypeSportman : ICBodyFatAlgorithmsPeopleTypeNormal;
        }
    }

    private static final int MALE = 1;

    public static double getBMI(double weight, Integer height, ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        if (height == null || height <= 0 || weight <= 0) {
            return 0;
        }
        double m = height / 100.0;
        return round1(weight / (m * m));
    }

    public static double getBodyFatPercent(double weight, Integer height, Integer age, Integer imp, Integer imp2, Integer sex,
                                           ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        if (!valid(weight, height, imp)) return 0;
        return round1(fatPercent(weight, height, imp, sex));
    }

    public static double getSubcutaneousFatPercent(double weight, Integer height, Integer age, Integer imp, Integer imp2, Integer sex,
                                                   ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        if (!valid(weight, height, imp)) return 0;
        return round1(fatPercent(weight, height, imp, sex) * (1 - visceralShare(sex)));
    }

    public static double getVisceralFat(double weight, Integer height, Integer age, Integer imp, Integer imp2, Integer sex,
                                        ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        if (!valid(weight, height, imp)) return 0;
        double fatKg = weight * fatPercent(weight, height, imp, sex) / 100;
        return Math.max(1, Math.round(fatKg * visceralShare(sex)));
    }

    public static double getMusclePercent(double weight, Integer height, Integer age, Integer imp, Integer imp2, Integer sex,
                                          ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        if (!valid(weight, height, imp)) return 0;
        double ffm = fatFreeMass(weight, height, imp, sex);
        return round1((ffm - ffm * 0.068) / weight * 100);
    }

    public static Integer getBMR(double weight, Integer height, Integer age, Integer imp, Integer imp2, Integer sex,
                                 ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        if (!valid(weight, height, imp)) return 0;
        return (int) Math.round(bmr(weight, height, imp, sex));
    }

    public static double getBoneMass(double weight, Integer height, Integer age, Integer imp, Integer imp2, Integer sex,
                                     ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        if (!valid(weight, height, imp)) return 0;
        return round1(fatFreeMass(weight, height, imp, sex) * 0.068);
    }

    public static double getMoisturePercent(double weight, Integer height, Integer age, Integer imp, Integer imp2, Integer sex,
                                            ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        if (!valid(weight, height, imp)) return 0;
        return round1(Math.min(totalBodyWater(weight, height, imp, sex), weight) / weight * 100);
    }

    public static Integer getPhysicalAge(double weight, Integer height, Integer age, Integer imp, Integer imp2, Integer sex,
                                         ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        if (!valid(weight, height, imp) || age == null || age <= 0) return 0;
        double expected = sexIs(sex, MALE)
                ? 88.362 + 13.397 * weight + 4.799 * height - 5.677 * age
                : 447.593 + 9.247 * weight + 3.098 * height - 4.330 * age;
        // more metabolising lean mass than the age's norm makes the body younger, less makes it older
        return (int) Math.round(age * expected / bmr(weight, height, imp, sex));
    }

    public static double getProtein(double weight, Integer height, Integer age, Integer imp, Integer imp2, Integer sex,
                                    ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        if (!valid(weight, height, imp)) return 0;
        return round1(fatFreeMass(weight, height, imp, sex) * 0.1949 / weight * 100);
    }

    public static double getSkeletalMuscle(double weight, Integer height, Integer age, Integer imp, Integer imp2, Integer sex,
                                           ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        if (!valid(weight, height, imp)) return 0;
        double smm = 0.401 * height * height / imp + 3.825 * (sexIs(sex, MALE) ? 1 : 0) - 0.071 * (age == null ? 0 : age) + 5.102;
        return round1(Math.max(0, smm) / weight * 100);
    }

    private static boolean valid(double weight, Integer height, Integer imp) {
        return weight > 0 && height != null && height > 0 && imp != null && imp > 0;
    }

    private static boolean sexIs(Integer sex, int value) {
        return sex != null && sex == value;
    }

    private static double totalBodyWater(double weight, double height, int imp, Integer sex) {
        double index = height * height / imp;
        return sexIs(sex, MALE) ? 0.396 * index + 0.143 * weight + 8.399 : 0.382 * index + 0.105 * weight + 8.315;
    }

    private static double fatFreeMass(double weight, double height, int imp, Integer sex) {
        return Math.min(totalBodyWater(weight, height, imp, sex) / 0.732, weight);
    }

    private static double fatPercent(double weight, double height, int imp, Integer sex) {
        return (weight - fatFreeMass(weight, height, imp, sex)) / weight * 100;
    }

    private static double visceralShare(Integer sex) {
        return sexIs(sex, MALE) ? 0.2 : 0.1;
    }

    private static double bmr(double weight, double height, int imp, Integer sex) {
        return 370 + 21.6 * fatFreeMass(weight, height, imp, sex);
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
