/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the package and
 * starts installing it. UpdateVersionTask calls isUpdate off the main thread, which calls
 * getServerVerCode to fill the shared baseUpdateVo, then calls doNewVersionUpdate on the main
 * thread. The dialog's confirm button runs downLoad, which asks for storage permission, shows the
 * progress dialog and starts DownloadAsyncTask. That task writes the package to saveFilePath,
 * checks that its package name and signatures match the running app, and on success calls
 * installApp. downFile is a separate route that hands the download to UpdateService or
 * UpdateThread.
 */
package com.dallavan.hcn.pub.update;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AppInfoUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.update.BaseUpdateVo;
import com.dallavan.hcn.pub.model.update.UpdateVo;
import com.dallavan.hcn.pub.util.FileProviderCompat;
import com.dallavan.hcn.pub.util.LogUtil;
import com.dallavan.hcn.pub.util.StringUtils;
import com.dallavan.hcn.pub.view.AppUpdateProgressDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rx.functions.Action1;

public class UpdateVersion {

	public Context context;
	/**
	 * Starts empty and is filled only by a successful getServerVerCode, so the dialog and download
	 * read whatever the last server reply held.
	 */
	BaseUpdateVo baseUpdateVo;
	String downloadDir;
	/**
	 * Fixed name of the downloaded package inside downloadDir; clearFolderCache empties that
	 * folder first, so only one copy is ever kept.
	 */
	private String mFileName="jkwh.apk";
	private AppUpdateProgressDialog dialog=null;
	/**弹出提示框控件**/
	View viewDialog;
	Dialog builder;
	
	/**
	 * Set only once the bound UpdateService connects in downFile.
	 */
	UpdateService.MyBinder myBinder;

	/**
	 * The context must be a BaseActivity, because RxPermissions is built from it here; any other
	 * Context throws ClassCastException.
	 */
	public UpdateVersion(Context context, String downloadDir) {
		this.context = context;
		this.downloadDir = downloadDir;
		baseUpdateVo=new BaseUpdateVo();
		rxPermissions=new RxPermissions((BaseActivity) context);
	}

	/**
	 * Returns true only when the server answered and its version name ranks above the installed
	 * one. The "newUp" preference is set to "1" or "0" on every path, so it always matches the
	 * last check.
	 */
	public boolean isUpdate() {
		if(getServerVerCode()){
			String newVersion=baseUpdateVo.versionName;
			String oldVersion=AppInfoUtil.getVersionName(context);
			// Versions compare part by part as integers, so "1.10" ranks above "1.9" and names
			// with more than one dot, such as "1.2.3", are accepted.
			if (compareVersion(newVersion, oldVersion) > 0) {// 版本提示
				TPreferences.getInstance().setStringData("newUp", "1");
				return true;
			}else{
				TPreferences.getInstance().setStringData("newUp", "0");
				return false;
			}
		}else{
			TPreferences.getInstance().setStringData("newUp", "0");
			return false;
		}
	}
	
