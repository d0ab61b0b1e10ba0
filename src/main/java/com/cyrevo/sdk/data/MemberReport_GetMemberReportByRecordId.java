/*
 * Describes a request tied to one record: the overrides give the base wrapper fixed model and
 * command strings, and setValues passes three string parameters to addParams.
 */
package com.cyrevo.sdk.data;

import com.android.volley.RequestQueue;
import com.cyrevo.sdk.net.base.BaseNetRequestWrapper;

public class MemberReport_GetMemberReportByRecordId extends
		BaseNetRequestWrapper {

	protected MemberReport_GetMemberReportByRecordId(
			RequestQueue requestQueue, NetRequestListener l) {
		super(requestQueue, l);
	}

	@Override
	protected String getModel() {
		return "memberReport";
	}

	@Override
	protected String getCommand() {
		return "getMemberReportByRecordId";
	}
	
	/**
	 * Each argument is added as given, under a key of the same name.
	 */
	public void setValues(String accountId, String memberId, String recordId) {
		addParams("accountId", accountId);
		addParams("memberId", memberId);
		addParams("recordId", recordId);
	}

}
