package com.medica.xiangshui.jni.sleepdot;

/**
 * Stand-in for the result object of the vendor's native sleep-dot analysis (com.medica.xiangshui.jni, absent
 * from the tree); filled by the stand-in AlgorithmUtils.sleepdot. Times are in minutes, arrays hold one value
 * per monitored minute, percentages are of the sleep period (falling asleep to getting up).
 */
public class SleepDotAlgorithmOut {
    /** 0 valid; 0x100 nobody in bed, 0x200 no sleep found (both invalid); 0x001 left the bed in the night */
    public int flaginvalid;
    /** minutes from the record's start to the first minute in bed */
    public int offsetMS;
    public int monitormins;
    public int[] motion_intensity = new int[0];
    /** 0 awake, 1 light, 2 REM, 3 deep */
    public int[] sleep_stage = new int[0];
    public float[] sleep_curve = new float[0];
    /** 1 body motion, 4 out of bed */
    public short[] sleep_event = new short[0];
    public String analysVer;
    public int latencymins;
    public int getupwakemins;
    public int sleepscore;
    public int sleepefficient;
    public int motionfreq;
    public int waketimesdurs;
    public int wakeminsdurs;
    public int wakemins;
    public int deepmins;
    public int lightmins;
    public int transmins;
    public int deeppercent;
    public int lightpercent;
    public int transpercent;
    public int wakepercent;
    /** score deductions: sleep time (positive: too long, negative: too short), falling asleep, wake count,
     * efficiency, effective (deep) sleep, body motion, bedtime */
    public short markitem01, markitem02, markitem03, markitem04, markitem05, markitem06, markitem07;

    public int getFlaginvalid() {
        return flaginvalid;
    }

    public int getOffsetMS() {
        return offsetMS;
    }

    public int getMonitormins() {
        return monitormins;
    }

    public int[] getMotion_intensity() {
        return motion_intensity;
    }

    public int[] getSleep_stage() {
        return sleep_stage;
    }

    public float[] getSleep_curve() {
        return sleep_curve;
    }

    public short[] getSleep_event() {
        return sleep_event;
    }

    public String getAnalysVer() {
        return analysVer;
    }

    public int getLatencymins() {
        return latencymins;
    }

    public int getGetupwakemins() {
        return getupwakemins;
    }

    public int getSleepscore() {
        return sleepscore;
    }

    public int getSleepefficient() {
        return sleepefficient;
    }

    public int getMotionfreq() {
        return motionfreq;
    }

    public int getWaketimesdurs() {
        return waketimesdurs;
    }

    public int getWakeminsdurs() {
        return wakeminsdurs;
    }

    public int getWakemins() {
        return wakemins;
    }

    public int getDeepmins() {
        return deepmins;
    }

    public int getLightmins() {
        return lightmins;
    }

    public int getTransmins() {
        return transmins;
    }

    public int getDeeppercent() {
        return deeppercent;
    }

    public int getLightpercent() {
        return lightpercent;
    }

    public int getTranspercent() {
        return transpercent;
    }

    public int getWakepercent() {
        return wakepercent;
    }

    public short getMarkitem01() {
        return markitem01;
    }

    public short getMarkitem02() {
        return markitem02;
    }

    public short getMarkitem03() {
        return markitem03;
    }

    public short getMarkitem04() {
        return markitem04;
    }

    public short getMarkitem05() {
        return markitem05;
    }

    public short getMarkitem06() {
        return markitem06;
    }

    public short getMarkitem07() {
        return markitem07;
    }
}
