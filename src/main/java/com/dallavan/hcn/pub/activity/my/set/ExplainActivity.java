/*
 * Shows the release notes of one version. The UpdateVo in the "vo" extra supplies the title, built
 * as "V" followed by its version, and the body text from its content.
 */
package com.dallavan.hcn.pub.activity.my.set;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.update.UpdateVo;

/**
 * 某一版本的更新说明
 */
public class ExplainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain);
		findView();
	}

	@Override
	public void findView() {
		// The extra must be an UpdateVo; without it, reading the version fails before anything is
		// shown.
		UpdateVo vo = (UpdateVo) getIntent().getSerializableExtra("vo");
		findActionBar();
		actionBar.setTitle("V" + vo.version + "更新说明");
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
		((TextView) findViewById(R.id.tv_textview)).setText(vo.content);
	}
}
