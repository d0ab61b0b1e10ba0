/*
 * Stand-in for the Holtek eight-electrode body-fat library com.holtek.libHTBodyfat (a vendor jar with
 * a native part, not in the tree, not served by a registry). Whole-body values come from the
 * whole-body impedance by the same published formulas as the ICBodyFatAlgorithms stand-in. Segments:
 * the fat-free mass is shared out as lean mass lies in an adult body (arms 5.5 % each, legs 18 % each,
 * trunk 53 %), each pair of limbs split between left and right by conductance (1/Z), and set against
 * each segment's share of body mass (Dempster 1955: arm 5 %, leg 16.1 %, trunk 49.7 %).
 * getBodyfatWithBasicInfo answers 0 when it computed, else an error code (1 body data, 2 impedance).
 */
package com.holtek.libHTBodyfat;

import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithms;

public class HTBodyResultAllBody {
    public double htBMI;
    public double htBodyfatPercentage;
    public double htBodyfatSubcut;
    public int htVFAL;
    public double htMusclePercentage;
    public int htBMR;
    public double htBoneKg;
    public int htBodyAge;
    public double htProteinPercentage;
    public double htWaterPercentage;
    public double htBodyfatPercentageLeftArm;
    public double htBodyfatPercentageRightArm;
    public double htBodyfatPercentageLeftLeg;
    public double htBodyfatPercentageRightLeg;
    public double htBodyfatPercentageTrunk;
    public double htMuscleKgLeftArm;
    public double htMuscleKgRightArm;
    public double htMuscleKgLeftLeg;
    public double htMuscleKgRightLeg;
    public double htMuscleKgTrunk;

    private static final double[] LEAN = {0.055, 0.055, 0.18, 0.18, 0.53};
    private static final double[] MASS = {0.05, 0.05, 0.161, 0.161, 0.497};

    public int getBodyfatWithBasicInfo(HTBodyBasicInfo info) {
        if (info.htHeightCm <= 0 || info.htWeightKg <= 0 || info.htAge <= 0) {
            return 1;
        }
        int[] z = {info.htZLeftArmImpedance, info.htZRightArmImpedance, info.htZLeftLegImpedance,
                info.htZRightLegImpedance, info.htZAllBodyImpedance};
        for (int value : z) {
            if (value <= 0) {
                return 2;
            }
        }
        double w = info.htWeightKg;
        Integer h = info.htHeightCm;
        Integer age = info.htAge;
        Integer imp = info.htZAllBodyImpedance;
        // ICSexType ordinal as the ICBodyFatAlgorithms stand-in reads it: 1 male, 2 female
        Integer sex = info.htSex == 1 ? 1 : 2;
        ICBodyFatAlgorithms.ICBodyFatAlgorithmsType type = ICBodyFatAlgorithms.ICBodyFatAlgorithmsType.ICBodyFatAlgorithmsTypeContainWater;
        ICBodyFatAlgorithms.ICBodyFatAlgorithmsPeopleType people = ICBodyFatAlgorithms.ICBodyFatAlgorithmsPeopleType.ICBodyFatAlgorithmsPeopleTypeNormal;

        htBMI = ICBodyFatAlgorithms.getBMI(w, h, type, people);
        htBodyfatPercentage = ICBodyFatAlgorithms.getBodyFatPercent(w, h, age, imp, 0, sex, type, people);
        htBodyfatSubcut = ICBodyFatAlgorithms.getSubcutaneousFatPercent(w, h, age, imp, 0, sex, type, people);
        htVFAL = (int) ICBodyFatAlgorithms.getVisceralFat(w, h, age, imp, 0, sex, type, people);
        htMusclePercentage = ICBodyFatAlgorithms.getMusclePercent(w, h, age, imp, 0, sex, type, people);
        htBMR = ICBodyFatAlgorithms.getBMR(w, h, age, imp, 0, sex, type, people);
        htBoneKg = ICBodyFatAlgorithms.getBoneMass(w, h, age, imp, 0, sex, type, people);
        htBodyAge = ICBodyFatAlgorithms.getPhysicalAge(w, h, age, imp, 0, sex, type, people);
        htProteinPercentage = ICBodyFatAlgorithms.getProtein(w, h, age, imp, 0, sex, type, people);
        htWaterPercentage = ICBodyFatAlgorithms.getMoisturePercent(w, h, age, imp, 0, sex, type, people);

        double ffm = w * (100 - htBodyfatPercentage) / 100;
        double massSum = 0;
        for (double share : MASS) {
            massSum += share;
        }
        double[] fat = new double[5];
        double[] muscle = new double[5];
        for (int i = 0; i < 5; i++) {
            double segmentFfm = ffm * LEAN[i];
            if (i < 4) {
                // left and right of a pair of limbs share the pair's lean mass by conductance
                int other = i ^ 1;
                segmentFfm = ffm * (LEAN[i] + LEAN[other]) * z[other] / (z[i] + z[other]);
            }
            double segmentMass = w * MASS[i] / massSum;
            fat[i] = round1(Math.max(0, (segmentMass - segmentFfm) / segmentMass * 100));
            // the mineral share of fat-free mass (Brozek) is not muscle
            muscle[i] = round1(segmentFfm * (1 - 0.068));
        }
        htBodyfatPercentageLeftArm = fat[0];
        htBodyfatPercentageRightArm = fat[1];
        htBodyfatPercentageLeftLeg = fat[2];
        htBodyfatPercentageRightLeg = fat[3];
        htBodyfatPercentageTrunk = fat[4];
        htMuscleKgLeftArm = muscle[0];
        htMuscleKgRightArm = muscle[1];
        htMuscleKgLeftLeg = muscle[2];
        htMuscleKgRightLeg = muscle[3];
        htMuscleKgTrunk = muscle[4];
        return 0;
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
