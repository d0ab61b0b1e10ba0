/*
 * The calls ClientWorker implements: init connects, sendTo and sendRelayTo queue commands, and
 * uninit stops everything.
 */
package com.sellarel.mcloud.background.abHelper;

import java.util.HashMap;

public interface RelayClient {

	int init(String address, int timeout);

	int cancelRelay(int proc);

	int sendTo(int proc, HashMap args);

	int sendRelayTo(int proc, HashMap args);

	int uninit();
}
