/*
 * Estimates body-composition figures, ratings and scores from five values fixed at construction:
 * height (in centimetres, judging by the BMI formula), weight, age, a water fraction and a sex
 * code. Body-fat fraction comes from water and weight. Fat weight, muscle (derived from water
 * weight), protein (muscle minus water) and bone (the remainder) build on it, so most figures
 * trace back to mWater and mWeight. Most instance methods branch on mSex == MALE and use the
 * female formula for any other code. The judge methods map values to small integer codes;
 * calcGrades blends component scores into one score, which calcBodyAge turns into an age offset.
 */
package com.landatia.sdk.ble;

/**
 * 
 * @ClassName: OperationImp
 * @Description: 
 * 
 *  Male
 *	M_SLM_RATE=1.19; 骨骼肌评分系数
 *	M_SLM_GRADE=90.0； 骨骼肌评分满分
 *	M_FM_GRADE0=90.0；脂肪率评分满分
 *	M_FM_GRADE1 =73.0; 脂肪率评分0级
 *	M_FM_GRADE2=17;   脂肪率评分1级总分
 *	M_FM_GRADE3=40;   脂肪率评分3级总分
 *	M_PM_RATE=18.1;	  蛋白质评分系数
 *	M_PM_GRADE=90;  蛋白质评分满分
 *	M_BMM_RATE=5.9; 骨量评分系数
 *	M_BMM_GRADE=90; 骨量评分满分
 * 
 *
 *  Female
 *	F_SLM_RATE=1.15; 骨骼肌评分系数
 *	F_SLM_GRADE=90; 骨骼肌评分满分
 *	F_FM_GRADE0=90;脂肪率评分满分
 *	F_FM_GRADE1 =69; 脂肪率评分0级
 *	F_FM_GRADE2=20; 脂肪率评分1级总分
 *	F_FM_GRADE3=35; 脂肪率评分3级总分
 *	F_PM_RATE=15.9;   蛋白质评分系数
 *	F_PM_GRADE=90; 蛋白质评分满分
 *	F_BMM_RATE=5.5;	 骨量评分系数
 *	F_BMM_GRADE=90;	骨量评分满分
 */

public class OperationImp implements Operation{

    /**
     * Used only by calcMaleGrades: a component value divided by its RATE and multiplied by its
     * GRADE gives that component's score, so a protein percentage of exactly 18.1 scores 90 before
     * the cap at 100.
     */
    private final double M_SLM_RATE = 1.19;    /*骨骼肌评分系数*/
    private final double M_SLM_GRADE = 90.0;  /*骨骼肌评分满分*/
    private final double M_FM_GRADE0 = 90.0;/*脂肪率评分满分*/
    private final double M_FM_GRADE1 = 73.0;/*脂肪率评分0级*/
    private final double M_FM_GRADE2 = 17;/*脂肪率评分1级总分*/
    private final double M_FM_GRADE3 = 40;/*脂肪率评分3级总分*/
    private final double M_PM_RATE = 18.1;/*蛋白质评分系数*/
    private final double M_PM_GRADE = 90;/*蛋白质评分满分*/
    private final double M_BMM_RATE = 5.9;/*骨量评分系数*/
    private final double M_BMM_GRADE = 90;/*骨量评分满分*/
    /**
     * Used only by calcFemaleGrades in the same way, so a bone percentage of exactly 5.5 scores
     * 90.
     */
    private final double F_SLM_RATE = 1.15;/*骨骼肌评分系数*/
    private final double F_SLM_GRADE = 90;/*骨骼肌评分满分*/
    private final double F_FM_GRADE0 = 90;/*脂肪率评分满分*/
    private final double F_FM_GRADE1 = 69;/*脂肪率评分0级*/
    private final double F_FM_GRADE2 = 20;/*脂肪率评分1级总分*/
    private final double F_FM_GRADE3 = 35;/*脂肪率评分3级总分*/
    private final double F_PM_RATE = 15.9;/*蛋白质评分系数*/
    private final double F_PM_GRADE = 90;/*蛋白质评分满分*/
    private final double F_BMM_RATE = 5.5;/*骨量评分系数*/
    private final double F_BMM_GRADE = 90;/*骨量评分满分*/

    private final int LOW = 1;/*偏低*/
    private final int NORMAL = 2;/*正常*/
    private final int HEIGH = 3;/*中到重度偏高*/
    private final int OVERPROOF = 4;/*超标*/

    /**
     * Returned by judgeMaleWeight and judgeFemaleWeight as BMI band codes 1 to 6; those methods
     * return 0 only when no band matches, as with a NaN BMI.
     */
    private final int WEIGHT_LIGHT = 1;    //体重过轻
    private final int WEIGHT_NORMAL = 2;    //正常体重
    private final int WEIGHT_LIGHT_FAT = 3;    //轻度肥胖
    private final int WEIGHT_MODERATE_FAT = 4; //中度肥胖
    private final int WEIGHT_SEVERE_FAT = 5; //重度肥胖
    private final int WEIGHT_EXTREME_FAT = 6; //极度肥胖

    /**
     * Returned by judgeMaleBody and judgeFemaleBody, which place fat fraction and BMI in a
     * three-by-three grid; 0 means no cell matched.
     */
    private final int TYPE_RECESSIVE_OBESITY = 1;         /*隐形肥胖*/
    private final int TYPE_TOO_MUCH_FAT = 2;              /*偏胖型肥胖*/
    private final int TYPE_OBESITY = 3;                    /*高度肥胖型肥胖*/
    private final int TYPE_MUSCLE_DEFICIENCY = 4;        /*缺乏运动*/
    private final int TYPE_HEALTHY = 5;                   /*标准型*/
    private final int TYPE_OVERWEIGHT_MUSCLE = 6;        /*偏瘦型肌肉*/
    private final int TYPE_EMACIATION = 7;               /*消瘦型*/
    private final int TYPE_LOW_FAT = 8;                  /*偏瘦型*/
    private final int TYPE_SPORTSMAN = 9;                /*运动员型*/

