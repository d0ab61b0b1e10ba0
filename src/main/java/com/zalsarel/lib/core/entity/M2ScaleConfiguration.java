/*
 * Carries two raw bytes, a service index and a weight unit. M2ScaleConfigurationResponse sends
 * them with the weight unit first, then the service index.
 */
package com.zalsarel.lib.core.entity;

import java.io.Serializable;

public class M2ScaleConfiguration implements Serializable{

	private static final long serialVersionUID = 1L;
	private byte serviceIndex;
	private byte weightUnit;
	public void setServiceIndex(byte serviceIndex) {
		this.serviceIndex = serviceIndex;
	}
	public void setWeightUnit(byte weightUnit) {
		this.weightUnit = weightUnit;
	}
	public byte getServiceIndex() {
		return serviceIndex;
	}
	public byte getWeightUnit() {
		return weightUnit;
	}
	
	
}
