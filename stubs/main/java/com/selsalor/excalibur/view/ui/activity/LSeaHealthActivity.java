/*
 * Stand-in for the LSea health-archive SDK's home screen (its whole archive app is not in the tree
 * and no registry serves it). It shows whose archive was asked for, from the parameters that
 * LSeaRequestClient.setParameter kept, and leads to the SDK's agreement page (LseaAgreementActivity).
 */
package com.selsalor.excalibur.view.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selsalor.excalibur.LseaOftenData;
import com.selsalor.excalibur.R;
import com.selsalor.excalibur.model.LSeaSdkVo;
import com.selsalor.excalibur.view.ui.activity.certification.LseaAgreementActivity;

public class LSeaHealthActivity extends LSeaActionBarActivity {

	@Override
	protected void loadViewLayout() {
		tv_title_center.setText("健康档案");
		setContentView(R.layout.activity_lsea_health);
	}

	@Override
	protected void findViews() {
		LSeaSdkVo vo = LseaOftenData.getInstance().getlSeaSdkVo();
		((TextView) findViewById(R.id.tv_lsea_user)).setText(vo.name);
	}

	@Override
	protected void addListener() {
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_lsea_agreement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(baseContext, LseaAgreementActivity.class));
			}
		});
	}

	@Override
	protected void logicData() {
	}
}