    /**
     * Every branching method compares against MALE only, so any other sex value, not just FEMALE,
     * gets the female formulas.
     */
    public static final int MALE = 1;
    public static final int FEMALE = 2;

    /**
     * The fields are written only in the constructor, so each result depends on these five values
     * alone and calls may come in any order.
     */
    private double mHeight;
    private double mWeight;
    private int mAge;
    private double mWater;
    private int mSex;

    /**
     *
     * @param sex 1为男性，FEMALE为女性
     */
    public OperationImp(double height, double weight, int age, double water, int sex){
        // Stored without checks: a weight of zero makes 0.6/mWeight and every per-weight ratio
        // divide by zero, giving infinite or NaN doubles instead of an exception.
        this.mHeight = height;
        this.mWeight = weight;
        this.mAge = age;
        this.mWater = water;
        this.mSex = sex;
    }

    /**
     * 
      *脂肪率<br/>
      *成年男: 10~20%<br/>
      *成年女: 20~30%<br/>
      * 
      *@return 脂肪率
     */
    public double getPbf(){
        if(mSex == MALE){
            return getMalePbf();
        }else{
            return getFemalePbf();
        }
    }

    /**
     * The same bounds that judgeMaleBodyFat and judgeFemaleBodyFat treat as normal, as fractions
     * rather than percentages.
     */
    public double getMinFatPercentage(){
        if(mSex == MALE){
            return 0.1;
        }
        return 0.18;
    }

    public double getMaxFatPercentage(){
        if(mSex == MALE){
            return 0.2;
        }
        return 0.28;
    }

    /**
     * 脂肪率<br/>
     *成年男: 10~20%<br/>
     * @return 脂肪率
     */
    @Override
    public double getMalePbf(){
        // Result is a fraction, not a percentage. For water 0.55 and weight 70: 1 - 0.55/0.7381 ≈
        // 0.2548, plus 0.6/70 ≈ 0.0086, minus 0.01 gives about 0.2534.
        return (1-mWater/0.7381)+0.6/mWeight-0.01;
    }

    /**
     * 脂肪率<br/>
     *成年女: 20~30%<br/>
     * @return 脂肪率
     */
    @Override
    public double getFemalePbf(){
        // Identical to getMalePbf except for the final constant, so the female value is always
        // 0.02 higher for the same inputs; the 70 kg, 0.55 example gives about 0.2734.
        return (1-mWater/0.7381)+0.6/mWeight+0.01;
    }

    /**
     * 脂肪重量<br/>
     * @return 脂肪重量
     */
    public double getFatWeight(){
        if(mSex == MALE){
            return getMaleFatWeight();
        }else{
            return getFemaleFatWeight();
        }
    }

    public double getMinFatWeight(){
        // Fraction times body weight, so a 70 kg male gets 7 kg here and 14 kg from
        // getMaxFatWeight.
        return getMinFatPercentage() * mWeight;
    }

    public double getMaxFatWeight(){
        return getMaxFatPercentage() * mWeight;
    }

    /**
     * 男: 脂肪重量<br/>
     */
    @Override
    public double getMaleFatWeight(){
        // With the 70 kg, 0.55 example this is 70 * 0.2534 ≈ 17.74 kg.
        return mWeight * getMalePbf();
    }

    /**
     * 女: 脂肪重量<br/>
     */
    @Override
    public double getFemaleFatWeight(){
        return mWeight * getFemalePbf();
    }

    /**
     * 水分重量<br/>
     * 成年男: 54%- 66%<br/>
     * 成年女: 54%- 66%<br/>
     */
    @Override
    public double getWaterWeight(){
        // mWater is a fraction of body weight, so 70 kg at 0.55 gives 38.5 kg.
        return mWeight * mWater;
    }

    /**
     * 肌肉重量<br/>
     * 因为肌肉中有72-78%的水分<br/>
     * 可以由此推算出肌肉重量<br/>
     * 成年男: 30%- 75%<br/>
     * 成年女: 75%- 85%<br/>
     */
    @Override
    public double getMuscleWeight(){
        // Water weight scaled up by 1/0.78, then a fixed offset by sex: 38.5 / 0.78 ≈ 49.36,
        // giving about 48.96 kg for males and 47.86 kg for females.
        if(mSex == MALE){
            return getWaterWeight()/0.78 - 0.4;
        }else{
            return getWaterWeight()/0.78 - 1.5;
        }
    }

    public double getMinMuscleWeight(){
        // Muscle bounds are 90% and 110% of the height-based standard muscle, not of body weight.
        return getStandardMuscle() * 0.9;
    }

    public double getMaxMuscleWeight(){
        return getStandardMuscle() * 1.1;
    }

    /**
     * 蛋白质<br/>
     * 成年男: 15%- 20%<br/>
     * 成年女: 14%- 18%<br/>
     */
    @Override
    public double getProteinWeight(){
        // Both branches take muscle weight minus water weight; the male example gives 48.96 - 38.5
        // ≈ 10.46 kg.
        if(mSex == MALE){
            return getMuscleWeight() - getWaterWeight();
        }else{
            return  getMuscleWeight() - getWaterWeight();
        }
    }

    public double getMaxProteinWeight(){
        // These fractions match judgeProtein and minProtein/maxProtein, so the kg bounds and the
        // status agree.
        return mWeight * 0.1705;
    }

    public double getMinProteinWeight(){
        return mWeight * 0.1395;
    }

    public double getProteinScale(){
        // Used by judgeProtein; the male example gives 10.46 / 70 ≈ 0.149.
        return this.getProteinWeight()/mWeight;
    }
    /**
     * 骨量<br/>
     * 成年男: 2.5~ 4%<br/>
     * 成年女: 2 - 3.5%<br/>
     */
    public double getBoneWeight(){
        if(mSex == MALE){
            return getMaleBoneWeight();
        }else{
            return getFemaleBoneWeight();
        }
    }

    public double getMaxBoneWeight(){
        // Bone bounds of 4.5% and 5.5% of body weight, the same limits judgeBone applies.
        return mWeight * 0.055;
    }

    public double getMinBoneWeight(){
        return mWeight * 0.045;
    }

