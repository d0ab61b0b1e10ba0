/*
 * Abstract base for the main tab host. It gives tab pages helpers to prompt for login or complete
 * info, to open the scanner and to pick a new avatar. onActivityResult then routes each returned
 * result by request code. A picked photo is broadcast for the "my" page and uploaded by
 * SaveAvatarTask. A scan result is used for a barcode login with the current user's details.
 */
package com.dallavan.hcn.pub.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.drug.CaptureActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.ImageUpdataBean;
import com.dallavan.hcn.pub.model.my.UpdateUserInfoVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.PhotoPicker;
import com.ralvomex.gasstation.api.AijkApi;
import com.ralvomex.gasstation.api.AijkApiException;
import com.ralvomex.gasstation.api.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
		// Passing null means no view is clicked again after login.
		showPerfectInfoDialog(null);
	}

	/**
	 * 同上；登录或完善信息后再点一次 view
	 */
	public void showPerfectInfoDialog(View view) {
		// Complete info is checked only once login is confirmed, and the return value of
		// isCompleteInfo is not used here.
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
		// Album results are taken whatever the result code; camera results only with RESULT_OK. An
		// empty path from PhotoPicker ends the handling with nothing sent.
		if (requestCode == PhotoPicker.REQUEST_ALBUM
				|| (requestCode == PhotoPicker.REQUEST_CAMERA && resultCode == RESULT_OK)) {
			String path = PhotoPicker.getPickerImagePath(this, requestCode, data);
			if (!TextUtils.isEmpty(path)) {
				// 我的页面显示新头像
				Intent header = new Intent("com.dallavan.hcn.pub.header.update.action");
				header.putExtra("Key1", path);
				sendBroadcast(header);
				if (AppApplication.userInfoVo != null) {
					new SaveAvatarTask().execute(path);
				}
			}
		} else if (requestCode == REQUEST_SCAN_LOGIN && resultCode == RESULT_OK && data != null) {
			// 健康小屋扫码登录：扫到的是检测机标识
			try {
				// The login user is built from the signed-in user's certificate number, phone, sex
				// and name. The scanned text from the "result" extra goes to barcodeLogin, and any
				// AijkApiException is shown as a long toast.
				UserBean user = new UserBean();
				user.setIdcard(AppApplication.userInfoVo.certificate.certificateNo);
				user.setMobile(AppApplication.userInfoVo.phoneNo);
				user.setSex(AppApplication.userInfoVo.getSexValue());
				user.setName(AppApplication.userInfoVo.personName);
				AijkApi.registApi("YOUR_AIJK_APP_KEY", "YOUR_AIJK_APP_SECRET");
				AijkApi.barcodeLogin(baseContext, user, data.getStringExtra("result"));
			} catch (AijkApiException e) {
				Toast.makeText(baseContext, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 上传新头像，再像个人信息页那样保存本人信息的头像
	 */
	private class SaveAvatarTask extends AsyncTask<String, Object, ResultModel<?>> {
		/**
		 * fileId is written in doInBackground and read in onPostExecute; AsyncTask runs
		 * onPostExecute on the UI thread only after doInBackground returns.
		 */
		private String fileId;

		@Override
		protected ResultModel<?> doInBackground(String... params) {
			ResultModel<ImageUpdataBean> upload = HttpApi.postImage(ImageUpdataBean.class, "upload", params[0]);
			// When the upload fails, the upload result itself is returned, so onPostExecute shows
			// its error and fileId stays unset.
			if (upload.statue != 1) {
				return upload;
			}
			fileId = String.valueOf(upload.data.fileId);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("mpiId", AppApplication.userInfoVo.mpiId);
			map.put("avatar", fileId);
			List<Object> parms = new ArrayList<Object>();
			parms.add(map);
			// The save request sends one map parameter holding the user's mpiId and the new avatar
			// fileId.
			return HttpApi.parserData(UpdateUserInfoVo.class, "*.jsonRequest", "hcn.person", "saveSelfInfo", parms);
		}

		@Override
		protected void onPostExecute(ResultModel<?> result) {
			// The local avatar is changed and the user info saved only when the save request
			// reports status 1.
			if (result.statue == 1) {
				AppApplication.userInfoVo.avatar = fileId;
				LocalDataUtil.getInstance().setUserInfo(AppApplication.userInfoVo);
			} else {
				result.showToast(baseContext);
			}
		}
	}
}
