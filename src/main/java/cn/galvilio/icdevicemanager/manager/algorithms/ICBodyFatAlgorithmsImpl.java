/*
 * Computes body-composition values from weight, height, age, sex and impedance. Most values come
 * from ICAlgorithmManager; eight-electrode readings go to the Holtek HTBodyResultAllBody library
 * instead. The short overloads supply a default analysis type and people type, then call the long
 * overloads. Those convert the enums to ordinals and pass one impedance with 0 as the second.
 * reCalcBodyFatWithWeightData picks a path by electrode count and writes results back into the
 * ICWeightData it was given; callers reach all of this through the single instance from shared().
 */
package cn.galvilio.icdevicemanager.manager.algorithms;

import cn.galvilio.icdevicemanager.ICBodyFatAlgorithmsManager;
import cn.galvilio.icdevicemanager.common.ICAlgorithmManager;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import com.holtek.libHTBodyfat.HTBodyBasicInfo;
import com.holtek.libHTBodyfat.HTBodyResultAllBody;

public class ICBodyFatAlgorithmsImpl implements ICBodyFatAlgorithmsManager {

    /**
     * Lazily created by the first shared() call and never cleared, so every later call returns
     * this same object.
     */
    private static ICBodyFatAlgorithmsImpl sharedInstance = null;
    /**
     * Monitor for shared(); the null check and the assignment both run inside it, so concurrent
     * first calls create only one instance.
     */
    private static final Integer lock = 1;

    /**
     * Returns the process-wide instance, creating it on first use.
     */
    public static ICBodyFatAlgorithmsImpl shared() {
        synchronized (lock) {
            if (sharedInstance == null) {
                sharedInstance = new ICBodyFatAlgorithmsImpl();
            }
        }
        return sharedInstance;
    }

    @Override
    public double getBMI(double weight, Integer height, ICConstant.ICBFAType type, ICConstant.ICPeopleType people) {
        // Enums cross into ICAlgorithmManager as ordinals, so reordering the constants of
        // ICBFAType or ICPeopleType would change the numbers passed here and in every method
        // below.
        return ICAlgorithmManager.getBMI(weight, height, type.ordinal(), people.ordinal());
    }

    @Override
    public double getBodyFatPercent(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex, ICConstant.ICBFAType type, ICConstant.ICPeopleType people) {
        // The argument order differs from this method's own: ohm comes first, then a fixed 0 for
        // the second impedance, then sex, age, weight and height. The same pattern repeats in each
        // seven-argument method below.
        return ICAlgorithmManager.getBodyFatPercent(ohm, 0, sex.ordinal(), age, weight, height, type.ordinal(), people.ordinal());
    }

    @Override
    public double getSubcutaneousFatPercent(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex, ICConstant.ICBFAType type, ICConstant.ICPeopleType people) {
        return ICAlgorithmManager.getSubcutaneousFatPercent(ohm, 0, sex.ordinal(), age, weight, height, type.ordinal(), people.ordinal());
    }

    @Override
    public double getVisceralFat(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex, ICConstant.ICBFAType type, ICConstant.ICPeopleType people) {
        return ICAlgorithmManager.getVisceralFat(ohm, 0, sex.ordinal(), age, weight, height, type.ordinal(), people.ordinal());
    }

    @Override
    public double getMusclePercent(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex, ICConstant.ICBFAType type, ICConstant.ICPeopleType people) {
        return ICAlgorithmManager.getMusclePercent(ohm, 0, sex.ordinal(), age, weight, height, type.ordinal(), people.ordinal());
    }

    @Override
    public Integer getBMR(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex, ICConstant.ICBFAType type, ICConstant.ICPeopleType people) {
        // BMR and physical age come back as Integer rather than double, matching the
        // ICAlgorithmManager return types used here.
        return ICAlgorithmManager.getBMR(ohm, 0, sex.ordinal(), age, weight, height, type.ordinal(), people.ordinal());    }

    @Override
    public double getBoneMass(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex, ICConstant.ICBFAType type, ICConstant.ICPeopleType people) {
        return ICAlgorithmManager.getBoneMass(ohm, 0, sex.ordinal(), age, weight, height, type.ordinal(), people.ordinal());
    }

    @Override
    public double getMoisturePercent(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex, ICConstant.ICBFAType type, ICConstant.ICPeopleType people) {
        return ICAlgorithmManager.getMoisturePercent(ohm, 0, sex.ordinal(), age, weight, height, type.ordinal(), people.ordinal());
    }

    @Override
    public Integer getPhysicalAge(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex, ICConstant.ICBFAType type, ICConstant.ICPeopleType people) {
        return ICAlgorithmManager.getPhysicalAge(ohm, 0, sex.ordinal(), age, weight, height, type.ordinal(), people.ordinal());
    }

