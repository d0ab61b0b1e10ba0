/*
 * Holds one blood-glucose value as text, filled through setBg.
 */
package com.midefen.model;

/**
 * 血糖 (mmol/L)
 */
public class BG {
	private String bg;

	public void setBg(String bg) {
		this.bg = bg;
	}
}
