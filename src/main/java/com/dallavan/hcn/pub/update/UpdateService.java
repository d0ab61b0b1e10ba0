/*
 * A bound service whose binder lets a client start an APK download thread. Each startDownload call
 * creates and starts a new UpdateThread that then runs on its own.
 */
package com.dallavan.hcn.pub.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dallavan.hcn.pub.model.update.BaseUpdateVo;

/**
 * 强制更新时在服务里下载新版本
 */
public class UpdateService extends Service {

	private final MyBinder binder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class MyBinder extends Binder {
		public void startDownload(Context context, String downloadDir, BaseUpdateVo baseUpdateVo) {
			// The thread uses the caller's context, not the service's.
			new UpdateThread(context, downloadDir, baseUpdateVo).start();
		}
	}
}