	/**
	 * Returns -1, 0 or 1. Missing parts count as 0, so "1.2" equals "1.2.0", while "1.2.1" against
	 * "1.2" gives 1 at the third part. Both strings must be non-null, and a part that is not a
	 * whole number makes Integer.parseInt throw NumberFormatException.
	 */
	private int compareVersion(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** 网络访问或解析出错，返回false **/
	public boolean getServerVerCode() {
		List<Object> params = new ArrayList<>();
		String appName = "hcn.zhongshan.patient_android";
		params.add(appName);
		ResultModel<UpdateVo> jo = HttpApi.parserData(UpdateVo.class, "*.jsonRequest", "hcn.version", "getLatestVersion", params);
		// Only a statue of 1 with data present counts as success; any other reply leaves
		// baseUpdateVo unchanged.
		if(jo.statue==1&&jo.data!=null){
			UpdateVo updateVo=jo.data;
			LogUtil.i("url:http://app.health-portal.example/hcn-web/"+updateVo.url);
			baseUpdateVo.downUrl=updateVo.url;
			baseUpdateVo.versionName=updateVo.version;
			baseUpdateVo.description=updateVo.content;
			baseUpdateVo.updateType=updateVo.updateType;
			return true;
		}else{
			return false;
		}
	}

	/** 若有新版本就提示更新 **/
	public void doNewVersionUpdate() {
		// Must run on the main thread. It reads the fields that getServerVerCode filled in.
		builder = new Dialog(context, R.style.dialog_fullscreen);
		viewDialog = LayoutInflater.from(context).inflate(
				R.layout.dialog_update, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppApplication.getWidthPixels(),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		builder.setContentView(viewDialog, params);
		// updateType "1" marks a forced update: the dialog cannot be cancelled and the cancel
		// button is hidden.
		if("1".equals(baseUpdateVo.updateType)){
			builder.setCancelable(false);
			viewDialog.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
		}else{
			viewDialog.findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
		}

		//显示新版本内容
        TextView content= (TextView) viewDialog.findViewById(R.id.tv_content);
        TextView tv_version = (TextView) viewDialog.findViewById(R.id.tv_version);
		if(baseUpdateVo!=null){
			if(!StringUtils.isEmpty(baseUpdateVo.description)){
				content.setText(baseUpdateVo.description);
			}else{
				content.setText("是否马上下载？");
			}
			if(!StringUtils.isEmpty(baseUpdateVo.versionName)){
                tv_version.setText("版本号：" + baseUpdateVo.versionName);
            }
		}else{
			content.setText("是否马上下载？");
		}
		
		viewDialog.findViewById(R.id.ll_hasnew).setVisibility(View.VISIBLE);
		viewDialog.findViewById(R.id.ll_nonew).setVisibility(View.GONE);
		viewDialog.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
		viewDialog.findViewById(R.id.tv_sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty download address stops the flow here with a toast, and the
						// dialog stays open.
						if (StringUtil.isEmpty(baseUpdateVo.downUrl)) {
							Toast.makeText(context, "下载地址为空，暂时无法下载", Toast.LENGTH_SHORT).show();
							return;
						}
						downLoad();
					}
				});
		builder.show();
	}

