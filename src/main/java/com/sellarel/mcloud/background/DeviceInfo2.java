package com.sellarel.mcloud.background;

/**
 * Mutable per-device record kept in the service's state map; fields are cleared on close.
 */
public class DeviceInfo2 {
	public DeviceType deviceType;
	public DeviceType childType;
	public MMeasureService.ConnectionState state;
	public String workerParam; // params to worker
	public String searchKeyword; // params to discovery
}
