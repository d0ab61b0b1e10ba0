/*
 * Describes a request whose model and command strings are fixed by the overrides, and whose only
 * parameter, the account id, goes to addParams through setValues.
 */
package com.cyrevo.sdk.data;

import com.android.volley.RequestQueue;
import com.cyrevo.sdk.net.base.BaseNetRequestWrapper;

public class __Member_QueryMembershipListWrapper extends BaseNetRequestWrapper {

	private final static String PARAMS_KEY_ACCOUNTID = "accountId";

	/**
	 * The constructor is public, so this wrapper can be built outside this package.
	 */
	public __Member_QueryMembershipListWrapper(RequestQueue requestQueue, NetRequestListener listener) {
		super(requestQueue, listener);
	}

	@Override
	protected String getCommand() {
		return "queryMembershipList";
	}

	@Override
	protected String getModel() {
		return "member";

	}

	public void setValues(String accountId) {
		addParams(PARAMS_KEY_ACCOUNTID, accountId);
	}

}
