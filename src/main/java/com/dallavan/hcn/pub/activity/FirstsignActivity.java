/*
 * Explains the family-doctor signing service. Its sign button first requires login and complete
 * user info, then opens the resident chooser and closes this page.
 */
package com.dallavan.hcn.pub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.ChooseResidentActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 家庭医生签约说明（第一次签约）：介绍家庭医生签约服务，“立即签约”先登录、完善信息，再选择签约居民。
 */
public class FirstsignActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstsign);
		findView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("家庭医生");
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
		findViewById(R.id.bt_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未登录时打开登录页，登录后再次触发本次点击
				if (!isLogin(v) || !isCompleteInfo()) {
					// The || short-circuits, so isCompleteInfo runs only once isLogin has passed;
					// either check failing ends the click here.
					return;
				}
				startActivity(new Intent(baseContext, ChooseResidentActivity.class));
				// Finishing removes this page, so going back from the resident chooser does not
				// return to it.
				finish();
			}
		});
	}
}
