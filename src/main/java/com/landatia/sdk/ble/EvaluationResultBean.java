/*
 * Stores one set of body-composition values as a serializable bean: a weight reading, measures
 * such as BMI, fat, muscle, water, bone and protein weights, and for many of them a Min and Max
 * bound held in separate fields. Each value goes in through its own setter and comes out through
 * its getter. No setter validates, derives or cross-checks anything, so whoever fills the bean is
 * responsible for keeping values and bounds consistent. toString renders most fields into a
 * labelled multi-line report and also stores that text in txtInfo. That stored text reflects the
 * field values only as of the most recent toString call.
 */
package com.landatia.sdk.ble;

import java.io.Serializable;

public class EvaluationResultBean implements Serializable {
    /**
     * Fixing serialVersionUID keeps earlier serialized copies readable after compatible edits such
     * as adding a field. Changing this number, or renaming or retyping an existing field, makes
     * those copies fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -2048992680944109412L;
    /**
     * judgeBody is held exactly as given. toString leaves it out, so getJudgeBody is the only way
     * to read it.
     */
    private int judgeBody;
    private float bmi;
    /**
     * Each Max and Min pair, such as bmiMax and bmiMin here, is stored independently of its value.
     * No setter checks that min <= value <= max, or even that min <= max, so a caller can store an
     * inverted range and readers must not assume any ordering.
     */
    private float bmiMax;
    private float bmiMin;
    private float bmr;
    private float bodyAge;
    private float boneMuscleWeight;
    private float boneMuscleWeightMax;
    private float boneMuscleWeightMin;
    private float boneWeight;
    private float boneWeightMax;
    private float boneWeightMin;
    private float fatControl;
    /**
     * fatFreeBodyWeight and its two bounds are kept and serialized, but toString never prints
     * them.
     */
    private float fatFreeBodyWeight;
    private float fatFreeBodyWeightMax;
    private float fatFreeBodyWeightMin;
    private float fatPercentage;
    private float fatPercentageMax;
    private float fatPercentageMin;
    private float fatWeight;
    private float fatWeightMax;
    private float fatWeightMin;
    /**
     * goalWeight is not part of the toString report.
     */
    private float goalWeight;
    /**
     * This is the only measurement held as an object. It is null until set, and toString then
     * prints the text null for it, as Java string concatenation does for a null reference.
     */
    private String hepaticAdiposeInfiltration;
    /**
     * The accessors getM_smm and setM_smm mirror this name. Renaming the field changes the
     * serialized form as well as the accessor names. It is not printed by toString.
     */
    private float m_smm;
    private float muscleControl;
    private float muscleWeight;
    private float muscleWeightMax;
    private float muscleWeightMin;
    private float proteinWeight;
    private float proteinWeightMax;
    private float proteinWeightMin;
    private float score;
    private float sw;
    private float swMax;
    private float swMin;
    private float visceralFatPercentage;
    private float waterWeight;
    private float waterWeightMax;
    private float waterWeightMin;
    private float weight;
    private float waterPercentage;
    private float weightControl;
    /**
     * obesity is not part of the toString report.
     */
    private float obesity;
    /**
     * Stored as float, but getLbm hands it out as double.
     */
    private float lbm;
    private int fatLevel;
    /**
     * txtInfo is package-private, not transient, and serialized with the bean, so the report built
     * by the last toString call travels with a serialized copy. It starts as an empty string.
     */
    String txtInfo = "";

    public int getJudgeBody() {
        return judgeBody;
    }

