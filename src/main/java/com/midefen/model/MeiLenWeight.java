/*
 * Holds one weight value as text, filled through setWeight.
 */
package com.midefen.model;

/**
 * 体重 (kg)
 */
public class MeiLenWeight {
	private String weight;

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
