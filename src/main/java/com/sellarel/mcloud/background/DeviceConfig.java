/*
 * Plain mutable holder of one device type's settings: child type codes, auto-open flag, channel
 * type, and its searcher, relay worker and worker class.
 */
package com.sellarel.mcloud.background;

import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.DeviceSearcher;
import com.sellarel.mcloud.background.abHelper.RelayClient;

public class DeviceConfig {
	public DeviceType deviceType;
	public int[] childTypes;
	public int childType;
	public boolean autoOpen;
	public BFactory.ChannelType channelType;

	public DeviceSearcher discovery;
	public RelayClient worker;
	public Class workerClass;
}
