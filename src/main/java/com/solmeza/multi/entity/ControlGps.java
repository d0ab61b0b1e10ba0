package com.solmeza.multi.entity;

/**
 *  App控制GPS开启或关闭。
 */
public class ControlGps {
    /**
     * GPS的开启或关闭。
     */
    public int operate;
    /**
     * 设置GPS的开启或关闭时指定类型的GPS 
     * 0,0 代表 GPS部分类型，主要指GPS L1(粗计算卫星) BIT[0]: 6 代表 保留位
     * 7 ,1代表GPS L5(精准计算卫星)  BIT[7]: 8~15 代表保留位
     */
    public int type;

    /**
     * Prints operate and type as raw ints; type is a bit field, so read it in binary.
     */
    @Override
    public String toString() {
        return "ControlGps{" +
                "operate=" + operate +
                ", type=" + type +
                '}';
    }
}
