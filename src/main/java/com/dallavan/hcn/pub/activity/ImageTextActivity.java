/*
 * Loads one image-and-text item named by the "id" intent extra and renders its HTML note in a
 * WebView. initData shows a loading view and requests the item through HttpMall.HttpGetImgText. On
 * failure, or when the note or result is missing, it shows an empty view with a message instead.
 */
package com.dallavan.hcn.pub.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ralvomex.mall.model.ImageTextModel;
import com.ralvomex.mall.net.HttpMall;
import com.ralvomex.xlibs.core.net.OnRequestCallback;
import com.ralvomex.xlibs.model.NetResult;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

import okhttp3.Call;

/**
 * 图文
 */
public class ImageTextActivity extends BaseActivity {

	String id;
	WebView wv_content;
	private HttpMall mHttpMall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_text);
		findView();
		initData();
	}

	@Override
	public void findView() {
		addActionBar("图文详情");
		id = getIntent().getStringExtra("id");
		wv_content = (WebView) findViewById(R.id.wv_content);
	}

	private void initData() {
		showLoadView();
		new HttpMall(mContext, new OnRequestCallback() {
			@Override
			public void onFailure(Call call, int errorNo, String strMsg) {
				showEmptyView(strMsg);
			}

			@Override
			public void onSucsess(Call call, int resultNo, int second, String strMsg, NetResult data) {
				 ImageTextModel result = (ImageTextModel) data.getResultData();
				if (result != null) {
					if (TextUtils.isEmpty(result.note)) {
						showEmptyView("没有内容哦~");
					} else {
						hideLoadView();
						// Each "<img" tag gets an inline style that caps its width at the page
						// width and keeps its height proportional; the note is wrapped in a body
						// tag and loaded with no base URL.
						String data1="<body width=\"100%\">"+
	                              result.note.replaceAll("<img","<img style='max-width:100%;height:auto;'")+"</body>";
						wv_content.loadDataWithBaseURL(null, data1, "text/html", "utf-8", null);
					}
				} else {
					showEmptyView("加载失败~");
				}
			}
		}).HttpGetImgText(id);
	}
}