    /*
    判断骨骼范围
    1 代表过低 2代表达标    3代表过高
     */
    public int judgeBone(){
        // The male example gives bone 70 - 17.74 - 48.96 ≈ 3.30 kg, a fraction of about 0.047, so
        // status 2. A NaN fraction fails both tests and lands in status 3.
        double currentBone = getBoneWeight()/mWeight;
        int status = 0;
        if(currentBone < 0.045){
            status = 1;
        }
        else if(currentBone >= 0.045 && currentBone <= 0.055){
            status = 2;
        }
        else {
            status = 3;
        }
        return status;
    }

    /*
    判断水分范围
    1 代表过低 2代表达标    3代表过高
    */
    public int judgeWater(){
        // Compares the raw water fraction, inclusive at both ends, so 0.54 and 0.66 both count as
        // 2.
        double currentWater = mWater;
        int status = 0;
        if(currentWater < 0.54){
            status = 1;
        }
        else if(currentWater >= 0.54 && currentWater <= 0.66){
            status = 2;
        }
        else {
            status = 3;
        }
        return status;
    }

    /*
    判断蛋白质范围
    1 代表过低 2代表达标    3代表过高
    */
    public int judgeProtein(){
        // Uses the same inclusive bounds as getMinProteinWeight and getMaxProteinWeight; the male
        // example at about 0.149 returns 2.
        double currentProtein = getProteinScale();
        int status = 0;
        if(currentProtein < 0.1395){
            status = 1;
        }
        else if(currentProtein >= 0.1395 && currentProtein <= 0.1705){
            status = 2;
        }
        else {
            status = 3;
        }
        return status;
    }

    /**
     * 男: 骨量<br/>
     * 成年男: 2.5~4%<br/>
     */
    @Override
    public double getMaleBoneWeight(){
        // Bone is whatever weight is left after fat and muscle, with no clamp, so it moves
        // opposite to both of those estimates.
        return mWeight - getMaleFatWeight() - getMuscleWeight();
    }

    /**
     * 女: 骨量<br/>
     * 成年女: 2~3.5%<br/>
     */
    @Override
    public double getFemaleBoneWeight(){
        return mWeight - getFemaleFatWeight() - getMuscleWeight();
    }

    /**
     * 骨骼肌
     */
    @Override
    public double getSkeletalMuscleWeight(){
        // Skeletal muscle is a fixed share of total muscle: 48.96 * 0.7135 ≈ 34.93 kg in the male
        // example.
        return getMuscleWeight() * 0.7135;
    }

    public double getMaxSkeletalMuscleWeight(){
        if(mSex == MALE){
            // Both sexes use the same factors here; the sex-specific versions further below add a
            // factor of 0.82 or 0.77.
            return getStandardMuscle() * 0.8250000000000001;
        }else{
            return getStandardMuscle() * 0.8250000000000001;
        }
    }

    public double getMinSkeletalMuscleWeight(){
        if(mSex == MALE){
            return getStandardMuscle() * 0.675;
        }else{
            return getStandardMuscle() * 0.675;
        }
    }

    /**
     * BMR 基础代谢率<br/>
     *
     * @return 基础代谢率
     */
    public double getBMR(){
        if(mSex == MALE){
            return getMaleBMR();
        }else{
            return getFemaleBMR();
        }
    }

    /**
     * Male<br/>
     * 体重 float 30-60<br/>
     * 身高 int 120-190<br/>
     * 成年男: 1504～1584<br/>
     * Female<br/>
     * 年龄 int 15-96<br/>
     * 体重 float 40-60<br/>
     * 身高 int 130-170<br/>
     * 成年女: 1300～1600<br/>
     *
     * @return 基础代谢率
     */
    @Override
    public double getMaleBMR(){
        // Weight in kg, height in cm and age in years; weight 70, height 175 and age 30 give 700 +
        // 1093.75 - 150 + 5 = 1648.75.
        return (10*mWeight+6.25*mHeight-5.0*mAge+5);
    }

    @Override
    public double getFemaleBMR(){
        // Differs from the male formula only by the constant, 166 lower, so the same inputs give
        // 1482.75.
        return (10*mWeight+6.25*mHeight-5.0*mAge-161);
    }

    /**
     *
      *BMI<br/>
      *成年: BMI>18.5 & BMI<24.9<br/>
      *
      *@return BMI
     */
    @Override
    public double getBMI(){
        // Evaluated left to right as ((h/100)*h)/100, which equals h squared over 10000; 70 kg at
        // 175 cm gives 70 / 3.0625 ≈ 22.86.
        return mWeight / (mHeight/100 * mHeight/100);
    }

    /**
     *
      *体重控制<br/>
      *
      *@return 体重控制
     */
    @Override
    public double getWeightControl(){
        // Positive means weight to gain, negative weight to lose; a 70 kg male at 175 cm has
        // standard weight about 67.55, so this returns about -2.45.
        return getStandardWeight() - mWeight;
    }

    public double getStandardWeight(){
        if(mSex == MALE){
            return getMaleStandardWeight();
        }else{
            return getFemaleStandardWeight();
        }
    }

    public double getMaxWeight(){
        // Plus and minus 10% of standard weight: about 74.31 and 60.80 for the 175 cm male.
        return getStandardWeight() * 1.1;
    }

    public double getMinWeight(){
        return getStandardWeight() * 0.9;
    }

    /**
      * 标准体重<br/>
      *
      *@return 标准体重
     */
    /*
    Predicted weight - male=0.00452(Height)*Height - 0.55564*height + 26.3657

Predicted weight - female= 0.00465(Height)*Height - 0.5998*height + 29.99886
     */
    @Override
    public double getMaleStandardWeight(){
        // A quadratic in height: at 175 cm, 138.43 - 97.24 + 26.37 ≈ 67.55 kg.
        return 0.00452*mHeight*mHeight - 0.55564*mHeight + 26.3657;
    }

    @Override
    public double getFemaleStandardWeight(){
        // At 175 cm: 142.41 - 104.97 + 30.00 ≈ 67.44 kg.
        return 0.00465*mHeight*mHeight - 0.5998*mHeight + 29.99886;
    }

