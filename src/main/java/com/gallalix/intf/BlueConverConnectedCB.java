/*
 * Callback contract for connection progress: connecting, connection result and lost link.
 */
package com.gallalix.intf;

public interface BlueConverConnectedCB {

	void connecting();

	void connResult(boolean flag);

	void connLost();
}
