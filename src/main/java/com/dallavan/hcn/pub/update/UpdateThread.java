/*
 * Downloads the new APK on its own thread, then hands off to the main thread to either show a
 * failure toast or launch the installer. run calls download and then install. Both are protected,
 * so subclasses such as OreoUpdateThread can change a step. Download state lives only in the three
 * constructor fields.
 */
package com.dallavan.hcn.pub.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dallavan.hcn.pub.model.update.BaseUpdateVo;
import com.dallavan.hcn.pub.util.FileProviderCompat;
import com.dallavan.hcn.pub.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包，下载完成后打开安装界面
 */
public class UpdateThread extends Thread {

	protected Context context;
	protected String downloadDir;
	protected BaseUpdateVo baseUpdateVo;
	/**
	 * Bound to the main looper so the toast and startActivity run on the UI thread, not on this
	 * worker.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateThread(Context context, String downloadDir, BaseUpdateVo baseUpdateVo) {
		this.context = context;
		this.downloadDir = downloadDir;
		this.baseUpdateVo = baseUpdateVo;
	}

	@Override
	public void run() {
		// Blocks this worker thread until the whole file is written or an error occurs.
		final File apk = download();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (apk == null) {
					Toast.makeText(context, "下载失败，请稍后再试", Toast.LENGTH_LONG).show();
				} else {
					install(apk);
				}
			}
		});
	}

	/** 下载到 downloadDir/jkwh.apk，失败返回 null */
	protected File download() {
		// A missing directory, missing version info or missing URL counts as a failure and returns
		// null without any network call.
		if (downloadDir == null || baseUpdateVo == null || baseUpdateVo.downUrl == null) {
			return null;
		}
		try {
			File dir = new File(downloadDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name is fixed, so each download overwrites the previous one.
			File apk = new File(dir, "jkwh.apk");
			HttpURLConnection conn = (HttpURLConnection) new URL(baseUpdateVo.downUrl).openConnection();
			conn.setConnectTimeout(10 * 1000);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream; only the n bytes actually read are written
			// each time.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return apk;
		} catch (Exception e) {
			LogUtil.e("hcn_pub_zhongshan", "====下载失败==" + e);
			return null;
		}
	}

	protected void install(File apk) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The flag is set because the stored context may be the application or a service rather
		// than an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FileProviderCompat.setIntentDataAndType(context, i, "application/vnd.android.package-archive", apk, false);
		context.startActivity(i);
	}
}