    /**
      *去脂体重 Lean Body Mass<br/>
      *成年男: LBM/Weight 78~83%<br/>
      *成年女: LBM/Weight 72~76%<br/>
      *LBM= 体重 - Fat<br/>
      *
      *@return LBM
     */
    public double getLBM(){
        if(mSex == MALE){
            return getMaleLBM();
        }else{
            return getFemaleLBM();
        }
    }

    /**
      *男: 去脂体重 Lean Body Mass<br/>
      *成年男: LBM/Weight 78~83%<br/>
      *
      *@return LBM
     */
    @Override
    public double getMaleLBM(){
        // Goes through getFatWeight, which branches on mSex, so this and getFemaleLBM return the
        // same value for any instance; the male example gives 70 - 17.74 ≈ 52.26.
        return mWeight - getFatWeight();
    }

    /**
      *女: 去脂体重 Lean Body Mass<br/>
      *成年女: LBM/Weight 72~76%<br/>
      *
      *@return LBM
     */
    @Override
    public double getFemaleLBM(){
        return mWeight - getFatWeight();
    }

    /**
      *脂肪控制<br/>
      *
      *@return 脂肪控制量
     */
    public double getFatControl(){
        if(mSex == MALE){
            return getMaleFatControl();
        }else{
            return getFemaleFatControl();
        }
    }

    /**
      *男: 脂肪控制<br/>
      *
      *@return 脂肪控制量
     */
    @Override
    public double getMaleFatControl(){
        // Above 20% fat the target is 15%, so the result is negative (fat to lose); below 10% the
        // positive gap to 10% is returned; in between, 0. The male example returns 10.5 - 17.74 ≈
        // -7.24.
        if(getMaleFatWeight() > mWeight * 0.20){
            return mWeight * 0.15 - getMaleFatWeight();
        }
        if(getMaleFatWeight() < mWeight * 0.10){
            return mWeight * 0.1 - getMaleFatWeight();
        }
        return 0;
    }

    /**
      *女: 脂肪控制<br/>
      *
      *@return 脂肪控制量
     */
    @Override
    public double getFemaleFatControl(){
        // Same scheme with band 18% to 28% and target 23% when above; the female example at about
        // 19.14 kg sits inside the band and returns 0.
        if(getFemaleFatWeight() > mWeight * 0.28){
            return mWeight * 0.23 - getFemaleFatWeight();
        }
        if(getFemaleFatWeight() < mWeight * 0.18){
            return mWeight * 0.18 - getFemaleFatWeight();
        }
        return 0;
    }

    /**
      *标准肌肉<br/>
      *
      *@return 标准肌肉
     */
    public double getStandardMuscle(){
        if(mSex == MALE){
            return getMaleStandardMuscle();
        }else{
            return getFemaleStandardMuscle();
        }
    }

    /**
      *男: 标准肌肉<br/>
      *男: Predicted weight - male= 0.00344 (Height)*Height - 0.37678*height + 14.40021<br/>
      *
      *@return 标准肌肉
     */
    @Override
    public double getMaleStandardMuscle(){
        // At 175 cm: 105.35 - 65.94 + 14.40 ≈ 53.81 kg.
        return 0.00344*mHeight*mHeight - 0.37678*mHeight + 14.40021;
    }

    /**
      *女: 标准肌肉<br/>
      *@return 标准肌肉
      *女: Predicted weight - female= 0.00351 (Height)*Height - 0.4661*height + 23.04821<br/>
     */
    @Override
    public double getFemaleStandardMuscle(){
        // At 175 cm: 107.49 - 81.57 + 23.05 ≈ 48.97 kg.
        return 0.00351*mHeight*mHeight - 0.4661*mHeight + 23.04821;
    }

    /*
      *肌肉控制
      *@return 肌肉控制量
     */
    public double getMuscleControl(){
        if(mSex == MALE){
            return getMaleMuscleControl();
        }else{
            return getFemaleMuscleControl();
        }
    }

    /**
      * Male Muscle Control<br/>
      * 男: 肌肉控制<br/>
      *<br/>
      */
    @Override
    public double getMaleMuscleControl(){
        // Never negative: only a shortfall below standard muscle is reported, so the male example
        // returns 53.81 - 48.96 ≈ 4.85 and anyone at or above standard gets 0.
        if(getMuscleWeight() < getMaleStandardMuscle()){
            return getMaleStandardMuscle() - getMuscleWeight();
        }
        return 0;
    }

    /**
      * Female Muscle Control<br/>
      * 女: 肌肉控制<br/>
      *<br/>
      */
    @Override
    public double getFemaleMuscleControl(){
        // Same rule against the female standard; the female example at about 47.86 kg returns
        // about 1.11.
        if(getMuscleWeight() < getFemaleStandardMuscle()){
            return getFemaleStandardMuscle() - getMuscleWeight();
        }
        return 0;
    }

    /**
     * 水分范围下限
     */
    @Override
    public double minWater() {
        // Water bounds in kg, from the same 0.54 and 0.66 fractions used by judgeWater.
        return mWeight * 0.54;
    }

    /**
     * 水分范围上限
     */
    @Override
    public double maxWater() {
        return mWeight * 0.66;
    }

    /**
     * 蛋白质范围下限
     */
    @Override
    public double minProtein() {
        return mWeight * 0.1395;
    }

    /**
     * 蛋白质范围上限
     */
    @Override
    public double maxProtein() {
        return mWeight * 0.1705;
    }

    /**
     * 骨量范围下限
     */
    @Override
    public double minBone() {
        return mWeight * 0.045;
    }

    /**
     * 骨量范围上限
     */
    @Override
    public double maxBone() {
        return mWeight * 0.055;
    }

    /**
     * 适合男性范围下限
     */
    @Override
    public double minMaleWeight() {
        // Same values as getMinWeight and getMaxWeight give for a male instance, but computed from
        // the male formula whatever mSex is.
        return getMaleStandardWeight() * 0.9;
    }

    /**
     * 适合男性范围上限
     */
    @Override
    public double maxMaleWeight() {
        return getMaleStandardWeight() * 1.1;
    }

