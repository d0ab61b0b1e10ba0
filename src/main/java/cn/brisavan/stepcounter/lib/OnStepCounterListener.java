/*
 * Callbacks for step counter events; onChangeStepCounter passes a step count.
 */
package cn.brisavan.stepcounter.lib;

public interface OnStepCounterListener {
	void onStepCounterClean();
	void onChangeStepCounter(int steps);
}
