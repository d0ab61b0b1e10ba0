/*
 * Holds the single string entity that AbHttpUtil.post writes as the request body; a null entity
 * sends an empty POST.
 */
package com.cysavia.band.util.http;

import org.apache.http.entity.StringEntity;

/**
 * 请求参数：请求体
 */
public class AbRequestParams {

	private StringEntity mStringEntity;

	public StringEntity getmStringEntity() {
		return mStringEntity;
	}

	public void setmStringEntity(StringEntity mStringEntity) {
		this.mStringEntity = mStringEntity;
	}
}
