/*
 * Collects a baby's details for vaccination registration, checks them, and then either saves them
 * directly or passes them on to AddBabyNumberActivity to add a card number. The relationship and
 * sex images toggle paired Boolean flags. An 18-character ID number can fill in the birthday and
 * sex, and the date picker also writes the birthday text. The next button copies these flags and
 * fields into the shared mBaby object in a fixed order and stops at the first failed check.
 * CommitTask then sends mBaby as a single map and opens the baby list on success.
 */
package com.dallavan.hcn.pub.activity.disease;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.time.JudgeDate;
import com.app.tanklib.time.ScreenInfo;
import com.app.tanklib.time.WheelMain;
import com.app.tanklib.util.IDCard;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.AddBabyVo;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.ToastUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 婴儿疫苗添加界面
 */
public class AddBabyActivity extends BaseActivity {
	EditText et_baby_name, et_baby_idcard, et_parent_phone;
	ImageView iv_father, iv_mother, iv_man, iv_gril;
	TextView tv_baby_born;
	CheckBox ck_forget_password;
	/**
	 * Selection flags for relationship (father/mother) and sex (boy/girl). The click handlers keep
	 * each pair mutually exclusive, but both flags of a pair can be false, and the next button
	 * rejects that case.
	 */
	Boolean iSFather = false, iSMother = false, iSMan = false, isGril = false;
	LayoutInflater mInflater;
	/**
	 * Date the picker opens on; m_month is zero-based, as Calendar and DatePicker use it.
	 */
	public int m_year, m_month, m_day;
	/**
	 * Parses sTime back into a Calendar; the pattern matches the text that onDateSet writes.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	WheelMain wheelMain;
	/**
	 * Last birthday chosen in the dialog, empty until one is picked. A birthday filled from the ID
	 * number does not update it.
	 */
	String sTime = "";
	/**
	 * Filled in by the next button, then read by CommitTask or handed to AddBabyNumberActivity as
	 * the "BabyVo" extra.
	 */
	AddBabyVo mBaby = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbaby);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Created before findView so the listeners always have an object to fill.
		mBaby = new AddBabyVo();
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
		iv_father = (ImageView)findViewById(R.id.iv_father);
		iv_mother = (ImageView)findViewById(R.id.iv_mother);
		et_baby_name = (EditText)findViewById(R.id.et_baby_name);
		et_baby_name.setTextColor(getResources().getColor(R.color.blackTxt));
		et_baby_idcard = (EditText)findViewById(R.id.et_baby_idcard);
		et_baby_idcard.setTextColor(getResources().getColor(R.color.blackTxt));
		iv_man = (ImageView)findViewById(R.id.iv_man);
		iv_gril = (ImageView)findViewById(R.id.iv_gril);
		et_parent_phone = (EditText)findViewById(R.id.et_parent_phone);
		et_parent_phone.setTextColor(getResources().getColor(R.color.blackTxt));
		ck_forget_password = (CheckBox)findViewById(R.id.ck_forget_password);
		tv_baby_born = (TextView)findViewById(R.id.tv_baby_born);
		tv_baby_born.setTextColor(getResources().getColor(R.color.blackTxt));
		et_baby_idcard.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable edit) {
				String idcard = edit.toString().trim();
				// Only an input of exactly 18 characters is checked; any other length leaves the
				// birthday and sex as they were.
				if (idcard.length()==18) {
					// A non-empty result from IDCardValidate is treated as an error text and
					// shown. The birthday and sex controls stay focusable so the user can set them
					// by hand.
					if (!StringUtil.isEmpty(IDCard.IDCardValidate(idcard))) {
						tv_baby_born.setFocusable(true);
						iv_man.setFocusable(true);
						iv_gril.setFocusable(true);
						ToastUtils.showMessage(mContext, IDCard.IDCardValidate(idcard));
					}else if (IDCard.getAge(idcard)>=7) {
						tv_baby_born.setFocusable(true);
						iv_man.setFocusable(true);
						iv_gril.setFocusable(true);
						ToastUtils.showMessage(mContext, "年龄超过7岁，请检查输入信息");
					}else {
						tv_baby_born.setFocusable(false);
						iv_man.setFocusable(false);
						iv_gril.setFocusable(false);
						String birthday = IDCard.getBirthDay(idcard);
						String sex = IDCard.getSex(idcard);
						tv_baby_born.setText(birthday);
						// Any sex value other than "男" selects the girl image and flag.
						if (sex.equals("男")) {
							isGril = false;
							iSMan = true;
							iv_man.setImageResource(R.drawable.iv_man_on);
							iv_gril.setImageResource(R.drawable.iv_gril_out);
						}else {
							isGril = true;
							iSMan = false;
							iv_man.setImageResource(R.drawable.iv_man_out);
							iv_gril.setImageResource(R.drawable.iv_gril_on);
						}
					}
				}
			}
		});
		findViewById(R.id.iv_father).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the unselected parent selects it and clears the other; tapping the
				// selected one clears both, leaving no relationship chosen.
				if (!iSFather) {
					iSFather = true;
					iSMother = false;
					iv_father.setImageResource(R.drawable.iv_father_on);
					iv_mother.setImageResource(R.drawable.iv_mother_out);
				}else {
					iSFather = false;
					iv_father.setImageResource(R.drawable.iv_father_out);
					iv_mother.setImageResource(R.drawable.iv_mother_out);
				}
			}
		});
		
		findViewById(R.id.iv_mother).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!iSMother) {
					iSMother = true;
					iSFather = false;
					iv_father.setImageResource(R.drawable.iv_father_out);
					iv_mother.setImageResource(R.drawable.iv_mother_on);
				}else {
					iSMother = false;
					iv_father.setImageResource(R.drawable.iv_father_out);
					iv_mother.setImageResource(R.drawable.iv_mother_out);
				}
			}
		});
		
		// Same toggle rule as the parent images, applied to the boy/girl flags.
		findViewById(R.id.iv_man).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!iSMan) {
					iSMan = true;
					isGril = false;
					iv_man.setImageResource(R.drawable.iv_man_on);
					iv_gril.setImageResource(R.drawable.iv_gril_out);
				}else {
					iSMan = false;
					iv_man.setImageResource(R.drawable.iv_man_out);
					iv_gril.setImageResource(R.drawable.iv_gril_out);
				}
			}
		});
		
		findViewById(R.id.iv_gril).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isGril) {
					isGril = true;
					iSMan = false;
					iv_man.setImageResource(R.drawable.iv_man_out);
					iv_gril.setImageResource(R.drawable.iv_gril_on);
				}else {
					isGril = false;
					iv_man.setImageResource(R.drawable.iv_man_out);
					iv_gril.setImageResource(R.drawable.iv_gril_out);
				}
			}
		});
		
		findViewById(R.id.ll_baby_born).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBirthdayPicker();
			}
		});
		
		findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: relationship, name, ID number, sex, birthday, phone.
				// Each failure shows a toast and returns, but mBaby fields assigned earlier in the
				// same tap stay set.
				if (iSFather || iSMother) {
					// parents is 1 for father and 2 for mother.
					if (iSFather) 
						mBaby.parents = 1;
					else 
						mBaby.parents = 2;
					if (StringUtil.isEmpty(et_baby_name.getText().toString().trim())) {
						ToastUtils.showMessage(mContext, "请输入宝宝的名字");
						return;
					}else 
						mBaby.name = et_baby_name.getText().toString().trim();
					// The ID number is optional; it is validated and stored only when non-empty.
					if (!StringUtil.isEmpty(et_baby_idcard.getText().toString().trim())) {
						if (!StringUtil.isEmpty(IDCard.IDCardValidate(et_baby_idcard.getText().toString().trim()))) {
							ToastUtils.showMessage(mContext, "请输入宝宝正确的身份证");
							return;
						} else 
							mBaby.idCard =  et_baby_idcard.getText().toString().trim();
					}
					// sex is 1 for boy and 2 for girl.
					if (iSMan || isGril) {
						if (iSMan) 
							mBaby.sex = 1;
						else 
							mBaby.sex = 2;
					}else {
						ToastUtils.showMessage(mContext, "请选择宝宝的性别");
						return;
					}
					if (StringUtil.isEmpty(tv_baby_born.getText().toString().trim())) {
						ToastUtils.showMessage(mContext, "请选择宝宝的出生年月");
						return;
					}else 
						mBaby.birthday = tv_baby_born.getText().toString().trim();
					// The phone is optional at this point; when given, it must pass
					// StringUtil.isMobilPhoneNumber.
					if (!StringUtil.isEmpty(et_parent_phone.getText().toString().trim())) {
						if (!Boolean.valueOf(StringUtil.isMobilPhoneNumber(et_parent_phone.getText().toString().trim()))) {
							ToastUtils.showMessage(mContext, "请输入正确手机号码");
							return;
						} else
							mBaby.phone = et_parent_phone.getText().toString().trim();
					}
					
					// Assumes AppApplication.userInfoVo has been set before this screen is used.
					mBaby.mpiId = AppApplication.userInfoVo.mpiId;
					// A ticked checkbox moves mBaby on to the number screen without requiring a
					// phone. Unticked, a phone is required and the record is saved directly.
					if (ck_forget_password.isChecked()) {
						Intent intent = new Intent(AddBabyActivity.this, AddBabyNumberActivity.class);
						intent.putExtra("BabyVo", mBaby);
						startActivity(intent);
					}else {
						if (!StringUtil.isEmpty(et_parent_phone.getText().toString().trim())) {
							new CommitTask().execute();
						}else {
							ToastUtils.showMessage(mContext, "请填写手机号码或勾选忘记预留手机号码");
						}
					}
				}else {
					ToastUtils.showMessage(mContext, "请选择您和宝宝的关系");
				}
			}
		});
		
	}
	
	private void showBirthdayPicker(){
		final View timepickerview = mInflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview,false);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// Opens on sTime only when it is a valid yyyy-MM-dd. A parse failure is just logged, so
		// the calendar stays at the current date.
		if(JudgeDate.isDate(sTime,"yyyy-MM-dd")){
			try {
				calendar.setTime(dateFormat.parse(sTime));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		m_year = calendar.get(Calendar.YEAR);
		m_month = calendar.get(Calendar.MONTH);
		m_day = calendar.get(Calendar.DATE);
		DatePickerDialog datePickerDialog = new DatePickerDialog(AddBabyActivity.this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Month and day are padded to two digits. monthOfYear is zero-based, so index 2
				// and day 5 become "03" and "05".
				String bStart="";
				if (monthOfYear + 1 <= 9) {
					bStart = "0" + (monthOfYear + 1);
				}else {
					bStart = (monthOfYear + 1)+"";
				}
				String aStart="";
				if (dayOfMonth <=9) {
					aStart = "0"+dayOfMonth;
				}else {
					aStart = dayOfMonth+"";
				}
				// Only a date that DateUtil.check accepts is written to the field and remembered;
				// otherwise the field and the stored m_ values stay unchanged.
				if (DateUtil.check(year+"-"+bStart+"-"+aStart)) {
					tv_baby_born.setText(year+"-"+bStart+"-"+aStart);
					sTime = tv_baby_born.getText().toString();
					m_year = year;
					m_month = monthOfYear;
					m_day = dayOfMonth;
				}
			}
		}, m_year, m_month, m_day);
		// Capping the picker at the current time stops future birthdays from being chosen.
		datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
		datePickerDialog.show(); // 显示控件
	}
	
	/**
	 * Saves mBaby on a background thread, with a loading dialog shown before the request and
	 * closed after it.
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
			// The request body is a list holding one map. chilCardno and childrenCode are sent as
			// mBaby holds them, and this screen never assigns them.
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
			// Runs off the UI thread; the result is parsed as a ResultModel with an empty
			// NullModel payload.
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
					Intent intent = new Intent(AddBabyActivity.this, BabyListActivity.class);
					startActivity(intent);
				}else {
					ToastUtils.showMessage(mContext, result.message);
				}
			}
		}
	}
}
