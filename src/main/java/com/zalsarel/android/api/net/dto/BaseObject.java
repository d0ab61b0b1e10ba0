/*
 * Serializable base for the DTO classes; its toString uses Object's default.
 */
package com.zalsarel.android.api.net.dto;

import java.io.Serializable;

public class BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {

		return super.toString();
	}
}