    /**
     * 适合女性范围下限
     */
    @Override
    public double minFemaleWeight() {
        return getFemaleStandardWeight() * 0.9;
    }

    /**
     * 适合女性范围上限
     */
    @Override
    public double maxFemaleWeight() {
        return getFemaleStandardWeight() * 1.1;
    }

    /**
     * 脂肪范围下限男
     */
    @Override
    public double minMaleFat() {
        // Fat bounds in kg, using the same fractions as getMinFatPercentage and
        // getMaxFatPercentage.
        return mWeight * 0.1;
    }

    /**
     * 脂肪范围上限男
     */
    @Override
    public double maxMaleFat() {
        return mWeight * 0.2;
    }

    /**
     * 脂肪范围下限女
     */
    @Override
    public double minFemaleFat() {
        return mWeight * 0.18;
    }

    /**
     * 脂肪范围上限女
     */
    @Override
    public double maxFemaleFat() {
        return mWeight * 0.28;
    }

    /**
     * 男肌肉范围下限
     */
    @Override
    public double minMaleMuscle() {
        return getMaleStandardMuscle() * 0.9;
    }

    /**
     * 男肌肉范围上限
     */
    @Override
    public double maxMaleMuscle() {
        return getMaleStandardMuscle() * 1.1;
    }

    /**
     * 女肌肉范围下限
     */
    @Override
    public double minFemaleMuscle() {
        return getFemaleStandardMuscle() * 0.9;
    }

    /**
     * 女肌肉范围上限
     */
    @Override
    public double maxemaleMuscle() {
        // Upper female muscle bound, 110% of the female standard muscle.
        return getFemaleStandardMuscle() * 1.1;
    }

    /**
     * 男骨骼肌范围下限
     */
    @Override
    public double minMaleSkeletalMuscle() {
        // Unlike getMinSkeletalMuscleWeight this adds a factor of 0.82; at 175 cm the male range
        // is about 53.81 * 0.675 * 0.82 ≈ 29.79 to 53.81 * 0.825 * 0.82 ≈ 36.41 kg.
        return getMaleStandardMuscle() * 0.675 * 0.82;
    }

    /**
     * 男骨骼肌范围上限
     */
    @Override
    public double maxMaleSkeletalMuscle() {
        return getMaleStandardMuscle() * 0.8250000000000001 * 0.82;
    }

    /**
     * 女骨骼肌范围下限
     */
    @Override
    public double minFemaleSkeletalMuscle() {
        // The female factor is 0.77 instead of 0.82; at 175 cm this gives about 48.97 * 0.675 *
        // 0.77 ≈ 25.45 kg.
        return getFemaleStandardMuscle() * 0.675 * 0.77;
    }

    /**
     * 女骨骼肌范围上限
     */
    @Override
    public double maxFemaleSkeletalMuscle() {
        return getFemaleStandardMuscle() * 0.8250000000000001 * 0.77;
    }

    public int judgeBodyFat() {
        if (mSex == MALE) {
            return judgeMaleBodyFat();
        } else {
            return judgeFemaleBodyFat();
        }
    }

    /**
     * Uses only its arguments, never the instance fields; the float widens to double when passed
     * on to the one-argument judge methods.
     */
    public int judgeBodyFat(float bodyFatPercentage, int sex){
        if (sex == MALE) {
            return judgeMaleBodyFat(bodyFatPercentage);
        } else {
            return judgeFemaleBodyFat(bodyFatPercentage);
        }
    }

    @Override
    public int judgeMaleBodyFat() {
        // Normal band 0.1 to 0.2, inclusive; the male example at about 0.253 returns 3, and a NaN
        // value fails every test and stays 0.
        double currentFat = getMalePbf();
        int status = 0;
        if ((currentFat >= 0.1) && (currentFat <= 0.2)) {
            status = 2;
        } else {
            if (currentFat < 0.1) {
                status = 1;
            } else {
                if (currentFat > 0.2) {
                    status = 3;
                }
            }
        }
        return status;
    }

    @Override
    public int judgeFemaleBodyFat() {
        // Normal band 0.18 to 0.28, inclusive; the female example at about 0.273 returns 2.
        double currentFat = getFemalePbf();
        int status = 0;
        if ((currentFat >= 0.18) && (currentFat <= 0.28)) {
            status = 2;
        } else {
            if (currentFat < 0.18) {
                status = 1;
            } else {
                if (currentFat > 0.28) {
                    status = 3;
                }
            }
        }
        return status;
    }

    /**
     * Chooses the formula from the instance's sex, not from the arguments; males45 and males65 are
     * passed on unchanged as the min and max fat fractions.
     */
    public int judgeBody(double currentFat,double bmi, double males45, double males65) {
        if (mSex == MALE) {
            return judgeMaleBody(currentFat, bmi, males45, males65);
        } else {
            return judgeFemaleBody(currentFat, bmi, males45, males65);
        }
    }

    /**
     * The male and female weight judges use identical BMI bands, so the result depends only on
     * getBMI; 22.86 gives WEIGHT_NORMAL.
     */
    public int judgeWeight() {
        if (mSex == MALE) {
            return judgeMaleWeight(getBMI());
        } else {
            return judgeFemaleWeight(getBMI());
        }
    }

    public int judgeWeight(int mSex, double bmi) {
        if (mSex == MALE) {
            // The sex parameter shadows the field, and both branches use the bmi argument.
            return judgeMaleWeight(bmi);
        } else {
            return judgeFemaleWeight(bmi);
        }
    }

    /**
     * The fat bounds given here are 0.10 to 0.20 for males and 0.20 to 0.30 for females, so the
     * female band differs from judgeFemaleBodyFat's 0.18 to 0.28. The male example, with fat about
     * 0.253 and BMI 22.86, is in the top fat row and the middle BMI column, giving
     * TYPE_TOO_MUCH_FAT.
     */
    public int judgeBody() {
        if (mSex == MALE) {
            return judgeMaleBody(getMalePbf(), getBMI(), 0.10, 0.20);
        } else {
            return judgeFemaleBody(getFemalePbf(), getBMI(), 0.20, 0.30);
        }
    }

