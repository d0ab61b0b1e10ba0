/*
 * Callback through which an IWork hands back the result of the step named by what.
 */
package com.selverio.healthy.view.base;

/**
 * IWork 的结果回调
 */
public interface IWorkResult {

    void OnPostResult(int what, Object result);
}
