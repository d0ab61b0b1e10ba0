package com.app.tanklib.model;

import android.content.Context;
import android.widget.Toast;

import com.app.tanklib.util.StringUtil;

import java.io.Serializable;

/**
 * Reply of one server call. statue 1 is success; data holds a single result, list holds an array
 * result (both typed by the caller), message the server's text and responseJson the raw reply.
 */
public class ResultModel<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public int statue;
	public T data;
	/**
	 * list has the same type T as data, so the caller picks a T that fits whichever field it
	 * reads.
	 */
	public T list;
	public String message;
	public String responseJson;

	/**
	 * Shows the server's message, or a general failure text when the reply carried none.
	 */
	public void showToast(Context context) {
		// Without a context nothing is shown.
		if (context == null) {
			return;
		}
		Toast.makeText(context, StringUtil.isEmpty(message) ? "请求失败，请稍后重试" : message,
				Toast.LENGTH_SHORT).show();
	}
}
