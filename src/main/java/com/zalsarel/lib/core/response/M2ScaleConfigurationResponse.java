/*
 * Builds the command 0x91 0x10 from an M2ScaleConfiguration, sending the weight unit byte before
 * the service index byte.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.entity.M2ScaleConfiguration;

public class M2ScaleConfigurationResponse extends BaseAppResponseV2 {

	private M2ScaleConfiguration mWifiConfig;

	/**
	 * The configuration must be non-null and assigned before initializeAuthResponse reads it.
	 */
	public M2ScaleConfigurationResponse(M2ScaleConfiguration _config) {
		mWifiConfig = _config;
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { (byte) 0x91, 0x10 };
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[] { mWifiConfig.getWeightUnit(),
				mWifiConfig.getServiceIndex() };
	}

}
