/*
 * Static bridge between the device manager's integer codes and the ICBodyFatAlgorithms library.
 * Each public method turns the algorithm-family and people-type ints into library enums through
 * the two private converters. It then reorders its arguments into the library's order (weight,
 * height, accurate impedance, sex, age, impedance, family, people type) and returns the library's
 * result unchanged. The class keeps no state, so calls may come in any order and from any thread
 * that the library allows.
 */
package cn.galvilio.icdevicemanager.common;

import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithms;

public class ICAlgorithmManager {

    /**
     * Maps an int family code to the library enum with the library's own valueOf; what an unknown
     * code yields is decided by the library.
     */
    private static ICBodyFatAlgorithms.ICBodyFatAlgorithmsType toBodyFatAlgorithmsType(int bfaType) {
        return ICBodyFatAlgorithms.ICBodyFatAlgorithmsType.valueOf(bfaType);
    }

    /**
     * Same mapping for the people-type code, used by every public method alongside the family
     * converter.
     */
    private static ICBodyFatAlgorithms.ICBodyFatAlgorithmsPeopleType toBodyFatAlgorithmsPeopleType(int peopleType) {
        return ICBodyFatAlgorithms.ICBodyFatAlgorithmsPeopleType.valueOf(peopleType);
    }

    /**
     * BMI needs neither sex, age nor impedance, so only weight and height are passed with the two
     * converted enums.
     */
    public static double getBMI(double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.getBMI(
                weight, height, toBodyFatAlgorithmsType(bfaType), toBodyFatAlgorithmsPeopleType(peopleType)
        );
    }

    /*
     * 体脂率
     *
     */
    public static double getBodyFatPercent(Integer sex, Integer age, Integer resistance, Integer accurateResistance, double weight, Integer height, int bfaType, int peopleType) {
        // Callers pass sex, age, resistance, accurateResistance, weight, height, but the library
        // takes weight, height, accurateResistance, sex, age, resistance; the reorder here is the
        // only glue, so swapping two Integer parameters would compile yet feed wrong values.
        return ICBodyFatAlgorithms.getBodyFatPercent(weight, height, accurateResistance, sex, age, resistance, toBodyFatAlgorithmsType(bfaType), toBodyFatAlgorithmsPeopleType(peopleType));
    }

    /*
     * 皮下脂肪率
     *
     */
    public static double getSubcutaneousFatPercent(Integer sex, Integer age, Integer resistance, Integer accurateResistance, double weight, Integer height, int bfaType, int peopleType) {
        // Same reordering as the body-fat call; every metric below follows this exact pattern with
        // only the library method changing.
        return ICBodyFatAlgorithms.getSubcutaneousFatPercent(weight, height, accurateResistance, sex, age, resistance, toBodyFatAlgorithmsType(bfaType), toBodyFatAlgorithmsPeopleType(peopleType));
    }

    /*
     * 肌肉率
     *
     */
    public static double getMusclePercent(Integer sex, Integer age, Integer resistance, Integer accurateResistance, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.getMusclePercent(weight, height, accurateResistance, sex, age, resistance, toBodyFatAlgorithmsType(bfaType), toBodyFatAlgorithmsPeopleType(peopleType));
    }

    /*
     * 内脏脂肪等级
     *
     */
    public static double getVisceralFat(Integer sex, Integer age, Integer resistance, Integer accurateResistance, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.getVisceralFat(weight, height, accurateResistance, sex, age, resistance, toBodyFatAlgorithmsType(bfaType), toBodyFatAlgorithmsPeopleType(peopleType));
    }

    /*
     * BMR
     *
     */
    public static Integer getBMR(Integer sex, Integer age, Integer resistance, Integer accurateResistance, double weight, Integer height, int bfaType, int peopleType) {
        // Returns Integer because the library's BMR result is Integer; no rounding happens here.
        return ICBodyFatAlgorithms.getBMR(weight, height, accurateResistance, sex, age, resistance, toBodyFatAlgorithmsType(bfaType), toBodyFatAlgorithmsPeopleType(peopleType));
    }

    /*
     * 骨量
     *
     */
    public static double getBoneMass(Integer sex, Integer age, Integer resistance, Integer accurateResistance, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.getBoneMass(weight, height, accurateResistance, sex, age, resistance, toBodyFatAlgorithmsType(bfaType), toBodyFatAlgorithmsPeopleType(peopleType));
    }

    /*
     * 水分率
     *
     */
    public static double getMoisturePercent(Integer sex, Integer age, Integer resistance, Integer accurateResistance, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.getMoisturePercent(weight, height, accurateResistance, sex, age, resistance, toBodyFatAlgorithmsType(bfaType), toBodyFatAlgorithmsPeopleType(peopleType));
    }

    /*
     * 生理年龄
     *
     */
    public static Integer getPhysicalAge(Integer sex, Integer age, Integer resistance, Integer accurateResistance, double weight, Integer height, int bfaType, int peopleType) {
        // Physical age is also Integer straight from the library, like BMR.
        return ICBodyFatAlgorithms.getPhysicalAge(weight, height, accurateResistance, sex, age, resistance, toBodyFatAlgorithmsType(bfaType), toBodyFatAlgorithmsPeopleType(peopleType));
    }

    /*
     * 蛋白率
     *
     */
    public static double getProtein(Integer sex, Integer age, Integer resistance, Integer accurateResistance, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.getProtein(weight, height, accurateResistance, sex, age, resistance, toBodyFatAlgorithmsType(bfaType), toBodyFatAlgorithmsPeopleType(peopleType));
    }

    /*
     * 骨骼肌率
     *
     */
    public static double getSkeletalMuscle(Integer sex, Integer age, Integer resistance, Integer accurateResistance, double weight, Integer height, int bfaType, int peopleType) {
        // Last wrapper; adding a metric means copying this shape and keeping the argument reorder
        // identical.
        return ICBodyFatAlgorithms.getSkeletalMuscle(weight, height, accurateResistance, sex, age, resistance, toBodyFatAlgorithmsType(bfaType), toBodyFatAlgorithmsPeopleType(peopleType));
    }


}
