/*
 * Getter and setter pairs for a DataBean measurement record: device serial and number, a string
 * data source, a profile id, weight, an int fat_scale, six float values from muscle to bone_mass,
 * a long measure time and an int operation type.
 */
package cn.jalvovio.lib.model;

public interface SlimmingBean extends DataBean {
    public String getDevice_sn();

    public void setDevice_sn(String device_sn);

    public String getDevice_no();

    public void setDevice_no(String device_no);

    public String getData_source();

    public void setData_source(String data_source);

    public int getOpen_profile_id();

    public void setOpen_profile_id(int open_profile_id);

    /**
     * Weight alone is a double; every other numeric value here is a float or an int.
     */
    public double getWeight();

    public void setWeight(double weight);

    public int getFat_scale();

    public void setFat_scale(int fat_scale);

    public float getMuscle();

    public void setMuscle(float muscle);

    public float getFat_ratio();

    public void setFat_ratio(float fat_ratio);

    public float getBmi();

    public void setBmi(float bmi);

    public float getMoisture();

    public void setMoisture(float moisture);

    public float getMetabolism();

    public void setMetabolism(float metabolism);

    public float getBone_mass();

    public void setBone_mass(float bone_mass);

    public long getMeasure_time();

    public void setMeasure_time(long measure_time);

    public int getOperationType();

    public void setOperationType(int operationType);
}
