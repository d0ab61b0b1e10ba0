/*
 * Callback interface through which a step count is passed to a listener.
 */
package com.base.step.callback;

public interface StepCallBack {
    void Step(int step);
}
