/*
 * Declares the body-composition calculations the device manager offers to apps: BMI, body fat,
 * subcutaneous fat, muscle, visceral fat, BMR, bone mass, moisture, physical age, protein and
 * skeletal muscle. Most metrics come in two overloads. The short one takes weight, height, age,
 * impedance and sex. The long one also names the algorithm family and people type that the formula
 * should use. A separate method works from a whole weight record and a user profile instead of
 * loose numbers.
 */
package cn.galvilio.icdevicemanager;

import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

public interface ICBodyFatAlgorithmsManager {

    /**
     * The short BMI overload needs only weight and height, because BMI does not depend on
     * impedance, age or sex.
     */
    double getBMI(double weight, Integer height);

    /**
     * Picks the BMI formula by algorithm family and people type, so the same weight and height can
     * give different values across families.
     */
    double getBMI(double weight, Integer height, ICConstant.ICBFAType bfaType, ICConstant.ICPeopleType peopleType);

    /**
     * Body fat from weight, height, age, impedance and sex; the family and population are left to
     * the implementation.
     */
    double getBodyFatPercent(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex);

    double getBodyFatPercent(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex, ICConstant.ICBFAType bfaType, ICConstant.ICPeopleType peopleType);

    double getSubcutaneousFatPercent(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex);

    double getSubcutaneousFatPercent(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex, ICConstant.ICBFAType bfaType, ICConstant.ICPeopleType peopleType);

    double getMusclePercent(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex);

    double getMusclePercent(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex, ICConstant.ICBFAType bfaType, ICConstant.ICPeopleType peopleType);

    double getVisceralFat(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex);

    double getVisceralFat(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex, ICConstant.ICBFAType bfaType, ICConstant.ICPeopleType peopleType);

    /**
     * BMR and physical age return Integer, not double, so callers get whole numbers for these two
     * metrics only.
     */
    Integer getBMR(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex);

    Integer getBMR(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex, ICConstant.ICBFAType bfaType, ICConstant.ICPeopleType peopleType);

    double getBoneMass(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex);

    double getBoneMass(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex, ICConstant.ICBFAType bfaType, ICConstant.ICPeopleType peopleType);

    double getMoisturePercent(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex);

    double getMoisturePercent(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex, ICConstant.ICBFAType bfaType, ICConstant.ICPeopleType peopleType);

    Integer getPhysicalAge(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex);

    Integer getPhysicalAge(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex, ICConstant.ICBFAType bfaType, ICConstant.ICPeopleType peopleType);

    double getProtein(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex);

    double getProtein(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex, ICConstant.ICBFAType bfaType, ICConstant.ICPeopleType peopleType);

    double getSkeletalMuscle(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex);

    double getSkeletalMuscle(double weight, Integer height, Integer age, Integer resistance, ICConstant.ICSexType sex, ICConstant.ICBFAType bfaType, ICConstant.ICPeopleType peopleType);

    /**
     * Returns an ICWeightData for the given record and user profile, so stored measurements can be
     * recomputed after the user's height, age or sex changes.
     */
    ICWeightData reCalcBodyFatWithWeightData(ICWeightData weightData, ICUserInfo userInfo);
}