    /**
     * These codes do not use the WEIGHT constants: BMI 22.86 gives 2, 27 gives 4 and 30 gives 3.
     */
    public int judgeBMI() {
        double currentBMI = getBMI();
        int status;
        if (currentBMI < 18.5) {
            status = 1;
        } else if (currentBMI > 18.5 && currentBMI <= 24.99) {
            status = 2;
        } else if (currentBMI > 25.0 && currentBMI <= 28) {
            status = 4;
        } else {
            status = 3;
        }
        return  status;
    }

    /*
      *综合评分
      *
      *@return 综合评分
     */
    public double calcGrades(){
        if(mSex == MALE){
            return calcMaleGrades();
        }else{
            return calcFemaleGrades();
        }
    }

    @Override
    public double calcMaleGrades(){
        double fatGrade, muscleGrade, proteinGrade, boneGrade;
        // All four inputs are turned into percentages of body weight except muscle, which is a
        // ratio to standard muscle. The male example gives about 0.910, 25.34, 14.94 and 4.72.
        double muscleRatio = getMuscleWeight()/getMaleStandardMuscle();
        double fatPercent = getMaleFatWeight()/mWeight * 100;
        double protein = getProteinWeight()/mWeight * 100;
        double bone = getMaleBoneWeight()/mWeight * 100;

        // Fat grade is piecewise on the fat percentage. Below 10 it rises linearly to 73, and 15
        // exactly gives 90. From 10 to 20 it is 73 plus up to 17 by distance from the edges, so
        // 12% gives 17 * 2/5 + 73 = 79.8. From 20 to 35 it is 40 + 40 * (35 - p) / 15, so 25% gives
        // about 66.7. Above 35 it falls from 40 and reaches 0 at 70%.
        if(fatPercent < 10) {   //0级，燃脂模式
            fatGrade = (fatPercent/10) * M_FM_GRADE1;
        } else if ((fatPercent >= 10) && (fatPercent <= 20)){//1级，健康模式
            if (fatPercent == 15){
                fatGrade = M_FM_GRADE0;
            } else if (fatPercent < 15){
                fatGrade = M_FM_GRADE2 * ((fatPercent-10)/5) + M_FM_GRADE1;
            } else {
                fatGrade = M_FM_GRADE2 * ((20-fatPercent)/5) + M_FM_GRADE1;
            }
        } else if ((fatPercent > 20) && (fatPercent <= 35)){
            fatGrade = M_FM_GRADE3 * ((35-fatPercent)/15) + M_FM_GRADE3;
        } else {
            double fatDeduction = M_FM_GRADE3 * ((fatPercent-35) / 35);
            fatGrade = (fatDeduction >= M_FM_GRADE3) ? 0 : M_FM_GRADE3 - fatDeduction;
        }

        // Components are capped at 100 but have no lower bound. The male example gives muscle
        // 0.910 / 1.19 * 90 ≈ 68.8, protein ≈ 74.3 and bone ≈ 72.0.
        muscleGrade = muscleRatio/M_SLM_RATE*M_SLM_GRADE;
        proteinGrade = protein / M_PM_RATE * M_PM_GRADE;
        boneGrade = bone / M_BMM_RATE * M_BMM_GRADE;
        muscleGrade = (muscleGrade > 100) ? 100 : muscleGrade;
        proteinGrade = (proteinGrade > 100) ? 100 : proteinGrade;
        boneGrade = (boneGrade > 100) ? 100 : boneGrade;
        // Weights of 0.1, 0.6, 0.2 and 0.1 plus an age term 0.25 * age - 10, which is zero at 40,
        // capped at 100 only from above. The male example at age 30 has fat grade ≈ 65.8, so 6.88
        // + 39.46 + 14.86 + 7.20 - 2.5 ≈ 65.9.
        return ((muscleGrade * 0.1) + (fatGrade * 0.6) + (proteinGrade * 0.2) + (boneGrade * 0.1) + (0.25 * mAge - 10))>100 ? 100 : ((muscleGrade * 0.1) + (fatGrade * 0.6) + (proteinGrade * 0.2) + (boneGrade * 0.1) + (0.25 * mAge - 10));
    }

    @Override
    public double calcFemaleGrades(){
        double fatGrade, muscleGrade, proteinGrade, boneGrade;
        double muscleRatio = getMuscleWeight()/getFemaleStandardMuscle();
        double fatPercent = getFemaleFatWeight()/mWeight * 100;
        double protein = getProteinWeight()/mWeight * 100;
        double bone = getFemaleBoneWeight()/mWeight * 100;

        // The female bands are shifted: 18, 23 and 28 replace 10, 15 and 20, and the upper segment
        // ends at 43. The female example at 27.34% gives 20 * (28 - 27.34) / 5 + 69 ≈ 71.6. Above
        // 43 the deduction reaches 35, and the grade 0, at 86%.
        if(fatPercent < 18) {   //0级，燃脂模式
            fatGrade = (fatPercent/18) * F_FM_GRADE1;
        } else if ((fatPercent >= 18) && (fatPercent <= 28)){//1级，健康模式
            if (fatPercent == 23){
                fatGrade = F_FM_GRADE0;
            } else if (fatPercent < 23){
                fatGrade = F_FM_GRADE2 * ((fatPercent-18)/5) + F_FM_GRADE1;
            } else {
                fatGrade = F_FM_GRADE2 * ((28-fatPercent)/5) + F_FM_GRADE1;
            }
        } else if ((fatPercent > 28) && (fatPercent <= 43)){
            fatGrade = F_FM_GRADE3 * ((43-fatPercent)/15) + F_FM_GRADE3;
        } else {
            double fatDeduction = F_FM_GRADE3 * ((fatPercent-43) / 43);
            fatGrade = (fatDeduction >= F_FM_GRADE3) ? 0 : F_FM_GRADE3 - fatDeduction;
        }

        // Same scaling and caps as the male version with the female constants, so a muscle ratio
        // of 1.15 scores 90.
        muscleGrade = muscleRatio/F_SLM_RATE*F_SLM_GRADE;
        proteinGrade = protein / F_PM_RATE * F_PM_GRADE;
        boneGrade = bone / F_BMM_RATE * F_BMM_GRADE;
        muscleGrade = (muscleGrade > 100) ? 100 : muscleGrade;
        proteinGrade = (proteinGrade > 100) ? 100 : proteinGrade;
        boneGrade = (boneGrade > 100) ? 100 : boneGrade;
        return ((muscleGrade * 0.1) + (fatGrade * 0.6) + (proteinGrade * 0.2) + (boneGrade * 0.1) + (0.25 * mAge - 10))>100 ? 100 : ((muscleGrade * 0.1) + (fatGrade * 0.6) + (proteinGrade * 0.2) + (boneGrade * 0.1) + (0.25 * mAge - 10));
    }

