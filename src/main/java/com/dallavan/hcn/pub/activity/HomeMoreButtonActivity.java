/*
 * Shows a "more" menu screen with a back action and four tappable entries, all handled by one
 * onClick. The service-ticket entry builds a URL from Constants.SERVICE_TICKET_URL plus NAME and
 * ID_NUMBER values and opens it in WebChangePatientActivity. The other entries start inpatient
 * recharge, show a not-yet-available toast, or open the map screen.
 */
package com.dallavan.hcn.pub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalroro.healthy.utils.IntentHelper;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.map.MapServiceActivity;
import com.dallavan.hcn.pub.activity.app.recharge.InHosActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.webview.WebChangePatientActivity;

import java.net.URLEncoder;

public class HomeMoreButtonActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout iv_sevice_ticket;
	private RelativeLayout iv_inhos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_more_button);
		findView();
	}
	
	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("更多");
		actionBar.setBackAction(new BsoftActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				finish();
			}
			
			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});
		iv_sevice_ticket = (RelativeLayout)findViewById(R.id.iv_sevice_ticket);
		iv_sevice_ticket.setOnClickListener(this);
		iv_inhos = (RelativeLayout)findViewById(R.id.iv_inhos);
		iv_inhos.setOnClickListener(this);
		findViewById(R.id.health_mall).setOnClickListener(this);
		findViewById(R.id.hos_orgin_map).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_sevice_ticket:
			String url="";
			// When the user's info is incomplete, both values are sent empty, so the URL ends in
			// "NAME=&ID_NUMBER=".
			if(!AppApplication.hasCompleteInfo()){
				url = Constants.SERVICE_TICKET_URL + "NAME="+"&ID_NUMBER="+"";
			}else{
				// The name is URL-encoded twice, so a space becomes "+" and then "%2B"; the
				// certificate number is appended without encoding.
				String name = URLEncoder.encode(URLEncoder.encode(AppApplication.userInfoVo.personName));
				url = Constants.SERVICE_TICKET_URL + "NAME="+name+"&ID_NUMBER="+AppApplication.userInfoVo.certificate.certificateNo;
			}
			Intent intent = new Intent(this, WebChangePatientActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", "服务券");
			startActivity(intent);
			break;
		case R.id.iv_inhos://住院充值
			startActivity(new Intent(this,InHosActivity.class));
			break;
		case R.id.health_mall:
			Toast.makeText(this, "还未开通", Toast.LENGTH_SHORT).show();
			break;
		case R.id.hos_orgin_map:
			IntentHelper.openClass(this, MapServiceActivity.class);
			break;
		}
	}
}
