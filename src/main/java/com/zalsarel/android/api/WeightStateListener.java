/*
 * Receives weighing events: changing live weights, the uploaded result with its code, and the
 * scale's return to idle.
 */
package com.zalsarel.android.api;

import com.zalsarel.android.api.net.dto.DTOPersonalAnalyticsData;
import com.zalsarel.lib.core.BleScannerJB;

public interface WeightStateListener {

    void onWeighting(double weight);

    void onWeightCompleted(int resultCode, DTOPersonalAnalyticsData results);

    void onIdle(BleScannerJB.ScaleMode currentScaleMode);

}
