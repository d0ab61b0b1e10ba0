package com.lakala.platform;

import com.lakala.platform.device.entity.SportsRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Lakala platform's (no registry serves it) decorator of the band's sport record: each hour's
 * steps with the distance covered since the day began (steps x step length) and the hour's calories
 * (0.75 kcal per kg and km walked, 1.036 running; the running step is 1.5 walking steps long), for a 60 kg wearer.
 */
public class LDSportRecordLKLDecorator {
    private final LDSportRecord record;
    private final int stepSize;

    /** @param stepSize the walking step length (cm) */
    public LDSportRecordLKLDecorator(LDSportRecord record, int stepSize) {
        this.record = record;
        this.stepSize = stepSize;
    }

    public List<SportsRecord.SportsRecordHourItem> getRecord() {
        List<SportsRecord.SportsRecordHourItem> items = new ArrayList<>();
        double meters = 0;
        for (LDSportRecord.LDSportRecordItem item : record.getSportRecordItems()) {
            double walk = item.getWalkCount() * stepSize / 100d;
            double run = item.getRunCount() * stepSize * 1.5 / 100d;
            meters += walk + run;
            int calorie = (int) Math.round(60 * (walk * 0.75 + run * 1.036) / 1000);
            items.add(new SportsRecord.SportsRecordHourItem(item.getHour(), item.getWalkCount(), item.getRunCount(),
                    (int) Math.round(meters), calorie));
        }
        return items;
    }
}
