/*
 * Holds one reply of the second shape, with transStates, resultMessage and resultObject of type T;
 * it has getters only, so a reflective parser such as Gson fills it.
 */
package com.brarivik.base_module.http;

/**
 * 监测记录接口返回：transStates 为 "SUCC" 或 "success" 时成功，resultMessage 为说明，resultObject 为数据
 */
public class BaseResultModel<T> {

    private String transStates;
    private String resultMessage;
    private T resultObject;

    public String getTransStates() {
        return transStates;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public T getResultObject() {
        return resultObject;
    }
}
