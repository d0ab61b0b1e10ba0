/*
 * Describes one request for the base wrapper: getModel and getCommand supply fixed strings, and
 * setValues passes account, member, size and page to addParams.
 */
package com.cyrevo.sdk.data;

import com.android.volley.RequestQueue;
import com.cyrevo.sdk.net.base.BaseNetRequestWrapper;

public class FitnessServlet_GetReportHistoryList extends BaseNetRequestWrapper {

	protected FitnessServlet_GetReportHistoryList(RequestQueue requestQueue,
			NetRequestListener l) {
		super(requestQueue, l);
	}

	@Override
	protected String getModel() {
		return "fitnessServlet";
	}

	@Override
	protected String getCommand() {
		return "getReportHistroyList";
	}

	public void setValues(String accountId, String memberId, int size, int page) {
		addParams("accountId", accountId);
		addParams("memberId", memberId);
		// Numbers become decimal text, so a size of 20 is added as "20".
		addParams("size", String.valueOf(size));
		addParams("page", String.valueOf(page));
	}

}
