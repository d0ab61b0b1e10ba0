/*
 * Single-method callback that hands over one string of data.
 */
package cn.jalvovio.core.lib.bluetooth.device.bluetooth3;

public interface DataCallBack {
	void getData(String str);
}
