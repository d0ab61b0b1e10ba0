/*
 * Runs the version check on a background thread and, if a newer version exists, shows the update
 * dialog on the main thread.
 */
package com.dallavan.hcn.pub.update;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

public class UpdateVersionTask extends AsyncTask<Void, Object, Boolean> {
	UpdateVersion uv;
	Context context;

	public UpdateVersionTask(Context context, String downloadDir) {
		uv = new UpdateVersion(context, downloadDir);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (uv != null) {
			return uv.isUpdate();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// 注意判断当前Activity是否处于结束状态
		if (result) {
			// The context must be an Activity. The dialog is skipped if that Activity is already
			// finishing.
			if (!((Activity) context).isFinishing()) {
				uv.doNewVersionUpdate();
			}
		}
	}
}
