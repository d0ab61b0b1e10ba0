/*
 * Callback that delivers the current step, distance and calorie totals.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.SportData;

/**
 * 当前计步数据
 */
public interface ISportDataListener {
    void onSportDataChange(SportData sportData);
}
