/*
 * Callback that receives either the success content or an error type and message.
 */
package com.cyrevo.sdk.data;

public interface NetRequestListener {

	public void onNetSuccess(String content);
	
	public void onError(int type, String info);
	
}