    @Override
    public double getProtein(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex, ICConstant.ICBFAType type, ICConstant.ICPeopleType people) {
        return ICAlgorithmManager.getProtein(ohm, 0, sex.ordinal(), age, weight, height, type.ordinal(), people.ordinal());
    }

    @Override
    public double getSkeletalMuscle(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex, ICConstant.ICBFAType type, ICConstant.ICPeopleType people) {
        return ICAlgorithmManager.getSkeletalMuscle(ohm, 0, sex.ordinal(), age, weight, height, type.ordinal(), people.ordinal());
    }

    @Override
    public double getBMI(double weight, Integer height) {
        // Each five-argument overload from here down fixes the analysis type to
        // ICBFATypeContainWater and the people type to ICPeopleTypeNormal. None of them reads the
        // user's own settings.
        return getBMI(weight, height, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getBodyFatPercent(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex) {
        return getBodyFatPercent(weight, height, age, ohm, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getSubcutaneousFatPercent(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex) {
        return getSubcutaneousFatPercent(weight, height, age, ohm, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getVisceralFat(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex) {
        return getVisceralFat(weight, height, age, ohm, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public double getMusclePercent(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex) {
        return getMusclePercent(weight, height, age, ohm, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);
    }

    @Override
    public Integer getBMR(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex) {
        return getBMR(weight, height, age, ohm, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);

    }

    @Override
    public double getBoneMass(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex) {
        return getBoneMass(weight, height, age, ohm, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);

    }

    @Override
    public double getMoisturePercent(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex) {
        return getMoisturePercent(weight, height, age, ohm, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);

    }

    @Override
    public Integer getPhysicalAge(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex) {
        return getPhysicalAge(weight, height, age, ohm, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);

    }

    @Override
    public double getProtein(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex) {
        return getProtein(weight, height, age, ohm, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);

    }

    @Override
    public double getSkeletalMuscle(double weight, Integer height, Integer age, Integer ohm, ICConstant.ICSexType sex) {
        return getSkeletalMuscle(weight, height, age, ohm, sex, ICConstant.ICBFAType.ICBFATypeContainWater, ICConstant.ICPeopleType.ICPeopleTypeNormal);

    }

    @Override
    public ICWeightData reCalcBodyFatWithWeightData(ICWeightData data, ICUserInfo info) {
        if (data == null || info == null) {
            return null;
        }
        double weight = data.weight_kg;
        // Height and age come from the user profile, while weight always comes from the
        // measurement.
        int height = info.height;
        int age = info.age;
        // A reading with no usable impedance or with weight outside 10 to 160 kg only gets its BMI
        // refreshed. For example, weight 9.5 or imp 0.005 stops here, while exactly 10 or 160
        // passes on. This BMI uses the default type and people settings, not info.bfaType or
        // info.peopleType.
        if (data.imp < 0.01 || data.weight_kg < 10 || data.weight_kg > 160) {
            data.bmi = getBMI(weight, height);
            return data;
        }
        // Any electrode count other than 4 or 8 returns data untouched, without even refreshing
        // BMI.
        if (data.electrode != 4 && data.electrode != 8) {
            return data;
        }

        // All five impedances are read up front, but imp3 to imp5 are only used by the
        // eight-electrode branch.
        double imp = data.imp;
        double imp2 = data.imp2;
        double imp3 = data.imp3;
        double imp4 = data.imp4;
        double imp5 = data.imp5;

        // Unlike the public overloads, the recalculation uses the analysis mode and people type
        // stored on the user profile.
        ICConstant.ICSexType sex = info.sex;
        ICConstant.ICBFAType mode = info.bfaType;
        ICConstant.ICPeopleType peopleType = info.peopleType;

        // BMI is computed before the branch, so it is updated for both 4 and 8 electrodes whatever
        // the algorithms below return.
        data.bmi = getBMI(weight, height);

        if (data.electrode == 4) {
            // The four-electrode path passes the first two impedances, truncated toward zero by
            // the int cast (for example 512.9 becomes 512). Every result field, including
            // moisturePercent, is overwritten by one ICAlgorithmManager call each, all with
            // identical arguments.
            data.bodyFatPercent = ICAlgorithmManager.getBodyFatPercent((int) imp, (int) imp2, sex.ordinal(), age, weight, height, mode.ordinal(), peopleType.ordinal());
            data.subcutaneousFatPercent = ICAlgorithmManager.getSubcutaneousFatPercent((int) imp, (int) imp2, sex.ordinal(), age, weight, height, mode.ordinal(), peopleType.ordinal());
            data.visceralFat = ICAlgorithmManager.getVisceralFat((int) imp, (int) imp2, sex.ordinal(), age, weight, height, mode.ordinal(), peopleType.ordinal());
            data.musclePercent = ICAlgorithmManager.getMusclePercent((int) imp, (int) imp2, sex.ordinal(), age, weight, height, mode.ordinal(), peopleType.ordinal());
            data.bmr = ICAlgorithmManager.getBMR((int) imp, (int) imp2, sex.ordinal(), age, weight, height, mode.ordinal(), peopleType.ordinal());
            data.boneMass = ICAlgorithmManager.getBoneMass((int) imp, (int) imp2, sex.ordinal(), age, weight, height, mode.ordinal(), peopleType.ordinal());
            data.moisturePercent = ICAlgorithmManager.getMoisturePercent((int) imp, (int) imp2, sex.ordinal(), age, weight, height, mode.ordinal(), peopleType.ordinal());
            data.physicalAge = ICAlgorithmManager.getPhysicalAge((int) imp, (int) imp2, sex.ordinal(), age, weight, height, mode.ordinal(), peopleType.ordinal());
            data.proteinPercent = ICAlgorithmManager.getProtein((int) imp, (int) imp2, sex.ordinal(), age, weight, height, mode.ordinal(), peopleType.ordinal());
            data.smPercent = ICAlgorithmManager.getSkeletalMuscle((int) imp, (int) imp2, sex.ordinal(), age, weight, height, mode.ordinal(), peopleType.ordinal());
        } else if (data.electrode == 8) {
            // The Holtek library takes sex as an int. Male maps to 1 and every other ICSexType
            // value maps to 0.
            int sexInt = info.sex == ICConstant.ICSexType.ICSexTypeMale ? 1 : 0;
            // Height, weight and age go in through the constructor. The five segment impedances
            // are set as fields afterwards, each truncated to int.
            HTBodyBasicInfo basicInfo = new HTBodyBasicInfo(sexInt, height, weight, age);
            basicInfo.htZAllBodyImpedance = (int) imp;
            basicInfo.htZLeftArmImpedance = (int) imp2;
            basicInfo.htZRightArmImpedance = (int) imp3;
            basicInfo.htZLeftLegImpedance = (int) imp4;
            basicInfo.htZRightLegImpedance = (int) imp5;
            // Receives the library's outputs; its fields are only read when the call below reports
            // success.
            HTBodyResultAllBody result = new HTBodyResultAllBody();
            // Fields are written only when the library returns 0. On any other return value every
            // fat field, including extData, keeps its incoming value while bmi is already
            // refreshed. This branch never writes moisturePercent. smPercent is derived from
            // bodyFatPercent, for example a fat of 20 % gives (1000 - 200) * 0.6875 / 10 = 55.
            if (result.getBodyfatWithBasicInfo(basicInfo) == 0) {
                // Library outputs are copied field by field into the weight data, so the units are
                // whatever the library reports, such as kilograms for bone mass.
                data.bodyFatPercent = result.htBodyfatPercentage;
                data.subcutaneousFatPercent = result.htBodyfatSubcut;
                data.visceralFat = result.htVFAL;
                data.musclePercent = result.htMusclePercentage;
                data.bmr = result.htBMR;
                data.boneMass = result.htBoneKg;
                data.physicalAge = result.htBodyAge;
                data.proteinPercent = result.htProteinPercentage;

                // skeletal muscle derived from the body fat percentage
                data.smPercent = ((1000 - data.bodyFatPercent * 10) * 0.6875) / 10;

                // The per-segment fat values land in extData. The trunk figure is stored as
                // all_body, so all_body holds trunk fat, not whole-body fat.
                data.extData.left_arm = result.htBodyfatPercentageLeftArm;
                data.extData.right_arm = result.htBodyfatPercentageRightArm;
                data.extData.left_leg = result.htBodyfatPercentageLeftLeg;
                data.extData.right_leg = result.htBodyfatPercentageRightLeg;
                data.extData.all_body = result.htBodyfatPercentageTrunk;

                // Segment muscle values are masses in kilograms from the library, mapped the same
                // way, with the trunk again stored as all_body_muscle.
                data.extData.left_arm_muscle = result.htMuscleKgLeftArm;
                data.extData.right_arm_muscle = result.htMuscleKgRightArm;
                data.extData.left_leg_muscle = result.htMuscleKgLeftLeg;
                data.extData.right_leg_muscle = result.htMuscleKgRightLeg;
                data.extData.all_body_muscle = result.htMuscleKgTrunk;

            }
        }

        // The returned object is the caller's own data instance, so callers that ignore the return
        // value still see the updated fields.
        return data;

    }
}
