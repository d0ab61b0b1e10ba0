/*
 * Turns a list of device records into summaries per half hour. In every method, records whose time
 * is null or fails DateUtil.isDateVailt are skipped. The rate and sport methods place each
 * remaining record in one of 48 slots, using its minute of the day divided by 30. They label each
 * slot with the date of the last valid record, and for type 0 they stop at the slot holding the
 * current system time. getHalfHourBp filters records without slotting them, and getAllStep totals
 * steps.
 */
package com.evmero.protocol.util;

import com.evmero.protocol.model.datas.HalfHourBpData;
import com.evmero.protocol.model.datas.HalfHourRateData;
import com.evmero.protocol.model.datas.HalfHourSportData;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.TimeData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HalfHourDataUtil {

    /**
     * Returns one entry per slot with a nonzero average. Any type other than 0 covers all 48
     * slots, but empty slots are left out, so the list can be shorter than the slot range.
     */
    public List<HalfHourRateData> getHalfHourRate(List<OriginData> originDatas, int type) {
        List<HalfHourRateData> rateDatas = new ArrayList<>();
        Iterator<OriginData> iterator = originDatas.iterator();
        // Parallel arrays indexed by slot 0..47. rate holds the sum of accepted readings and time2
        // holds their count, which the output loop divides.
        int[] rate = new int[24 * 2];
        int[] step = new int[24 * 2];
        int[] time2 = new int[24 * 2];
        int[] sport = new int[24 * 2];
        OriginData originData;
        TimeData mTime = null;
        while (iterator.hasNext()) {
            originData = iterator.next();
            TimeData recordTime = originData.getmTime();
            if (recordTime == null) {
                continue;
            }
            String time = recordTime.getDateAndClockForDb();
            if (!DateUtil.isDateVailt(time)) {
                continue;
            }
            mTime = recordTime;
            int hour = mTime.getHour();
            int minute = mTime.getMinute();
            int rate_now = originData.getRateValue();
            int step_now = originData.getStepValue();
            int sport_now = originData.getSportValue();
            // Example: readings at 13:40 and 13:45 give (13*60+40)/30 = 27 and (13*60+45)/30 = 27,
            // so both land in slot 27. The output loop labels that slot 27/2 = 13 hours and, since
            // 27 is odd, 30 minutes.
            int position = (hour * 60 + minute) / 30;
            step[position] += step_now;
            sport[position] += sport_now;
            // Only readings from 30 to 200 inclusive count. A reading of 0 or 250 still adds its
            // steps but neither its value nor its count, so it does not pull the average down.
            if (rate_now <= 200 && rate_now >= 30) {
                rate[position] += rate_now;
                time2[position] += 1;
                VPLogger.d("time," + "=" + mTime.getDateAndClockForDb() + ",postion=" + position + ",心率：" + rate_now);
            }
        }
        // mTime holds the time of the last record with a valid date, and its year, month and day
        // label every output slot, so all input should fall on the same day.
        if (mTime == null) {
            return rateDatas;
        }
        int endposion = 24 * 60 / 30 - 1;

        if (type == 0) {
            //只取到当前时间为止的数据
            int hour = TimeData.getSysHour();
            int miute = TimeData.getSysMiute();
            // For example, at 09:10 this is 550/30 = 18, so slots 0..18 are built, including the
            // 09:00 slot still in progress.
            endposion = (hour * 60 + miute) / 30;
        }
        for (int i = 0; i <= endposion; i++) {
            TimeData timeData = new TimeData();
            timeData.setYear(mTime.getYear());
            timeData.setMonth(mTime.getMonth());
            timeData.setDay(mTime.getDay());
            timeData.setHour(i / 2);
            timeData.setMinute(i % 2 == 0 ? 0 : 30);
            //数据均值化
            int rateItem = 0;
            // Integer division truncates: readings of 70 and 81 give 151/2 = 75. A slot with no
            // accepted reading keeps rateItem at 0, and the check below drops it.
            if (rate[i] != 0 && time2[i] != 0) {
                rateItem = rate[i] / time2[i];
                VPLogger.i("time=" + timeData.getDateAndClockForDb() + "心率平均：" + rate[i] + "/" + time2[i] + "=" + rate[i] / time2[i]);
            }
            int rateCurrent = rateItem;

            String time = timeData.getDateAndClockForDb();
            // The label is rebuilt from mTime's date plus the slot time, and a label that fails
            // validation is skipped rather than emitted.
            if (!DateUtil.isDateVailt(time)) {
                VPLogger.e("5分钟原始[心率]数据 日期不合法：" + time);
                continue;
            }
            if (rateCurrent != 0) {
                HalfHourRateData rateData = new HalfHourRateData(timeData, rateCurrent);
                rateDatas.add(rateData);
            }
        }

        return rateDatas;
    }


    /**
     * Uses the same slotting as getHalfHourRate, but values are summed, not averaged, and no range
     * filter applies. Distance and calorie are summed as doubles, so fractional parts are kept.
     */
    public List<HalfHourSportData> getHalfHourSport(List<OriginData> originDatas, int type) {
        List<HalfHourSportData> sportDatas = new ArrayList<>();
        Iterator<OriginData> iterator = originDatas.iterator();
        TimeData mTime = null;
        OriginData originData;
        int[] step = new int[24 * 2];//步数
        int[] sport = new int[24 * 2];//运动量
        double[] distance = new double[24 * 2];//距离
        double[] calorie = new double[24 * 2];//卡路里
        while (iterator.hasNext()) {
            originData = iterator.next();
            TimeData recordTime = originData.getmTime();
            if (recordTime == null) {
                continue;
            }
            String time = recordTime.getDateAndClockForDb();
            if (!DateUtil.isDateVailt(time)) {
                continue;
            }
            mTime = recordTime;
            int hour = mTime.getHour();
            int minute = mTime.getMinute();
            int step_now = originData.getStepValue();
            int sport_now = originData.getSportValue();
            int rate_now = originData.getRateValue();
            double distance_now = originData.getDisValue();
            double calorie_now = originData.getCalValue();

            int position = (hour * 60 + minute) / 30;
            step[position] += step_now;
            sport[position] += sport_now;
            distance[position] += distance_now;
            calorie[position] += calorie_now;
            VPLogger.d("time," + "=" + mTime.getDateAndClockForDb() + ",postion=" + position + ",心率：" + rate_now);
        }
        if (mTime == null) {
            return sportDatas;
        }
        int endposion = 24 * 60 / 30 - 1;
        if (type == 0) {
            //只取到当前时间为止的数据
            int hour = TimeData.getSysHour();
            int miute = TimeData.getSysMiute();
            endposion = (hour * 60 + miute) / 30;
        }
        for (int i = 0; i <= endposion; i++) {
            TimeData timeData = new TimeData();
            timeData.setYear(mTime.getYear());
            timeData.setMonth(mTime.getMonth());
            timeData.setDay(mTime.getDay());
            timeData.setHour(i / 2);
            timeData.setMinute(i % 2 == 0 ? 0 : 30);
            String time = timeData.getDateAndClockForDb();
            if (!DateUtil.isDateVailt(time)) {
                VPLogger.e("5分钟原始[心率]数据 日期不合法：" + time);
                continue;
            }

            // A slot is emitted only when its sport sum is nonzero. A slot with steps but a sport
            // sum of 0 is dropped, together with its steps, distance and calorie.
            if (sport[i] != 0) {
                HalfHourSportData sportData = new HalfHourSportData(timeData, step[i], sport[i], distance[i], calorie[i]);
                sportDatas.add(sportData);
            }
        }

        return sportDatas;
    }

    /**
     * Each record that passes the date and pressure checks becomes its own entry with its own
     * time, in input order. No slotting or averaging happens, and an empty input gives an empty
     * list.
     */
    public List<HalfHourBpData> getHalfHourBp(List<OriginData> originDatas) {
        List<HalfHourBpData> bpDatas = new ArrayList<>();
        Iterator<OriginData> iterator = originDatas.iterator();
        OriginData originData;
        while (iterator.hasNext()) {
            originData = iterator.next();
            TimeData mTime = originData.getmTime();
            if (mTime == null) {
                continue;
            }
            String time = mTime.getDateAndClockForDb();
            if (!DateUtil.isDateVailt(time)) {
                VPLogger.e("Original日期不合法：" + time);
                continue;
            }
            int bloodPressureH = originData.getHighValue();
            int bloodPressureL = originData.getLowValue();
            if (!isPressureVailt(bloodPressureH, bloodPressureL)) {//过滤不合适的值
                continue;
            }
            VPLogger.i("bphisttory-bloodPressure-time:" + mTime.getColck());
            HalfHourBpData originBpData = new HalfHourBpData(mTime, bloodPressureH, bloodPressureL);
            bpDatas.add(originBpData);
        }
        return bpDatas;
    }

    /**
     * Sums the step value of every record with a valid date, across any number of days. Returns 0
     * for an empty list.
     */
    public int getAllStep(List<OriginData> originDatas) {
        List<HalfHourBpData> bpDatas = new ArrayList<>();
        Iterator<OriginData> iterator = originDatas.iterator();
        OriginData originData;
        int totalStep = 0;
        while (iterator.hasNext()) {
            originData = iterator.next();
            TimeData mTime = originData.getmTime();
            if (mTime == null) {
                continue;
            }
            String time = mTime.getDateAndClockForDb();
            if (!DateUtil.isDateVailt(time)) {
                VPLogger.e("Original日期不合法：" + time);
                continue;
            }
            totalStep += originData.getStepValue();
        }
        return totalStep;
    }

    /**
     * Both ranges are inclusive, and the high and low values are checked separately. For example,
     * 120/80 and 60/20 pass, while 301/80 and 120/19 fail.
     */
    private boolean isPressureVailt(int high, int low) {
        if (high < 60 || high > 300) {
            return false;
        }
        if (low < 20 || low > 200) {
            return false;
        }
        return true;
    }
}
