/*
 * Two-outcome callback: confirm with a string value, or cancel.
 */
package com.dallavan.hcn.pub.view.wheelview;

public interface MedSureOrCancel {
	void sure(String str);

	void cancel();
}