    /**
      * 身体年龄<br/>
      *<br/>
      */
    @Override
    public int calcBodyAge(){
        double score = calcGrades();
        int age = mAge;
        int diff = 0;

        // The cast truncates toward zero, so a score of 65.9 gives (int) 2.73 = 2, and 90 gives
        // (int) -4.5 = -4. The offset is then clamped to -5..3 for males and -5..2 otherwise, so a
        // score of 100 (-7) becomes -5.
        diff = (int) (-0.3 * score + 22.5);
        if(mSex == MALE){
            if (diff >= -5) {
                diff = (diff > 3) ? 3 : diff;
            } else {
                diff = -5;
            }
        } else{
            if (diff >= -5) {
                diff = (diff > 2) ? 2 : diff;
            } else {
                diff = -5;
            }
        }
        age = age + diff;

        return age;
    }

    /**
     * 肝脏脂肪浸润
     */
    public int getHepaticAdiposeInfiltration(double protein) {
        // The argument is banded directly against the sex-specific thresholds below; nothing here
        // computes it from the instance.
        if (mSex == MALE) {
            return maleHepaticAdiposeInfiltration(protein);
        } else {
            return femaleHepaticAdiposeInfiltration(protein);
        }
    }

    public String getHAIStr(double protein) {
        // The band times 10.0f becomes a float, and concatenating with an empty string gives text
        // such as "40.0" for band 4.
        return  getHepaticAdiposeInfiltration(protein) * 10.0f + "";
    }

    /**
     * Static and based only on its arguments; the parameter named mSex is local. Any value other
     * than MALE selects the female table, so 75 kg with MALE gives 2370 and 58 kg otherwise gives
     * 1680.
     */
    public  static int getCalorie(float weight, int mSex) {
        if(mSex == OperationImp.MALE){
            if (weight<70){
                return 2030;
            }else if(weight>=70&&weight<80){
                return 2370;
            }else if(weight>=80&&weight<90){
                return 2710;
            }else {
                return 3050;
            }
        }else{
            if (weight<55){
                return 1520;
            }else if(weight>=55&&weight<60){
                return 1680;
            }else if(weight>=60&&weight<65){
                return 1830;
            }else {
                return 1980;
            }
        }
    }

    /**
     * 男性肝脏脂肪浸润
     */
    @Override
    public int maleHepaticAdiposeInfiltration(double protein) {
        // Bands are half-open [low, high) in ascending order, so 15.0 falls in 14.9 to 16.55 and
        // returns 4. Only NaN, which fails every comparison, reaches -1.
        if (protein < 10.0) {
            return 0;
        } else if (10.0 <= protein && protein < 11.9) {
            return 1;
        } else if (11.9 <= protein && protein < 13.6) {
            return 2;
        } else if (13.6 <= protein && protein < 14.9) {
            return 3;
        } else if (14.9 <= protein && protein < 16.55) {
            return 4;
        } else if (16.55 <= protein && protein < 16.8) {
            return 5;
        } else if (16.8 <= protein && protein < 17.7) {
            return 6;
        } else if (17.7 <= protein && protein < 19.3) {
            return 7;
        } else if (19.3 <= protein && protein < 22.0) {
            return 8;
        } else if (22.0 <= protein) {
            return 9;
        } else {
            return -1;
        }
    }

    /**
     * 女性肝脏脂肪浸润
     */
    @Override
    public int femaleHepaticAdiposeInfiltration(double protein) {
        // Same scheme with higher female thresholds, so 17.0 returns 4 here and 6 on the male
        // scale.
        if (protein < 10.6) {
            return 0;
        } else if (10.6 <= protein && protein < 13.0) {
            return 1;
        } else if (13.0 <= protein && protein < 14.7) {
            return 2;
        } else if (14.7 <= protein && protein < 16.1) {
            return 3;
        } else if (16.1 <= protein && protein < 17.45) {
            return 4;
        } else if (17.45 <= protein && protein < 18.4) {
            return 5;
        } else if (18.4 <= protein && protein < 20.1) {
            return 6;
        } else if (20.1 <= protein && protein < 22.0) {
            return 7;
        } else if (22.0 <= protein && protein < 24.9) {
            return 8;
        } else if (24.9 <= protein) {
            return 9;
        } else {
            return -1;
        }
    }

    /**
     * 最大比重
     */
    public double getMaxWaterPercentage() {
        // The same fraction judgeWater and maxWater use as the upper water bound.
        return 0.66;
    }

    /**
     * 最小比重
     */
    public double getMinWaterPercentage() {
        return 0.54;
    }

