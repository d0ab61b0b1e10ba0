/*
 * Second step of adding a baby, reached when the checkbox on AddBabyActivity is ticked. It takes
 * the AddBabyVo passed as "BabyVo" and asks for a vaccination certificate number or an
 * immunisation card number. The number's length decides which field it fills. CommitTask then
 * posts the same map as the first screen, now including that number, and opens the baby list on
 * success.
 */
package com.dallavan.hcn.pub.activity.disease;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.AddBabyVo;
import com.dallavan.hcn.pub.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 婴儿疫苗添加界面
 */
public class AddBabyNumberActivity extends BaseActivity {
	EditText et_baby_num;
	TextView tv_next, tv_back;
	LayoutInflater mInflater;
	AddBabyVo mBaby = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbabynumber);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Requires the "BabyVo" serializable extra that AddBabyActivity puts on its intent.
		mBaby = (AddBabyVo) getIntent().getExtras().getSerializable("BabyVo");
		findView();
		setClick();
	}
	
	private void setClick() {
		actionBar.setTitle("预防接种");
		actionBar.setBackAction(new BsoftActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				back();
			}
			
			@Override
			public int getDrawable() {
				return R.drawable.back_n;
			}
		});
	}
	
	public void findView(){
		findActionBar();
		et_baby_num = (EditText)findViewById(R.id.et_baby_num);
		et_baby_num.setTextColor(getResources().getColor(R.color.blackTxt));
		
		tv_back = (TextView)findViewById(R.id.tv_back);
		tv_next = (TextView)findViewById(R.id.tv_next);
		
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Finishing returns to AddBabyActivity with its inputs still filled in.
				finish();
			}
		});
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(et_baby_num.getText().toString().trim())) {
					ToastUtils.showMessage(mContext, "请输入儿童预防接种证编号或免疫卡卡号");
				}else {
					String value = et_baby_num.getText().toString().trim();
					// A 10-character value goes to chilCardno and an 18-character value goes to
					// childrenCode. Any other length, for example 12, shows an error and sends
					// nothing.
					if (value.length() == 10) {
						mBaby.chilCardno = value;
					}else if(value.length() == 18){
						mBaby.childrenCode = value;
					}else {	
						ToastUtils.showMessage(mContext, "您输入儿童预防接种证编号或免疫卡卡号错误,请重新输入!");
						return;
					}
					new CommitTask().execute();
				}
			}
		});
		
	}
	
	/**
	 * Same request as AddBabyActivity's CommitTask, with a loading dialog around the background
	 * call.
	 */
	class CommitTask extends AsyncTask<String, Void, ResultModel<NullModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected ResultModel<NullModel> doInBackground(String... arg0) {
			// One map in a list with the same keys as the first screen. Here one of chilCardno or
			// childrenCode has normally been filled in from this screen.
			List list = new ArrayList();

			Map m = new HashMap();
			m.put("mpiId", AppApplication.userInfoVo.mpiId);
			m.put("name", mBaby.name);
			m.put("sex", mBaby.sex+"");
			m.put("birthday", mBaby.birthday);
			m.put("parents", mBaby.parents+"");
			m.put("phone", mBaby.phone);
			m.put("creatUserId", AppApplication.loginUserVo.userId);
			m.put("creatUserName", AppApplication.loginUserVo.userName);
			m.put("chilCardno", mBaby.chilCardno);
			m.put("childrenCode", mBaby.childrenCode);
			list.add(m);
			return HttpApi.parserData(NullModel.class, "*.jsonRequest",
					"hcn.payTradeSynService", "saveChildVaccineInfo", list);
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			super.onPostExecute(result);
			closeLoadingDialog();
			// A null result only closes the dialog. statue 1 opens BabyListActivity, and any other
			// value shows the server's message.
			if (result != null) {
				if (result.statue == 1) {
					Intent intent = new Intent(AddBabyNumberActivity.this, BabyListActivity.class);
					startActivity(intent);
				}else {
					ToastUtils.showMessage(mContext, result.message);
				}
			}
		}
	}
}
