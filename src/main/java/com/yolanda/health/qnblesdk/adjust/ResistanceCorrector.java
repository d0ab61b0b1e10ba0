/*
 * Clamps the two resistance readings of a measurement so each stays within a fixed band around its
 * configured base value. It edits the measurement's data in place and returns the same bean.
 */
package com.yolanda.health.qnblesdk.adjust;

import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.yolanda.health.qnblesdk.util.WeightFormatter;

public class ResistanceCorrector implements ResistanceAdjust {
    private int base500;
    private int base50;
    private Double tolerance;

    public ResistanceCorrector(int base50, int base500, Double tolerance) {
        this.base50 = base50;
        this.base500 = base500;
        this.tolerance = tolerance;
    }

    @Override
    public ScaleMeasuredBean adjustResistance(ScaleMeasuredBean scaleMeasuredBean) {
        BleScaleData measureData = scaleMeasuredBean.getData();
        int r50 = measureData.getResistance50();
        int r500 = measureData.getResistance500();
        // A zero 50 reading skips all clamping, including the 500 reading, and the bean comes back
        // untouched.
        if (r50 == 0) {
            return scaleMeasuredBean;
        }
        // The band's half-width is twenty times the tolerance. For example, tolerance 1.5 gives
        // 30, so with base50 500 a reading of 540 becomes 530 and 470 stays. The tolerance must be
        // non-null because it is unboxed here.
        double limit = 20.0 * tolerance;
        int offset50 = r50 - base50;
        int offset500 = r500 - base500;

        if (Math.abs(offset50) > limit) {
            if (offset50 > 0) {
                measureData.setResistance50(WeightFormatter.roundToInt(base50 + limit));
            } else {
                measureData.setResistance50(WeightFormatter.roundToInt(base50 - limit));
            }
        }

        // The 500 reading is clamped on its own, using the same limit.
        if (Math.abs(offset500) > limit) {
            if (offset500 > 0) {
                measureData.setResistance500(WeightFormatter.roundToInt(base500 + limit));
            } else {
                measureData.setResistance500(WeightFormatter.roundToInt(base500 - limit));
            }
        }
        return scaleMeasuredBean;
    }
}
