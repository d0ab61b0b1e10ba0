/*
 * Wraps install so that, on Android 8.0 and later, the app first checks the permission to install
 * unknown apps. Without that permission the user is sent to this app's settings page instead of
 * the installer.
 */
package com.dallavan.hcn.pub.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.dallavan.hcn.pub.model.update.BaseUpdateVo;

import java.io.File;

/**
 * 8.0 起安装未知来源应用要用户允许：未允许时先打开允许界面
 */
public class OreoUpdateThread extends UpdateThread {

	public OreoUpdateThread(Context context, String downloadDir, BaseUpdateVo baseUpdateVo) {
		super(context, downloadDir, baseUpdateVo);
	}

	@Override
	protected void install(File apk) {
		// Below 8.0 the permission check is skipped and installation goes straight to
		// UpdateThread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				&& !context.getPackageManager().canRequestPackageInstalls()) {
			Toast.makeText(context, "请允许安装未知来源应用", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
					Uri.parse("package:" + context.getPackageName()));
			// Needed when context is not an Activity, because starting an activity from another
			// kind of context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// The downloaded file is left in place; this method does not retry the install after
			// the user grants permission.
			return;
		}
		super.install(apk);
	}
}
