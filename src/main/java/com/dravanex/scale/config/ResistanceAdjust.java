/*
 * Single-method hook that maps one measured bean to an adjusted bean.
 */
package com.dravanex.scale.config;

import com.dravanex.scale.model.ScaleMeasuredBean;

/**
 * 修正测得的阻抗。
 */
public interface ResistanceAdjust {

    ScaleMeasuredBean adjustResistance(ScaleMeasuredBean scaleMeasuredBean);
}
