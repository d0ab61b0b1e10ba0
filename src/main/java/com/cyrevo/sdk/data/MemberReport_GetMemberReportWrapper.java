/*
 * Describes a request for member data: the two overrides supply fixed model and command strings,
 * and setValues adds the account and member ids to addParams.
 */
package com.cyrevo.sdk.data;

import com.android.volley.RequestQueue;
import com.cyrevo.sdk.net.base.BaseNetRequestWrapper;

public class MemberReport_GetMemberReportWrapper extends BaseNetRequestWrapper {

	protected MemberReport_GetMemberReportWrapper(RequestQueue requestQueue,
			NetRequestListener l) {
		super(requestQueue, l);
	}

	@Override
	protected String getModel() {
		return "memberReport";
	}

	@Override
	protected String getCommand() {
		return "getMemberReport";
	}
	
	/**
	 * These constants keep the key names in one place for setValues.
	 */
	private static final String PARAMS_KEY_ACCOUNTID = "accountId";
	private static final String PARAMS_KEY_MEMBERID = "memberId";

	public void setValues(String accountId, String memberId)
	{
		addParams(PARAMS_KEY_ACCOUNTID, accountId);
		addParams(PARAMS_KEY_MEMBERID, memberId);
	}
}
