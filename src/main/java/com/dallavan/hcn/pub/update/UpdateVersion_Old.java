/*
 * Earlier variant of the update check. It uses the same server request, the same "newUp"
 * preference and the same version comparison as UpdateVersion, but the confirm button hands the
 * download straight to OreoUpdateThread. It has no permission request, progress dialog or
 * signature check. notNewVersionShow reuses the same dialog layout to say that no update exists.
 * isUpdate makes the network call and must run off the main thread; the two dialog methods must
 * run on it.
 */
package com.dallavan.hcn.pub.update;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.TPreferences;
import com.app.tanklib.dialog.AlertDialogWithButton;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AppInfoUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.update.BaseUpdateVo;
import com.dallavan.hcn.pub.model.update.UpdateVo;
import com.dallavan.hcn.pub.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UpdateVersion_Old {

	public Context context;
	BaseUpdateVo baseUpdateVo;
	String downloadDir;
	/**弹出提示框控件**/
	View viewDialog;
	Dialog builder;
	AlertDialogWithButton dialogWithButton;

	/**
	 * Unlike UpdateVersion, any Context works here, since no permission helper is built from it.
	 */
	public UpdateVersion_Old(Context context, String downloadDir) {
		this.context = context;
		this.downloadDir = downloadDir;
		baseUpdateVo=new BaseUpdateVo();
	}

	/**
	 * Sets "newUp" to "1" only when the server's version ranks above the installed one, and to "0"
	 * otherwise, including when the request fails.
	 */
	public boolean isUpdate() {
		if(getServerVerCode()){
			// Dotted version names are compared part by part as numbers.
			if (compareVersion(baseUpdateVo.versionName, AppInfoUtil.getVersionName(context)) > 0) {// 版本提示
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
	 * Parts are compared left to right and missing parts count as 0. For example, "2.0.1" against
	 * "2.0" gives 1 at the third part. A null argument or a part that is not a number throws.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q) {
				return p > q ? 1 : -1;
			}
		}
		return 0;
	}

	/** 网络访问或解析出错，返回false **/
	public boolean getServerVerCode() {
		List<Object> params = new ArrayList<Object>();
		String appName = "hcn.zhongshan.patient_android";
		params.add(appName);
		ResultModel<UpdateVo> jo = HttpApi.parserData(UpdateVo.class, "*.jsonRequest", "hcn.version", "getLatestVersion", params);
		// A reply counts only when statue is 1 and data is present; otherwise the fields keep
		// their earlier values.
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

	public void notNewVersionShow() {
		// The dialog is shown before its content view is set, so the layout is attached to a
		// dialog that is already visible.
		builder = new Dialog(context, R.style.dialog_fullscreen);
		builder.show();
		viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
		builder.setContentView(viewDialog, params);
		// ll_nonew and ll_hasnew are switched in opposite ways, so a single layout serves both the
		// "no update" and "update available" cases.
		viewDialog.findViewById(R.id.ll_nonew).setVisibility(View.VISIBLE);
		((TextView)viewDialog.findViewById(R.id.tv_tip)).setText("当前已是最新版本");
		viewDialog.findViewById(R.id.ll_hasnew).setVisibility(View.GONE);
		viewDialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
	}
	/** 若有新版本就提示更新 **/
	public void doNewVersionUpdate() {
		// Only updateType "1" makes the dialog non-cancellable. The description is shown with a
		// "更新内容：" prefix, which UpdateVersion drops.
		builder = new Dialog(context, R.style.dialog_fullscreen);
		 viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
		 builder.setContentView(viewDialog, params);
		// updateType "1" makes the dialog non-cancellable with no cancel button.
		if("1".equals(baseUpdateVo.updateType)){
			builder.setCancelable(false);
			viewDialog.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
		}else
			viewDialog.findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
		TextView content= (TextView) viewDialog.findViewById(R.id.tv_content);
        TextView tv_version = (TextView) viewDialog.findViewById(R.id.tv_version);
		if(baseUpdateVo!=null){
			if(baseUpdateVo.description!=null&&!baseUpdateVo.description.equals("")){
				content.setText("更新内容："+baseUpdateVo.description);
			}else{
				content.setText("是否马上下载？");
			}
            if(baseUpdateVo.versionName!=null&&!baseUpdateVo.versionName.equals("")){
                tv_version.setText("版本号："+baseUpdateVo.versionName);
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
						// The download thread is started before the dialog closes, and nothing
						// checks whether the download address is empty.
						downFile();
						builder.dismiss();
					}
				});
		builder.show();
	}
	public void downFile() {
		// Every update type goes to OreoUpdateThread, with no service binding.
		new OreoUpdateThread(context, downloadDir, baseUpdateVo).start();
	}

}