	private RxPermissions rxPermissions;
	/**
	 * On Android 6.0 and above, the storage permission is requested at run time. If it is refused,
	 * the update dialog stays open so the user can retry. If it is granted, or on older versions,
	 * the update dialog closes and the download starts.
	 */
	private void downLoad() {
		//判断是否是Android 6.0及以上版本，需要动态申请权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
				@Override
				public void call(Boolean granted) {
					if (granted) { // 在android 6.0之前会默认返回true
						// 已经获取权限
						builder.dismiss();
						// The progress dialog must exist before the task starts, because
						// onProgressUpdate and onPostExecute write to the dialog field.
						showDialog(context);
						new DownloadAsyncTask().execute(baseUpdateVo.downUrl);
					} else {
						// 未获取权限
						Toast.makeText(context, "无下载权限,请先打开权限", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			builder.dismiss();
			showDialog(context);
			new DownloadAsyncTask().execute(baseUpdateVo.downUrl);
		}
	}
	private void showDialog(final Context mContext) {
		dialog = new AppUpdateProgressDialog(mContext);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Only the first back-key event is consumed, with a toast, so the progress dialog
				// stays up during a download; repeat events return false.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					Toast.makeText(mContext, "正在下载请稍后", Toast.LENGTH_SHORT).show();
					return true;
				} else {
					return false;
				}
			}
		});
		dialog.show();
	}

	// 安装下载后的apk
	private void installApp() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		//适配7.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LogUtil.e("hcn_pub_zhongshan","版本》7.0");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			LogUtil.e("hcn_pub_zhongshan","com.dallavan.mhealthp.wuhan.fileprovider");
			FileProviderCompat.setIntentDataAndType(context,i,  "application/vnd.android.package-archive", saveFilePath, true);
		}else{
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(saveFilePath), "application/vnd.android.package-archive");
		}
		context.startActivity(i);
	}

	// 校验安装包的包名与签名是否与当前应用一致
	private boolean matchesInstalledSignature(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Written on the background thread by DownloadAsyncTask and read afterwards by installApp.
	 */
	private File saveFilePath;//安装路径
	private class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (downloadDir != null) {
					File file = new File(downloadDir);
					if (!file.exists()) {
						file.mkdir();
					}
					//下载需要清除原文件
					clearFolderCache(file);
					saveFilePath = new File(file, mFileName);
					LogUtil.e("hcn_pub_zhongshan","=====saveFilePath====="+saveFilePath);
					HttpURLConnection httpConn = (HttpURLConnection) new URL(params[0]).openConnection();
					if (httpConn == null) {
						return false;
					}
					httpConn.setConnectTimeout(10 * 1000);
					httpConn.setRequestMethod("GET");
					InputStream inStream = httpConn.getInputStream();// 得到服务器写回的响应数据流
					long fileLength = httpConn.getContentLength();// 根据响应获取文件大小
					FileOutputStream outstream = new FileOutputStream(saveFilePath);
					long readLength = 0;
					int s = 0;
					int num=0;
					// A 1 MB read buffer. The percentage is bytes read over Content-Length; for
					// example, 512 KB of a 2 MB file gives 25.
					byte[] buffer =new byte[1024 * 1024];
					while ((s = inStream.read(buffer)) != -1) {
						outstream.write(buffer, 0, s);
						readLength += s;
						num=(int) (readLength/(float)fileLength*100);
						LogUtil.e("hcn_pub_zhongshan","====当前下载进度："+num);
						publishProgress(num);
						// 文件大小未知时读到流结束为止
						if(fileLength > 0 && readLength >= fileLength){
							LogUtil.e("hcn_pub_zhongshan","====执行至--readLength >= fileLength");
							break;
						}
					}
					outstream.flush();
					outstream.close();

					if (inStream != null) {
						inStream.close();
					}
					if (httpConn != null) {
						httpConn.disconnect();
					}
					// The check runs only after the output file is closed, so it reads the
					// complete archive.
					if (!matchesInstalledSignature(saveFilePath)) {
						LogUtil.e("hcn_pub_zhongshan","====安装包签名与当前应用不一致");
						saveFilePath.delete();
						return false;
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e("hcn_pub_zhongshan","====Exception=="+e.toString());
				return false;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success, progress is forced to 100 before the dialog closes and the installer
			// opens; any failure just closes the dialog and shows a toast.
			if (result) {
				dialog.setProgress(100);
				dialog.setCompleteText();
				dialog.dismiss();
				installApp();
			}else{
				dialog.dismiss();
				Toast.makeText(context, "下载失败，请稍后再试",Toast.LENGTH_LONG ).show();
			}
		}
	}


	/**
	 * For updateType "1", UpdateService is bound with BIND_AUTO_CREATE, and its download starts in
	 * onServiceConnected once the binder arrives. Any other type runs UpdateThread instead.
	 */
	public void downFile() {
		// 判断是何种类型的更新
		if ("1".equals(baseUpdateVo.updateType)) {
			ServiceConnection conn = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					myBinder = (UpdateService.MyBinder) service;
					myBinder.startDownload(context, downloadDir, baseUpdateVo);
				}
			};
			new Thread(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(context, UpdateService.class);
					context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
				}
			}).start();
		} else {
			// 程序自动更新,普通更新
			new UpdateThread(context, downloadDir, baseUpdateVo).start();
		}
	}


	//清空文件夹中的文件
	public void clearFolderCache(File folder) {
		LogUtil.e("hcn_pub_zhongshan","=====clearFolderCache=="+folder.exists());
		if (folder.exists()) {
			int i;
			File[] files = folder.listFiles();
			for (i = 0; i < files.length; i++) {
				boolean flag = files[i].delete();
				LogUtil.e("hcn_pub_zhongshan","===删除了==="+flag);
			}
		}
	}
}
