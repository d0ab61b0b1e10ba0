/*
 * Declares body composition figures. Fat, bone, metabolic rate, standard weight, lean mass and
 * control targets come in male and female variants, while water, muscle, protein and BMI have one
 * form. Range bounds, int-coded judgements, grades and body age complete the set.
 */
package com.landatia.sdk.ble;

/**
 * 人体成分计算（按性别区分的公式与标准范围），实现见 OperationImp
 */
public interface Operation {

    /**
     * The getters take no arguments, so each value must come from state held by the
     * implementation.
     */
    double getMalePbf();

    double getFemalePbf();

    double getMaleFatWeight();

    double getFemaleFatWeight();

    double getWaterWeight();

    double getMuscleWeight();

    double getProteinWeight();

    double getMaleBoneWeight();

    double getFemaleBoneWeight();

    double getSkeletalMuscleWeight();

    double getMaleBMR();

    double getFemaleBMR();

    double getBMI();

    double getWeightControl();

    double getMaleStandardWeight();

    double getFemaleStandardWeight();

    double getMaleLBM();

    double getFemaleLBM();

    double getMaleFatControl();

    double getFemaleFatControl();

    double getMaleStandardMuscle();

    double getFemaleStandardMuscle();

    double getMaleMuscleControl();

    double getFemaleMuscleControl();

    /**
     * Range bounds come as min/max pairs, some split by sex.
     */
    double minWater();

    double maxWater();

    double minProtein();

    double maxProtein();

    double minBone();

    double maxBone();

    double minMaleWeight();

    double maxMaleWeight();

    double minFemaleWeight();

    double maxFemaleWeight();

    double minMaleFat();

    double maxMaleFat();

    double minFemaleFat();

    double maxFemaleFat();

    double minMaleMuscle();

    double maxMaleMuscle();

    double minFemaleMuscle();

    double maxemaleMuscle();

    double minMaleSkeletalMuscle();

    double maxMaleSkeletalMuscle();

    double minFemaleSkeletalMuscle();

    double maxFemaleSkeletalMuscle();

    int judgeMaleBodyFat();

    int judgeFemaleBodyFat();

    double calcMaleGrades();

    double calcFemaleGrades();

    int calcBodyAge();

    /**
     * From here on the methods take the figures to classify as parameters, so one implementation
     * can grade values computed elsewhere.
     */
    int maleHepaticAdiposeInfiltration(double protein);

    int femaleHepaticAdiposeInfiltration(double protein);

    int judgeFemaleBody(double pbf, double bmi, double min, double max);

    int judgeFemaleWeight(double bmi);

    int judgeMaleBody(double pbf, double bmi, double min, double max);

    int judgeMaleWeight(double bmi);

    int judgeVisceralFat(double visceralFat);
}
