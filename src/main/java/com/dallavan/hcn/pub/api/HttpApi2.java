/*
 * Sends every family doctor platform request through HttpApi.call, using the base address from
 * Constants.getPcnUrl. parserData passes false for a single-object result and parserArray passes
 * true for a list result.
 */
package com.dallavan.hcn.pub.api;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.pub.Constants;

import java.util.List;

/**
 * 家庭医生平台（pcn-core）接口，请求与返回的格式同 HttpApi
 */
public class HttpApi2 {

    public static <T> ResultModel<T> parserData(Class<?> clazz, String path, String serviceId, String method, List<?> params) {
        return HttpApi.call(Constants.getPcnUrl(), clazz, path, serviceId, method, params, false);
    }

    public static <T> ResultModel<T> parserArray(Class<?> clazz, String path, String serviceId, String method, List<?> params) {
        return HttpApi.call(Constants.getPcnUrl(), clazz, path, serviceId, method, params, true);
    }
}
