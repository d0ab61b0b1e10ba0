/*
 * Turns one stored sleep-dot history (a Summary plus a Detail holding three int series) into an
 * Analysis. It converts the series to char arrays and runs the native sleepdot algorithm with the
 * summary start time and the local time-zone offset in seconds, then copies the outputs into an
 * Analysis. Along the way it writes a data status into the HistoryData (-1 invalid, 0 report, 1
 * complete). It also rewrites the summary's start time and record count from the algorithm output,
 * so callers should read the summary only after this call. Null is returned whenever the status is
 * negative.
 */
package com.pelrerex.sdk.core.sleepdot.util;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.medica.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;
import com.pelrerex.sdk.core.sleepdot.domain.Analysis;
import com.pelrerex.sdk.core.sleepdot.domain.Detail;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.Summary;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.TimeUtil;

public class AnalysisUtil {

    public static Analysis analysData(HistoryData historyData) {

        Summary summary = historyData.getSummary();
        Detail detail = historyData.getDetail();
        if (summary == null || detail == null) {
            historyData.setDataStatus(-1);
            return null;
        }
        int recordCount = summary.getRecordCount();
        // Short recordings are rejected before the native call, with status -1 already set so the
        // caller can tell why null came back.
        if (recordCount < SleepConfig.LESS_REPORT_MIN) {
            historyData.setDataStatus(-1); //无效数据
            return null;
        }
        char[] feature1 = ByteUtil.int2CharArray(detail.getFeature1());
        char[] feature2 = ByteUtil.int2CharArray(detail.getFeature2());
        char[] status = ByteUtil.int2CharArray(detail.getStatusFlag());

        int miniFresh = 0;

        int timeSecond = TimeUtil.getTimeZoneSecond();

        SleepDotAlgorithmOut algorithmOut = AlgorithmUtils.sleepdot(summary.getStartTime(), feature1, feature2, status, miniFresh, timeSecond);
        if (algorithmOut == null) {
            historyData.setDataStatus(-1); //算法返回null
            return null;
        }
        // A nonzero invalid flag is tolerated only with at least 270 records; for example, 250
        // records with flag 0x1 are rejected here.
        if (algorithmOut.getFlaginvalid()!=0 && recordCount<270){
            historyData.setDataStatus(-1); //无效数据
            return null;
        }
        // Any bit inside mask 0x300 rejects the data whatever the record count.
        if ((algorithmOut.getFlaginvalid()&0x300)!=0 ) {
            historyData.setDataStatus(-1); //无效数据
            return null;
        }
        //设置完成状态
        if (algorithmOut.getFlaginvalid() != 0 && recordCount >= 270) {
            // Reached with a nonzero flag outside 0x300 and at least 270 records, e.g. 300 records
            // with flag 0x1 gives status 1.
            historyData.setDataStatus(1); //完成的数据
        } else if (algorithmOut.getFlaginvalid() == 0 && recordCount >= 180) {
            historyData.setDataStatus(0); //报告
        } else {
            historyData.setDataStatus(-1); //无效数据
        }
        Analysis analysis = new Analysis();

        // The offset is multiplied by 60 before it is added, so an offset of 15 moves the start
        // 900 later on the seconds timestamp.
        summary.setStartTime(summary.getStartTime() + algorithmOut.getOffsetMS() * 60);
        // The record count is replaced only when the algorithm reports nonzero monitored minutes;
        // otherwise the original count stays.
        if (algorithmOut.getMonitormins() != 0) {
            summary.setRecordCount(algorithmOut.getMonitormins());
        }

        /**
         * 解析算法返回的结果
         */

        int length = (short) algorithmOut.getMonitormins();
        // Each per-minute array is sized by the monitored minutes, and the loop reads that many
        // entries from each algorithm array.
        byte[] sleepCurveArry = new byte[length];
        float[] sleepCurveValueArry = new float[length];
        short[] sleepCurveStatusArry = new short[length];
        int[] motionIntensityArry = new int[length];
        for (int i = 0; i < length; i++) {
            motionIntensityArry[i] = algorithmOut.getMotion_intensity()[i];

            sleepCurveArry[i] = (byte) algorithmOut.getSleep_stage()[i];
            sleepCurveValueArry[i] = algorithmOut.getSleep_curve()[i];
            sleepCurveStatusArry[i] = algorithmOut.getSleep_event()[i];
        }

        analysis.setAlgorithmVer(algorithmOut.getAnalysVer());
        analysis.setFallAlseepAllTime(algorithmOut.getLatencymins());//入睡总时长耗时
        analysis.setSleepScore(algorithmOut.getSleepscore()); //睡眠总评分
        // Duration is monitored minutes minus wake-before-getup minutes minus latency, e.g. 480 -
        // 20 - 15 = 445.
        int sleepduration = length - algorithmOut.getGetupwakemins() - algorithmOut.getLatencymins();
        analysis.setDuration(sleepduration);
        analysis.setSleepEfficient(algorithmOut.getSleepefficient()); //睡眠效率
        analysis.setMotionfreqLevel(algorithmOut.getMotionfreq()); //体动次数
        analysis.setSleepCurveArray(sleepCurveValueArry); //整体睡眠曲线
        analysis.setSleepCurveStatusArray(sleepCurveStatusArry); //整体睡眠状态
        analysis.setMotionIntensityArray(motionIntensityArry); //整体体动强度

        analysis.setWakeTimes(algorithmOut.getWaketimesdurs());
        analysis.setWakeAllTime(algorithmOut.getWakeminsdurs());

        analysis.setDeepSleepPerc(algorithmOut.getDeeppercent()); //深睡占比
        analysis.setInSleepPerc(algorithmOut.getTranspercent());
        analysis.setLightSleepPerc(algorithmOut.getLightpercent());
        analysis.setWakeSleepPerc(algorithmOut.getWakepercent()); //中途醒来
        analysis.setDeepSleepAllTime(algorithmOut.getDeepmins());
        analysis.setWakeAndLeaveBedBeforeAllTime(algorithmOut.getGetupwakemins());
        analysis.setWakeAllTime(algorithmOut.getWakemins());
        analysis.setLightSleepAllTime(algorithmOut.getLightmins());
        analysis.setInSleepAllTime(algorithmOut.getTransmins());
        analysis.setDeepSleepAllTime(algorithmOut.getDeepmins());

        //评分异常项
        //睡眠时长
        short markitem01 = algorithmOut.getMarkitem01();
        // A positive item is stored as an increase scale and a negative one as its magnitude in
        // the decrease scale; zero sets neither.
        if (markitem01 > 0) {
            analysis.setMd_sleep_time_increase_scale(algorithmOut.getMarkitem01());
        } else if (markitem01 < 0) {
            analysis.setMd_sleep_time_decrease_scale((short) Math.abs(algorithmOut.getMarkitem01()));
        }
        //入睡时间
        analysis.setMd_fall_asleep_time_decrease_scale(algorithmOut.getMarkitem02());
        //醒来次数
        analysis.setMd_wake_cnt_decrease_scale(algorithmOut.getMarkitem03());
        //睡眠效率
        analysis.setMd_sleep_efficiency_decrease_scale(algorithmOut.getMarkitem04());
        //有效睡眠（深睡、浅睡、快速眼动）
        analysis.setMd_perc_effective_sleep_decrease_scale(algorithmOut.getMarkitem05());
        //体动次数
        analysis.setMd_body_move_decrease_scale(algorithmOut.getMarkitem06());
        //入睡时刻
        analysis.setMd_start_time_decrease_scale(algorithmOut.getMarkitem07());

        // Uses the record count as rewritten above, so monitored minutes under 180 yield flag 2
        // even though the input passed the earlier check.
        if (summary.getRecordCount() >= SleepConfig.LESS_REPORT_MIN) {
            analysis.setReportFlag(1);
        } else {
            analysis.setReportFlag(2);
        }

        // Both stamps add minutes times 60 to the shifted start: for example, 480 records with 20
        // getup-wake minutes put wake-up at start + 27600.
        int fallasleep = summary.getStartTime() + analysis.getFallAlseepAllTime() * 60;
        int wakeup = summary.getStartTime() + (summary.getRecordCount() - analysis.getWakeAndLeaveBedBeforeAllTime()) * 60;
        analysis.setFallsleepTimeStamp(fallasleep);
        analysis.setWakeupTimeStamp(wakeup);

        if (historyData.getDataStatus() >= 0) {
            return analysis;
        } else {
            return null;
        }
    }
}
