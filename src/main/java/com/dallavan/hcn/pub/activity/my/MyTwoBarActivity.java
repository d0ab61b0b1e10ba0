/*
 * Shows the user's invite code, how many people registered with it, and a QR code that links to
 * the app download page carrying that code. initData starts MyTwoBarAsyncTask only when the shared
 * properties object exists. On success the task writes the count and then builds the QR code,
 * first downloading the user's avatar for its centre when user info is present, or using the
 * default avatar otherwise. The action bar's share action creates one ShareDialog on the first tap
 * and reuses it.
 */
package com.dallavan.hcn.pub.activity.my;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.share.ShareDialog;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.GenerateBarcodes;

import java.util.ArrayList;
import java.util.List;

/**
 * 功    能：我的二维码
 */
public class MyTwoBarActivity extends BaseActivity {

	private TextView tv_twobar_num;
	private TextView tv_twobar_man;
	private ImageView iv_twobar_pic;

	private MyTwoBarAsyncTask myTwoBarAsyncTask;
	/**
	 * Created lazily on the first share tap and reused on later taps.
	 */
	public ShareDialog shareDialog;//分享弹出

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytwobar);
		findView();
		initID();
		initData();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("我的二维码");
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				back();
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});

		actionBar.setRefreshTextView("分享", new BsoftActionBar.Action() {

			@Override
			public void performAction(View view) {
				if (shareDialog == null) {
					shareDialog = new ShareDialog(MyTwoBarActivity.this);
				}
				// Shares the app's title and content strings together with the download page
				// address.
				shareDialog.initShareDate(getResources().getString(R.string.share_title).toString(),getResources().getString(R.string.content).toString(),
						"https://app.portal.example/hcn-web/appDownload.html",null);
			}

			@Override
			public int getDrawable() {
				return 0;
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initID() {

		// initID must run before initData, which writes into tv_twobar_num.
		iv_twobar_pic = (ImageView) findViewById(R.id.iv_twobar_pic);
		tv_twobar_num = (TextView)findViewById(R.id.tv_twobar_num);
		tv_twobar_man = (TextView)findViewById(R.id.tv_twobar_man);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Without properties nothing loads, leaving the count and QR image empty.
		// getBarcodeContent and the task also read inviteCode from this object.
		if(AppApplication.propertiesVo!=null) {
			tv_twobar_num.setText(AppApplication.propertiesVo.inviteCode);//邀请码
			myTwoBarAsyncTask = new MyTwoBarAsyncTask();
			myTwoBarAsyncTask.execute();
		}
	}

	/**
	 * 通过网络获取图片
	 *
	 * @param url
	 *            图片地址
	 */
	public void showBarcode(String url) {
		// The download runs off the main thread. The QR is built in onPostExecute, on the UI
		// thread, because it touches the ImageView.
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return BitmapUtil.getRemoteBitmap(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				getBarcodeContent(bitmap);
			}
		}.execute(url);
	}

	/**
	 * 生成二维码图片
	 *
	 * @param bitmap
	 *            二维码中间的头像，为空时使用默认头像
	 */
	private void getBarcodeContent(Bitmap bitmap) {
		// Example: invite code ABC with no mpiId gives the download URL followed by
		// ?invitationcode=ABC&type=jmQRCode&qrVersion=1.0&mpiId= with the mpiId left empty. The id
		// is appended only when user info has a non-empty one.
		String url = "http://app.portal.example/hcn-web/appDownload.html?invitationcode=" + AppApplication.propertiesVo.inviteCode+"&type=jmQRCode&qrVersion=1.0&mpiId=";
		if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
			url = url + AppApplication.userInfoVo.mpiId;
		}
		// A null bitmap from a failed download falls back to the default avatar resource.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.avatar_none);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_twobar_pic
				.getLayoutParams();
		// Makes the view square by setting its height to its current width, and the QR is
		// generated at width by width. A view that has not been laid out yet reports width 0.
		params.height = iv_twobar_pic.getWidth();
		iv_twobar_pic.setLayoutParams(params);
		Bitmap bitmap2 = GenerateBarcodes.createQRImage(url,
				iv_twobar_pic.getWidth(), iv_twobar_pic.getWidth(), bitmap);
		iv_twobar_pic.setImageBitmap(bitmap2);
		// The centre bitmap is recycled once the QR image has been drawn from it, so it must not
		// be used after this call.
		bitmap.recycle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the count request if the screen closes before it finishes.
		AsyncTaskUtil.cancelTask(myTwoBarAsyncTask);
	}

	/**
	 * 获取数据
	 */
	class MyTwoBarAsyncTask extends
			AsyncTask<Void, Void, ResultModel<Integer>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected ResultModel<Integer> doInBackground(Void... params) {
			List<Object> list = new ArrayList<Object>();
			// The service takes the invite code as its only argument and returns an Integer count.
			list.add(AppApplication.propertiesVo.inviteCode);
			return HttpApi.parserData(
					Integer.class, "*.jsonRequest", "hcn.userService",
					"getCountByRequestPCode", list);
		}

		@Override
		protected void onPostExecute(ResultModel<Integer> resultModel) {
			super.onPostExecute(resultModel);
			// On failure no count or QR code is shown, but the loading dialog is closed in every
			// case.
			if (resultModel != null && resultModel.statue == 1) {
				tv_twobar_man.setText("我成功邀请了" + String.valueOf(resultModel.data) + "人");
				if(AppApplication.userInfoVo != null) {
					// avatar is a relative path appended to the upload directory, and the QR code
					// is built only after the download completes.
					showBarcode("http://app.portal.example/hcn-web/upload/" + AppApplication.userInfoVo.avatar);
				}else{
					getBarcodeContent(BitmapFactory.decodeResource(getResources(),R.drawable.avatar_none));
				}
			}
			closeLoadingDialog();
		}
	}
}
