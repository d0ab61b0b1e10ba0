/*
 * Holds one stored weighing record: weight in grams, kilograms, pounds and stone, a precision and
 * scale division for each unit, a timestamp, heart rate, electrode count, up to five impedance
 * values and a reference to an ICWeightCenterData. Fields are public, and each accessor reads or
 * writes one field with no check or conversion, so nothing keeps the unit fields consistent with
 * each other. There is no constructor, so unlike ICWeightData the electrode count starts at 0
 * instead of 4 and centerData starts as null.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * 体脂秤历史数据
 */
public class ICWeightHistoryData implements Cloneable  {
    public int weight_g;   //体重 单位 g
    public double weight_kg; //体重 单位 kg
    public double weight_lb; //体重 单位 lb
    public int weight_st;     //体重 单位 st
    public double weight_st_lb; //体重 单位 st lb
    public int precision_kg;      //体重精度 单位 kg
    public int precision_lb;      //体重精度 单位 lb
    public int precision_st_lb;   //体重精度 单位 st lb
    public int kg_scale_division; //体重分度值 单位 kg
    public int lb_scale_division; //体重分度值 单位 lb
    /**
     * time is an int here, while the kitchen and ruler readings and ICWeightData use long. Values
     * above 2,147,483,647 cannot be stored, and a larger long narrowed into this field with a cast
     * would wrap.
     */
    public int time; //数据生成时间戳
    public int hr; //单次心率
    public int electrode; //电极数
    public double imp; //相抗值
    public double imp2; //相抗值2
    public double imp3; //相抗值3
    public double imp4; //相抗值4
    public double imp5; //相抗值5
    /**
     * This class never creates this object, so code that reads it must check for null until
     * setCenterData or a direct assignment sets it.
     */
    public ICWeightCenterData centerData;

    @Override
    protected ICWeightHistoryData clone(){
        try
        {
            return (ICWeightHistoryData) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public int getWeight_g() {
        return weight_g;
    }

    public void setWeight_g(int weight_g) {
        this.weight_g = weight_g;
    }

    public double getWeight_kg() {
        return weight_kg;
    }

    public void setWeight_kg(double weight_kg) {
        this.weight_kg = weight_kg;
    }

    public double getWeight_lb() {
        return weight_lb;
    }

    public void setWeight_lb(double weight_lb) {
        this.weight_lb = weight_lb;
    }

    public int getWeight_st() {
        return weight_st;
    }

    public void setWeight_st(int weight_st) {
        this.weight_st = weight_st;
    }

    public double getWeight_st_lb() {
        return weight_st_lb;
    }

    public void setWeight_st_lb(double weight_st_lb) {
        this.weight_st_lb = weight_st_lb;
    }

    public int getPrecision_kg() {
        return precision_kg;
    }

    public void setPrecision_kg(int precision_kg) {
        this.precision_kg = precision_kg;
    }

    public int getPrecision_lb() {
        return precision_lb;
    }

    public void setPrecision_lb(int precision_lb) {
        this.precision_lb = precision_lb;
    }

    public int getPrecision_st_lb() {
        return precision_st_lb;
    }

    public void setPrecision_st_lb(int precision_st_lb) {
        this.precision_st_lb = precision_st_lb;
    }

    public int getKg_scale_division() {
        return kg_scale_division;
    }

    public void setKg_scale_division(int kg_scale_division) {
        this.kg_scale_division = kg_scale_division;
    }

    public int getLb_scale_division() {
        return lb_scale_division;
    }

    public void setLb_scale_division(int lb_scale_division) {
        this.lb_scale_division = lb_scale_division;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getElectrode() {
        return electrode;
    }

    public void setElectrode(int electrode) {
        this.electrode = electrode;
    }

    public double getImp() {
        return imp;
    }

    public void setImp(double imp) {
        this.imp = imp;
    }

    public double getImp2() {
        return imp2;
    }

    public void setImp2(double imp2) {
        this.imp2 = imp2;
    }

    public double getImp3() {
        return imp3;
    }

    public void setImp3(double imp3) {
        this.imp3 = imp3;
    }

    public double getImp4() {
        return imp4;
    }

    public void setImp4(double imp4) {
        this.imp4 = imp4;
    }

    public double getImp5() {
        return imp5;
    }

    public void setImp5(double imp5) {
        this.imp5 = imp5;
    }

    public ICWeightCenterData getCenterData() {
        return centerData;
    }

    public void setCenterData(ICWeightCenterData centerData) {
        this.centerData = centerData;
    }
}
