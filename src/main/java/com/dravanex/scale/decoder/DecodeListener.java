/*
 * Receives decoder output: live weights, one finished bean, integer state codes and batches of
 * stored beans.
 */
package com.dravanex.scale.decoder;

import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;

/**
 * 解码结果：实时体重、最终结果、测量状态、秤上存储的数据。
 */
public interface DecodeListener {

    void onGetRealTimeWeight(double weight, double leftWeight);

    void onGetData(ScaleMeasuredBean scaleMeasuredBean);

    /**
     * Gets each value passed to BaseDecoder.setState.
     */
    void onMeasureStateChange(int state);

    void onGetStoreData(List<ScaleMeasuredBean> storeDatas);
}