    public void setJudgeBody(int judgeBody) {
        this.judgeBody = judgeBody;
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public float getBmiMax() {
        return bmiMax;
    }

    public void setBmiMax(float bmiMax) {
        this.bmiMax = bmiMax;
    }

    public float getBmiMin() {
        return bmiMin;
    }

    public void setBmiMin(float bmiMin) {
        this.bmiMin = bmiMin;
    }

    public float getBmr() {
        return bmr;
    }

    public void setBmr(float bmr) {
        this.bmr = bmr;
    }

    public float getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(float bodyAge) {
        this.bodyAge = bodyAge;
    }

    public float getBoneMuscleWeight() {
        return boneMuscleWeight;
    }

    public void setBoneMuscleWeight(float boneMuscleWeight) {
        this.boneMuscleWeight = boneMuscleWeight;
    }

    public float getBoneMuscleWeightMax() {
        return boneMuscleWeightMax;
    }

    public void setBoneMuscleWeightMax(float boneMuscleWeightMax) {
        this.boneMuscleWeightMax = boneMuscleWeightMax;
    }

    public float getBoneMuscleWeightMin() {
        return boneMuscleWeightMin;
    }

    public void setBoneMuscleWeightMin(float boneMuscleWeightMin) {
        this.boneMuscleWeightMin = boneMuscleWeightMin;
    }

    public float getBoneWeight() {
        return boneWeight;
    }

    public void setBoneWeight(float boneWeight) {
        this.boneWeight = boneWeight;
    }

    public float getBoneWeightMax() {
        return boneWeightMax;
    }

    public void setBoneWeightMax(float boneWeightMax) {
        this.boneWeightMax = boneWeightMax;
    }

    public float getBoneWeightMin() {
        return boneWeightMin;
    }

    public void setBoneWeightMin(float boneWeightMin) {
        this.boneWeightMin = boneWeightMin;
    }

    public float getFatControl() {
        return fatControl;
    }

    public void setFatControl(float fatControl) {
        this.fatControl = fatControl;
    }

    public float getFatFreeBodyWeight() {
        return fatFreeBodyWeight;
    }

    public void setFatFreeBodyWeight(float fatFreeBodyWeight) {
        this.fatFreeBodyWeight = fatFreeBodyWeight;
    }

    public float getFatFreeBodyWeightMax() {
        return fatFreeBodyWeightMax;
    }

    public void setFatFreeBodyWeightMax(float fatFreeBodyWeightMax) {
        this.fatFreeBodyWeightMax = fatFreeBodyWeightMax;
    }

    public float getFatFreeBodyWeightMin() {
        return fatFreeBodyWeightMin;
    }

    public void setFatFreeBodyWeightMin(float fatFreeBodyWeightMin) {
        this.fatFreeBodyWeightMin = fatFreeBodyWeightMin;
    }

    public float getFatPercentage() {
        return fatPercentage;
    }

    public void setFatPercentage(float fatPercentage) {
        this.fatPercentage = fatPercentage;
    }

    public float getFatPercentageMax() {
        return fatPercentageMax;
    }

    public void setFatPercentageMax(float fatPercentageMax) {
        this.fatPercentageMax = fatPercentageMax;
    }

    public float getFatPercentageMin() {
        return fatPercentageMin;
    }

    public void setFatPercentageMin(float fatPercentageMin) {
        this.fatPercentageMin = fatPercentageMin;
    }

    public float getFatWeight() {
        return fatWeight;
    }

    public void setFatWeight(float fatWeight) {
        this.fatWeight = fatWeight;
    }

    public float getFatWeightMax() {
        return fatWeightMax;
    }

    public void setFatWeightMax(float fatWeightMax) {
        this.fatWeightMax = fatWeightMax;
    }

    public float getFatWeightMin() {
        return fatWeightMin;
    }

    public void setFatWeightMin(float fatWeightMin) {
        this.fatWeightMin = fatWeightMin;
    }

    public float getGoalWeight() {
        return goalWeight;
    }

    public void setGoalWeight(float goalWeight) {
        this.goalWeight = goalWeight;
    }

    public String getHepaticAdiposeInfiltration() {
        return hepaticAdiposeInfiltration;
    }

    public void setHepaticAdiposeInfiltration(String hepaticAdiposeInfiltration) {
        this.hepaticAdiposeInfiltration = hepaticAdiposeInfiltration;
    }

    public float getM_smm() {
        return m_smm;
    }

    public void setM_smm(float m_smm) {
        this.m_smm = m_smm;
    }

    public float getMuscleControl() {
        return muscleControl;
    }

    public void setMuscleControl(float muscleControl) {
        this.muscleControl = muscleControl;
    }

    public float getMuscleWeight() {
        return muscleWeight;
    }

    public void setMuscleWeight(float muscleWeight) {
        this.muscleWeight = muscleWeight;
    }

    public float getMuscleWeightMax() {
        return muscleWeightMax;
    }

    public void setMuscleWeightMax(float muscleWeightMax) {
        this.muscleWeightMax = muscleWeightMax;
    }

    public float getMuscleWeightMin() {
        return muscleWeightMin;
    }

    public void setMuscleWeightMin(float muscleWeightMin) {
        this.muscleWeightMin = muscleWeightMin;
    }

    public float getProteinWeight() {
        return proteinWeight;
    }

    public void setProteinWeight(float proteinWeight) {
        this.proteinWeight = proteinWeight;
    }

    public float getProteinWeightMax() {
        return proteinWeightMax;
    }

    public void setProteinWeightMax(float proteinWeightMax) {
        this.proteinWeightMax = proteinWeightMax;
    }

    public float getProteinWeightMin() {
        return proteinWeightMin;
    }

    public void setProteinWeightMin(float proteinWeightMin) {
        this.proteinWeightMin = proteinWeightMin;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getSw() {
        return sw;
    }

    public void setSw(float sw) {
        this.sw = sw;
    }

    public float getSwMax() {
        return swMax;
    }

    public void setSwMax(float swMax) {
        this.swMax = swMax;
    }

    public float getSwMin() {
        return swMin;
    }

    public void setSwMin(float swMin) {
        this.swMin = swMin;
    }

    public float getVisceralFatPercentage() {
        return visceralFatPercentage;
    }

    public void setVisceralFatPercentage(float visceralFatPercentage) {
        this.visceralFatPercentage = visceralFatPercentage;
    }

    public float getWaterPercentage() {
        return waterPercentage;
    }

    public void setWaterPercentage(float waterPercentage) {
        this.waterPercentage = waterPercentage;
    }

    public float getWaterWeight() {
        return waterWeight;
    }

    public void setWaterWeight(float waterWeight) {
        this.waterWeight = waterWeight;
    }

    public float getWaterWeightMax() {
        return waterWeightMax;
    }

    public void setWaterWeightMax(float waterWeightMax) {
        this.waterWeightMax = waterWeightMax;
    }

    public float getWaterWeightMin() {
        return waterWeightMin;
    }

    public void setWaterWeightMin(float waterWeightMin) {
        this.waterWeightMin = waterWeightMin;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeightControl() {
        return weightControl;
    }

    public void setWeightControl(float weightControl) {
        this.weightControl = weightControl;
    }

    public float getObesity() {
        return obesity;
    }

    public void setObesity(float obesity) {
        this.obesity = obesity;
    }

    /**
     * Returns the float widened to double, so the exact binary value of the float shows through.
     * For example, setLbm(0.1f) followed by getLbm() yields 0.10000000149011612, not 0.1.
     */
    public double getLbm() {
        return lbm;
    }

    /**
     * Takes a float, unlike getLbm, so a double read back from getLbm must be cast down before it
     * can be passed in again.
     */
    public void setLbm(float lbm) {
        this.lbm = lbm;
    }

    public int getFatLevel() {
        return fatLevel;
    }

    public void setFatLevel(int fatLevel) {
        this.fatLevel = fatLevel;
    }


    @Override
    public String toString() {
        // toString builds the report in the field txtInfo rather than in a local, starting again
        // from an empty string on each call, so repeated calls, including calls made implicitly by
        // logging or string concatenation, return the same report for the same values.
        txtInfo = "";
        // Floats are appended via Float.toString, so an unset field prints 0.0 and NaN prints NaN.
        // For bmi = 22.5f, the first line is BMI, the two-character separator, 22.5 and a newline.
        txtInfo = txtInfo + "BMI\u2014\u2014" + bmi + "\n";
        txtInfo = txtInfo + "bmiMax\u2014\u2014" + bmiMax + "\n";
        txtInfo = txtInfo + "bmiMin\u2014\u2014" + bmiMin + "\n";

        // From here on, value labels are a run of escaped characters followed by the field's Java
        // name, so the report can still be searched by field name. The Max and Min lines that
        // follow carry only the name.
        txtInfo = txtInfo + "\u9aa8\u9abc\u808cboneMuscleWeight\u2014\u2014" + boneMuscleWeight + "\n";
        txtInfo = txtInfo + "boneMuscleWeightMax\u2014\u2014" + boneMuscleWeightMax + "\n";
        txtInfo = txtInfo + "boneMuscleWeightMin\u2014\u2014" + boneMuscleWeightMin + "\n";

        txtInfo = txtInfo + "\u9aa8\u8d28boneWeight\u2014\u2014" + boneWeight + "\n";
        txtInfo = txtInfo + "boneWeightMax\u2014\u2014" + boneWeightMax + "\n";
        txtInfo = txtInfo + "boneWeightMin\u2014\u2014" + boneWeightMin + "\n";

        txtInfo = txtInfo + "\u4f53\u8102\u7387fatPercentage\u2014\u2014" + fatPercentage + "\n";
        txtInfo = txtInfo + "fatPercentageMax\u2014\u2014" + fatPercentageMax + "\n";
        txtInfo = txtInfo + "fatPercentageMin\u2014\u2014" + fatPercentageMin + "\n";

        txtInfo = txtInfo + "\u8102\u80aa\u91cdfatWeight\u2014\u2014" + fatWeight + "\n";
        txtInfo = txtInfo + "fatWeightMax\u2014\u2014" + fatWeightMax + "\n";
        txtInfo = txtInfo + "fatWeightMin\u2014\u2014" + fatWeightMin + "\n";

        // There are no bounds for this entry. A null value shows up as null rather than causing an
        // exception.
        txtInfo = txtInfo + "\u8102\u80aa\u809dhepaticAdiposeInfiltration\u2014\u2014" + hepaticAdiposeInfiltration + "\n";


        // muscleControl gets a single line with no Max or Min, unlike the muscleWeight block after
        // it.
        txtInfo = txtInfo + "\u808c\u8089\u63a7\u5236\u91cfmuscleControl\u2014\u2014" + muscleControl + "\n";


        txtInfo = txtInfo + "\u808c\u8089\u91cdmuscleWeight\u2014\u2014" + muscleWeight + "\n";
        txtInfo = txtInfo + "muscleWeightMax\u2014\u2014" + muscleWeightMax + "\n";
        txtInfo = txtInfo + "muscleWeightMin\u2014\u2014" + muscleWeightMin + "\n";

        txtInfo = txtInfo + "\u86cb\u767d\u8d28proteinWeight\u2014\u2014" + proteinWeight + "\n";
        txtInfo = txtInfo + "proteinWeightMax\u2014\u2014" + proteinWeightMax + "\n";
        txtInfo = txtInfo + "proteinWeightMin\u2014\u2014" + proteinWeightMin + "\n";

        // score is printed alone, and sw is followed by its swMax and swMin lines.
        txtInfo = txtInfo + "\u5206\u6570score\u2014\u2014" + score + "\n";
        txtInfo = txtInfo + "\u6807\u51c6\u4f53\u91cdsw\u2014\u2014" + sw + "\n";
        txtInfo = txtInfo + "swMax\u2014\u2014" + swMax + "\n";
        txtInfo = txtInfo + "swMin\u2014\u2014" + swMin + "\n";

        // visceralFatPercentage has no bound fields, so it produces only this one line.
        txtInfo = txtInfo + "\u5185\u810f\u8102\u80aa\u6307\u6570visceralFatPercentage\u2014\u2014" + visceralFatPercentage + "\n";


        // waterWeight keeps its Max and Min lines, but waterPercentage is printed further down as
        // a single unbounded line.
        txtInfo = txtInfo + "\u6c34\u5206waterWeight\u2014\u2014" + waterWeight + "\n";
        txtInfo = txtInfo + "waterWeightMax\u2014\u2014" + waterWeightMax + "\n";
        txtInfo = txtInfo + "waterWeightMin\u2014\u2014" + waterWeightMin + "\n";

        txtInfo = txtInfo + "\u4f53\u91cdweight\u2014\u2014" + weight + "\n";
        txtInfo = txtInfo + "\u6c34\u5206\u7387waterPercentage\u2014\u2014" + waterPercentage + "\n";
        txtInfo = txtInfo + "\u4f53\u91cd\u63a7\u5236weightControl\u2014\u2014" + weightControl + "\n";
        txtInfo = txtInfo + "\u8102\u80aa\u63a7\u5236\u91cffatControl\u2014\u2014" + fatControl + "\n";
        // fatLevel is the only int in the report, so it prints without a decimal part, for example
        // 3 rather than 3.0.
        txtInfo = txtInfo + "\u80a5\u80d6\u7b49\u7ea7fatLevel\u2014\u2014" + fatLevel + "\n";

        txtInfo = txtInfo + "\u53bb\u8102\u4f53\u91cdlbm\u2014\u2014" + lbm + "\n";
        txtInfo = txtInfo + "\u57fa\u7840\u4ee3\u8c22\u7387bmr\u2014\u2014" + bmr + "\n";
        txtInfo = txtInfo + "\u8eab\u4f53\u5e74\u9f84bodyAge\u2014\u2014" + bodyAge + "\n";
        // Returns the field itself, which now holds the report. judgeBody, fatFreeBodyWeight with
        // its two bounds, goalWeight, m_smm and obesity never appear in this text, so those values
        // can be checked only through their getters.
        return txtInfo;
    }


}
