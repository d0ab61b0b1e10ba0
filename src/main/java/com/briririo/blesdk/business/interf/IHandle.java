package com.briririo.blesdk.business.interf;

import android.content.Context;

import com.briririo.blesdk.business.bean.RequestData;

/**
 * Scale parser contract. Every setup method returns the handle so calls can be chained. Call
 * initData again after switching to another scale.
 */
public interface IHandle {
    /**
     * 保存与用户有关的信息，每切换一个体脂秤需要重新调用此方法
     *
     * @param context     上下文
     * @param requestData 包含所需字段
     */
    IHandle initData(Context context, RequestData requestData);

    /**
     * 用于网络请求参数加密后预处理
     * @param token         auth_code
     * @param encodeKey     secret
     * @return              IHandle
     */
    IHandle init(String token, String encodeKey);

    /**
     * 设置回调
     */
    IHandle initIParseBack(IParseBack parseCallback);

    /**
     * 解析返回的十六进制命令
     *
     * @param content 命令
     */
    IHandle parseFromBle(String content);



    /**
     * 根据体脂缓存和默认单位解析出单位为真实单位的体重数据
     *
     * @param weight   体脂缓存
     * @param curUnit 秤默认的单位, 默认单位为UNIT_KG
     */
    String parseFatAndUnit(String weight, String curUnit);
}