    @Override
    public int judgeFemaleBody(double pbf, double bmi, double min, double max) {
        // Fat rows are below min, [min, max) and at or above max; BMI columns are below 18.5,
        // [18.5, 24.0) and 24.0 or more. A pbf exactly equal to max counts as high here, although
        // judgeFemaleBodyFat treats 0.28 as normal. Only NaN input leaves type 0.
        int type = 0;
        if (pbf < min && bmi < 18.5) {
            //偏瘦型
            type = TYPE_EMACIATION;
        } else if ((min <= pbf && pbf < max) && bmi < 18.5) {
            //缺乏运动
            type = TYPE_MUSCLE_DEFICIENCY;
        } else if (max <= pbf && bmi < 18.5) {
            //隐形肥胖
            type = TYPE_RECESSIVE_OBESITY;
        } else if (pbf < min && (18.5 <= bmi && bmi < 24.0)) {
            //偏瘦肌肉量以下型
            type = TYPE_LOW_FAT;
        } else if ((min <= pbf && pbf < max) && (18.5 <= bmi && bmi < 24.0)) {
            //标准型
            type = TYPE_HEALTHY;
        } else if (max <= pbf && (18.5 <= bmi && bmi < 24.0)) {
            //偏胖型
            type = TYPE_TOO_MUCH_FAT;
        } else if (pbf < min && 24.0 <= bmi) {
            //运动员型
            type = TYPE_SPORTSMAN;
        } else if ((min <= pbf && pbf < max) && 24.0 <= bmi) {
            //偏瘦肌肉量以上
            type = TYPE_OVERWEIGHT_MUSCLE;
        } else if (max <= pbf && 24.0 <= bmi) {
            //肥胖型
            type = TYPE_OBESITY;
        }
        return type;
    }

    @Override
    public int judgeFemaleWeight(double bmi) {
        // Bands are half-open on the upper end, so a BMI of exactly 25.0 is WEIGHT_LIGHT_FAT and
        // 30.0 is WEIGHT_MODERATE_FAT.
        int weightScale = 0;
        if (bmi < 18.5) {
            weightScale = WEIGHT_LIGHT;
        } else if (18.5 <= bmi && bmi < 25.0) {
            weightScale = WEIGHT_NORMAL;
        } else if (25.0 <= bmi && bmi < 30.0) {
            weightScale = WEIGHT_LIGHT_FAT;
        } else if (30.0 <= bmi && bmi < 35.0) {
            weightScale = WEIGHT_MODERATE_FAT;
        } else if (35.0 <= bmi && bmi < 40.0) {
            weightScale = WEIGHT_SEVERE_FAT;
        } else if (40.0 <= bmi) {
            weightScale = WEIGHT_EXTREME_FAT;
        }
        return weightScale;
    }

    @Override
    public int judgeMaleBody(double pbf, double bmi, double min, double max) {
        // Same grid and bounds as judgeFemaleBody; only the caller's min and max differ by sex.
        int type = 0;
        if (pbf < min && bmi < 18.5) {
            //偏瘦型
            type = TYPE_EMACIATION;
        } else if ((min <= pbf && pbf < max) && bmi < 18.5) {
            //缺乏运动
            type = TYPE_MUSCLE_DEFICIENCY;
        } else if (max <= pbf && bmi < 18.5) {
            //隐形肥胖
            type = TYPE_RECESSIVE_OBESITY;
        } else if (pbf < min && (18.5 <= bmi && bmi < 24.0)) {
            //偏瘦肌肉量以下型
            type = TYPE_LOW_FAT;
        } else if ((min <= pbf && pbf < max) && (18.5 <= bmi && bmi < 24.0)) {
            //标准型
            type = TYPE_HEALTHY;
        } else if (max <= pbf && (18.5 <= bmi && bmi < 24.0)) {
            //偏胖型
            type = TYPE_TOO_MUCH_FAT;
        } else if (pbf < min && 24.0 <= bmi) {
            //运动员型
            type = TYPE_SPORTSMAN;
        } else if ((min <= pbf && pbf < max) && 24.0 <= bmi) {
            //偏瘦肌肉量以上
            type = TYPE_OVERWEIGHT_MUSCLE;
        } else if (max <= pbf && 24.0 <= bmi) {
            //肥胖型
            type = TYPE_OBESITY;
        }
        return type;
    }

    public int judgeMaleBodyFat(double pbf) {
        int status = 0;
        // Same inclusive 0.1 to 0.2 band as the no-argument version, applied to a caller-supplied
        // fraction.
        if ((pbf >= 0.1) && (pbf <= 0.2)) {
            status = 2;
        } else {
            if (pbf < 0.1) {
                status = 1;
            } else {
                if (pbf > 0.2) {
                    status = 3;
                }
            }
        }
        return status;
    }

    @Override
    public int judgeMaleWeight(double bmi) {
        //男性体重范围计算bmi
        int weightScale = 0;
        // Thresholds match judgeFemaleWeight exactly, so for a given BMI the two always agree.
        if (bmi < 18.5) {
            weightScale = WEIGHT_LIGHT;
        } else if (18.5 <= bmi && bmi < 25.0) {
            weightScale = WEIGHT_NORMAL;
        } else if (25.0 <= bmi && bmi < 30.0) {
            weightScale = WEIGHT_LIGHT_FAT;
        } else if (30.0 <= bmi && bmi < 35.0) {
            weightScale = WEIGHT_MODERATE_FAT;
        } else if (35.0 <= bmi && bmi < 40.0) {
            weightScale = WEIGHT_SEVERE_FAT;
        } else if (40.0 <= bmi) {
            weightScale = WEIGHT_EXTREME_FAT;
        }
        return weightScale;
    }

    @Override
    public int judgeVisceralFat(double visceralFat) {
        // Above 14 is 3, 10 to 14 inclusive is 2 and above 0 but below 10 is 1; zero, negative
        // values and NaN stay 0. For example, 12 gives 2 and 9.5 gives 1.
        int status = 0;
        if (visceralFat > 14) {
            status = 3;
        } else if (visceralFat >=10 && visceralFat <= 14) {
            status = 2;
        } else if (visceralFat >0 && visceralFat < 10) {
            status = 1;
        }
        return status;
    }

    public int judgeFemaleBodyFat(double pbf) {
        // Same inclusive 0.18 to 0.28 band as judgeFemaleBody's no-argument counterpart, applied
        // to a caller-supplied fraction; a value of 0.3 returns 3.
        int status = 0;
        if ((pbf >= 0.18) && (pbf <= 0.28)) {
            status = 2;
        } else {
            if (pbf < 0.18) {
                status = 1;
            } else {
                if (pbf > 0.28) {
                    status = 3;
                }
            }
        }
        return status;
    }

}
