/*
 * A DataBean that groups measurement beans by type. Each add method takes one bean of a type,
 * paired with a getter returning an ArrayList of that type. Being a DataBean, it fits the generic
 * data callbacks and can be parcelled.
 */
package cn.jalvovio.lib.model;

import java.util.ArrayList;

public interface AllDeviceDataBean extends DataBean {

    public void addBlood_glcose(BloodGlucoseBean data);

    public void addBlood_press(BloodPressureBean data);

    public void addHeart(HeartBean data);

    public void addSleep(SleepBean data);

    public void addSlimming(SlimmingBean data);

    public void addSpo2(Spo2Bean data);

    public void addSport(SportBean data);
    
    /**
     * Takes TemperatureBean items, read back through getTemperatureList.
     */
    public void addTtemperatureBean(TemperatureBean data);


    public ArrayList<BloodGlucoseBean> getBlood_glcoseList();
    public ArrayList<BloodPressureBean> getBlood_pressList() ;
    public ArrayList<HeartBean> getHeartList() ;
    public ArrayList<SleepBean> getSleepList() ;
    public ArrayList<SlimmingBean> getSlimmingList() ;
    public ArrayList<Spo2Bean> getSpo2List() ;
    public ArrayList<SportBean> getSportList() ;
    public ArrayList<TemperatureBean> getTemperatureList() ;
}
