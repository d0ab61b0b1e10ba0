/*
 * Single-method callback that is handed one ScaleInfo per call.
 */
package com.dravanex.scale.config;

import com.dravanex.scale.model.ScaleInfo;

public interface RealScaleInfoListener {

    void onScaleInfo(ScaleInfo scaleInfo);
}
