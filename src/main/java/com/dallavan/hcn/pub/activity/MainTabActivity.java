package com.dallavan.hcn.pub.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.drug.CaptureActivity;
import com.dallavan.hcn.pub.util.PhotoPicker;

/**
 * 首页各标签的宿主：标签页（首页、我的 ...）调用的登录与完善信息提示、扫一扫、换头像。
 * 主页 MainTabActivity2 继承它。
 */
public abstract class MainTabActivity extends BaseActivity {
	/** 扫一扫（健康小屋扫码登录）的请求码 */
	public static final int REQUEST_SCAN_LOGIN = 0x31;

	/**
	 * 未登录和完善信息处理：未登录时打开登录页，已登录但未完善信息时提示完善信息
	 */
	public void showPerfectInfoDialog() {
		showPerfectInfoDialog(null);
	}

	/**
	 * 同上；登录或完善信息后再点一次 view
	 */
	public void showPerfectInfoDialog(View view) {
		if (isLogin(view)) {
			isCompleteInfo();
		}
	}

	/**
	 * 扫一扫
	 */
	public void scanLogin() {
		Intent intent = new Intent(baseContext, CaptureActivity.class);
		intent.putExtra("title", "扫一扫");
		startActivityForResult(intent, REQUEST_SCAN_LOGIN);
	}

	/**
	 * 换头像：拍照或从相册选
	 */
	public void showCamera() {
		PhotoPicker.chooseAlertDialog(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PhotoPicker.REQUEST_ALBUM
				|| (requestCode == PhotoPicker.REQUEST_CAMERA && resultCode == RESULT_OK)) {
			String path = PhotoPicker.getPickerImagePath(this, requestCode, data);
			if (!TextUtils.isEmpty(path)) {
				// 我的页面显示新头像
				Intent header = new Intent("com.dallavan.hcn.pub.header.update.action");
				header.putExtra("Key1", path);
				sendBroadcast(header);
			}
		}
	}
}
