package com.dravanex.scale.config;

import android.support.annotation.IntRange;

/**
 * 对体脂秤进行一些配置
 */
public interface DecoderConfigAdapter {

    /**
     * 设置单位
     *
     * @param unit 单位
     */
    boolean setupUnit(int unit);

    /**
     * 设置静置之后灯灭掉的时间
     *
     * @param lightInterval 时间间隔
     */
    boolean setupLightTime(@IntRange(from = 10, to = 20) int lightInterval);
}
