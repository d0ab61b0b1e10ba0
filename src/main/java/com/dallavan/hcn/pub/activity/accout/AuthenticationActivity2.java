/*
 * Collects a user's real-name verification details (region, card type and number, certificate type
 * and number), prefills them from locally stored user info, and submits them to the
 * "hcn.pcnRealnameVerifyService" "realname" service. Picking a region opens DicActivity, whose
 * choice comes back as a broadcast to broadcastReceiver. That handler, like the two list dialogs
 * in onClick, resets the fields that depend on the choice and toggles cardTypeEnable and
 * cardType2Enable. On submit, validate copies the screen text into fields, CommitTask posts them,
 * and a status "1" reply chains GetAppInfoByDeviceTask, which stores fresh user data and then
 * navigates by toWhere before finishing.
 */
package com.dallavan.hcn.pub.activity.accout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.report.ReportActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.common.DicActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.CommitResultBean;
import com.dallavan.hcn.pub.model.DeviceVo;
import com.dallavan.hcn.pub.model.my.PropertiesVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.XDialog;
import com.selsalor.excalibur.controller.sdk.LSeaRequestClient;
import com.selsalor.excalibur.view.ui.activity.LSeaHealthActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 身份认证“证件信息”
 */
public class AuthenticationActivity2 extends BaseActivity implements View.OnClickListener {
	String nation;
	String cardType;
	String cardNum2;
	String cardType2;
	String cardNum;
	String name;
	/**
	 * Current region selection, passed to DicActivity so it can show what is selected; initUI sets
	 * it to index "01" and the receiver replaces it with each returned choice.
	 */
	ChoiceItem nationalityResult=new ChoiceItem();
	/**
	 * These flags gate clicks on card_type and card_type2; they turn false when the chosen region
	 * fixes those values.
	 */
	boolean cardTypeEnable=true;
	boolean cardType2Enable=true;
	/**
	 * Region source code "01" to "04", sent as "nationality" on submit; the receiver compares
	 * against it so that re-picking the same region keeps the entered data.
	 */
	String nationNum;
	/**
	 * Both task references are kept so onDestroy can cancel them; commitTask is replaced on every
	 * submit or retry.
	 */
	CommitTask commitTask;
	GetAppInfoByDeviceTask getAppInfoByDeviceTask;
	/**
	 * Targets used after successful verification; toWhere stays -1 when neither applies, and then
	 * the activity just finishes.
	 */
	public static final int REPORT=1;
	public static final int ARCHIVES=2;
	private int toWhere=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_auth);
		initUI();
		// The same receiver is registered twice: locally for the settings action, and globally for
		// three actions, of which only the nationality action changes any state.
		IntentFilter filter = new IntentFilter();
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.dallavan.hcn.pub.info.setting.action"));
		filter.addAction("com.dallavan.mhealthp.my.info.nationality");
		filter.addAction("com.dallavan.mhealthp.my.info.idcardtype");
		filter.addAction("com.dallavan.mhealthp.my.family.add.relation");
		registerReceiver(broadcastReceiver, filter);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		hidekybroad();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both registrations made in onCreate are removed, and pending tasks are cancelled so
		// their callbacks do not run against a destroyed activity.
		unregisterReceiver(broadcastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		AsyncTaskUtil.cancelTask(commitTask);
		AsyncTaskUtil.cancelTask(getAppInfoByDeviceTask);
	}

	/**
	 * Runs after verification succeeds: it fetches device/app info with no parameters, and on
	 * status 1 refreshes the stored user data and leaves the screen.
	 */
	class GetAppInfoByDeviceTask extends AsyncTask<String, Object, ResultModel<DeviceVo>>{

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
			super.onPreExecute();
		}
		
		@Override
		protected ResultModel<DeviceVo> doInBackground(String... params) {
			return HttpApi.parserData(DeviceVo.class, "*.jsonRequest", "hcn.device", "getAppInfoByDevice", null);
		}
		
		@Override
		protected void onPostExecute(final ResultModel<DeviceVo> result) {
			closeLoadingDialog();
			// On a null result or any other status only the loading dialog closes, and the user
			// stays on this screen.
			if (result !=null && result.statue ==1) {
  			  XDialog.ShowPicDialog(AuthenticationActivity2.this, new XDialog.DialogClickListener() {
  				  
  				@Override
  				public void confirm() {
  					
  				}
  				
  				@Override
  				public void cancel() {
  					
  				}
  			});
		        // The TimerTask runs once, on the Timer's own thread, 500 ms after the picture
		        // dialog is shown.
		        Timer timer = new Timer(); 
		        timer.schedule(new TimerTask() {  
		            @Override  
		            public void run() {  
		            	UserInfoVo user=result.data.user;
	                    PropertiesVo properties=result.data.properties;
	                    LocalDataUtil.getInstance().setUserInfo(user);
	                    LocalDataUtil.getInstance().setProperties(properties);
	                    sendBroadcast(new Intent("com.dallavan.hcn.pub.info.action"));
	                    // Stored cards are overwritten only by a non-empty list, so an empty or
	                    // null list keeps the previous cards.
	                    if (result.data.cards!=null&&result.data.cards.size()>0) {
							LocalDataUtil.getInstance().setCardVoList(result.data.cards);
						}
						if (toWhere==REPORT) {
							openIntent("reportQuery", ReportActivity.class, null);
						}else if (toWhere==ARCHIVES) {
							//档案
							LSeaRequestClient.setParameter(AppApplication.userInfoVo.mpiId,"YOUR_LSEA_APP_KEY", AppApplication.phone, AppApplication.userInfoVo.personName, AppApplication.userInfoVo.sex, AppApplication.userInfoVo.certificate.certificateNo, "1", "authchannel", AppApplication.userInfoVo.certificate.certificateType, "YOUR_LSEA_APP_SECRET");
							// The SDK parameters are read from AppApplication.userInfoVo, not from
							// the user object just stored.
							Intent intent=new Intent(AuthenticationActivity2.this,LSeaHealthActivity.class);
							startActivity(intent);
						}
						// Every successful path finishes this activity, whether or not a target
						// was set.
						finish();
		            }  
		        }, 500);       
			}
		}
	}
	
	private void initUI() {
		// The "Key1" extra is read first, and a recognised moduleId overrides it; for example,
		// moduleId "myEHR" yields ARCHIVES even when Key1 was 1.
		toWhere=getIntent().getIntExtra("Key1", -1);//跳转目标
		String moduleId=getIntent().getStringExtra("moduleId");//首页、我的页带模块号来
		if ("reportQuery".equals(moduleId)) {
			toWhere=REPORT;
		} else if ("myEHR".equals(moduleId)) {
			toWhere=ARCHIVES;
		}
		addActionBar("身份认证");
		UserInfoVo userInfoVo=LocalDataUtil.getInstance().getUserInfoVo();
		if (userInfoVo != null) {
			if (!StringUtil.isEmpty(userInfoVo.personName)) {
				setText(R.id.name, userInfoVo.personName);
			}
			if (userInfoVo.certificate != null) 
			{
				// Source "01" enables the card type choice; it shows the "请选择" placeholder only
				// when the certificate type is also "01", and otherwise cardType stays unset.
				// Sources "02" to "04" fix the card type to the health card and lock it.
				nationNum=userInfoVo.certificate.source;
				//来源 01：国内身份证  02：港澳身份证  03：台湾身份证   04：海外护照身份证
				if ("01".equals(userInfoVo.certificate.source)) {
					nation="中国";
					if ("01".equals(userInfoVo.certificate.certificateType)) {
						cardType="请选择";
					}
					cardTypeEnable=true;
				}
				if ("02".equals(userInfoVo.certificate.source)) {
					nation="中国香港/澳门";
					cardType="健康卡";
					cardTypeEnable=false;
				}
				if ("03".equals(userInfoVo.certificate.source)) {
					nation="中国台湾";
					cardType="健康卡";
					cardTypeEnable=false;
				}
				if ("04".equals(userInfoVo.certificate.source)) {
					nation="海外";
					cardType="健康卡";
					cardTypeEnable=false;
				}
				setText(R.id.nation, nation);
				setText(R.id.card_type, cardType);
				// The arrow image2 is hidden when the card type is fixed, signalling that it can't
				// be picked.
				if ("健康卡".equals(cardType)) {
					$(R.id.image2).setVisibility(View.INVISIBLE);
				}
				//01：居民身份证  02：户口簿   03：护照   04：军官证    05：驾驶证   11：出生证明   99：其他法定有效证件
				
				
				if ("01".equals(userInfoVo.certificate.certificateType)) {
					// Maps the stored certificate type code to its label; an unmatched code leaves
					// cardType2 unset.
					cardType2="居民身份证";
				}
				if ("02".equals(userInfoVo.certificate.certificateType)) {
					cardType2="居民户口本";
				}
				if ("03".equals(userInfoVo.certificate.certificateType)) {
					cardType2="护照";
				}
				if ("04".equals(userInfoVo.certificate.certificateType)) {
					cardType2="军官证";
				}
				if ("05".equals(userInfoVo.certificate.certificateType)) {
					cardType2="驾驶证";
				}
				if ("06".equals(userInfoVo.certificate.certificateType)) {
					cardType2="港澳居民来往内地居住证";
				}
				if ("07".equals(userInfoVo.certificate.certificateType)) {
					cardType2="台湾居民来往内地居住证";
				}
				if ("11".equals(userInfoVo.certificate.certificateType)) {
					cardType2="出生证明";
				}
				if ("99".equals(userInfoVo.certificate.certificateType)) {
					cardType2="其他法定有效证件";
				}
				setText(R.id.card_type2, cardType2);
				// The arrow image3 is hidden for the passport and both resident permit types,
				// which only a region choice assigns.
				if ("护照".equals(cardType2)||"港澳居民来往内地居住证".equals(cardType2)||"台湾居民来往内地居住证".equals(cardType2)) {
					$(R.id.image3).setVisibility(View.INVISIBLE);
				}
				if (!StringUtil.isEmpty(userInfoVo.certificate.certificateNo)) {
					setText(R.id.card_num2, userInfoVo.certificate.certificateNo);
				}
			}
		}
		$(R.id.nation).setOnClickListener(this);
		$(R.id.card_type).setOnClickListener(this);
		$(R.id.card_type2).setOnClickListener(this);
		$(R.id.commit).setOnClickListener(this);
		// The default selection is "01" with the name 中国, whatever source the stored certificate
		// has.
		nationalityResult.index="01";
		nationalityResult.itemName="中国";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nation://国籍
			// DicActivity reports the choice back by broadcasting the given action, which
			// broadcastReceiver handles; onActivityResult is not used.
			Intent intent = new Intent(baseContext, DicActivity.class);
            intent.putExtra("title", "国籍/地区");
            intent.putExtra("data", ModelCache.getInstance().getNationalityList());
            intent.putExtra("result", nationalityResult);
            intent.putExtra("action", "com.dallavan.mhealthp.my.info.nationality");
            startActivity(intent);
			break;
		case R.id.card_type://卡类型
			if (!cardTypeEnable) {
				return;
			}
			if (StringUtil.isEmpty(getTextString(R.id.nation))) {
				showToast("请先选择国籍");
				return;
			}
			// The label is set before the equality check, so picking the current value again
			// changes nothing else. The health card unlocks and clears the certificate type; the
			// social security card forces and locks the resident ID. A change clears both numbers.
			XDialog.showListDialog(mContext, "请选择卡类型", new String[]{"社保卡","健康卡"}, "#35b46f", new XDialog.DialogItemClickListener() {
				
				@Override
				public void confirm(String name) {
					setText(R.id.card_type, name);
					if (name.equals(cardType)) {
						return;
					}
					cardType=name;
					if (cardType.equals("健康卡")) {
						cardType2Enable=true;
						setText(R.id.card_type2, "");
						setHintText(R.id.card_type2, "请选择");
						$(R.id.image3).setVisibility(View.VISIBLE);
						cardType2="";
					}else {
						cardType2Enable=false;
						setText(R.id.card_type2, "居民身份证");
						$(R.id.image3).setVisibility(View.INVISIBLE);
						cardType2="居民身份证";
					}
					setText(R.id.card_num, "");
					setHintText(R.id.card_num, "请输入");
					cardNum="";
					setText(R.id.card_num2, "");
					setHintText(R.id.card_num2, "请输入");
					cardNum2="";
				}
			});
			break;
		case R.id.card_type2://证件类型
			if (!cardType2Enable) {
				return;
			}
			if (StringUtil.isEmpty(getTextString(R.id.nation))) {
				showToast("请先选择国籍");
				return;
			}
			// A card type must be chosen first; the "请选择" placeholder counts as not chosen.
			if (StringUtil.isEmpty(getTextString(R.id.card_type)) || getTextString(R.id.card_type).equals("请选择")) {
				showToast("请先选择卡类型");
				return;
			}
			// Only these three types can be picked by hand; the passport and permit types come
			// only from the region broadcast.
			XDialog.showListDialog(mContext, "请选证件类型", new String[]{"居民身份证", "军官证", "出生证明"}, "#35b46f", new XDialog.DialogItemClickListener() {
				
				@Override
				public void confirm(String name) {
					setText(R.id.card_type2, name);
					if (name.equals(cardType2)) {
						return;
					}
					cardType2=name;
					setText(R.id.card_num2, "");
					setHintText(R.id.card_num2, "请输入");
					cardNum2="";
				}
			});
			break;
		case R.id.commit://提交
			// validate also copies the screen values into the fields that CommitTask reads.
			if (validate()) {
				commitTask=new CommitTask();
				commitTask.execute();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in a fixed order: name, certificate number, card number, region, certificate
	 * type, card type. The first empty or placeholder value shows a toast and returns false.
	 * nationNum is not read from the screen here; it comes from initUI or the receiver.
	 */
	private boolean validate() {
		if (StringUtil.isEmpty(getTextString(R.id.name))) {
			showToast("请输入姓名");
			return false;
		} else {
			name = getTextString(R.id.name);
		}
		if (StringUtil.isEmpty(getTextString(R.id.card_num2))){
			showToast("请输入证件号码");
			return false;
		} else {
			cardNum2 = getTextString(R.id.card_num2);
		}
		if (StringUtil.isEmpty(getTextString(R.id.card_num))) {
			showToast("卡号码");
			return false;
		} else {
			cardNum = getTextString(R.id.card_num);
		}
		if (StringUtil.isEmpty(getTextString(R.id.nation))
				|| getTextString(R.id.nation).equals("请选择")) {
			showToast("请选择国籍");
			return false;
		} else {
			nation = getTextString(R.id.name);
		}
		if (StringUtil.isEmpty(getTextString(R.id.card_type2))
				|| getTextString(R.id.card_type2).equals("请选择")) {
			showToast("请选择证件类型");
			return false;
		} else {
			cardType2 = getTextString(R.id.card_type2);
		}
		if (StringUtil.isEmpty(getTextString(R.id.card_type)) || getTextString(R.id.card_type).equals("请选择")) {
			showToast("请选择卡类型");
			return false;
		} else {
			cardType=getTextString(R.id.card_type);
		}
		return true;
	}


	class CommitTask extends AsyncTask<String, Object, ResultModel<CommitResultBean>> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
			super.onPreExecute();
		}

		@Override
		protected ResultModel<CommitResultBean> doInBackground(
				String... params) {
			// The request body is a single map wrapped in a list.
			List<Object> mParams = new ArrayList<Object>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("cardNo", cardNum);
			// The health card is sent as "0"; any other card type is sent as "1".
			map.put("cardType", cardType.equals("健康卡") ? "0" : "1");
			map.put("idOrNo", cardNum2);
			map.put("idType", getCardType(cardType2));
			map.put("nationality", nationNum);
			map.put("personName", name);
			mParams.add(map);
			return HttpApi.parserData(CommitResultBean.class, "*.jsonRequest",
					"hcn.pcnRealnameVerifyService", "realname", mParams);
		}

		/**
		 * Maps a certificate label to its code, for example "军官证" to "04". Labels with no code
		 * here, such as 居民户口本 or 驾驶证 set by initUI, become an empty string.
		 */
		private String getCardType(String cardType) {
			//01：居民身份证/04：军官证/11：出生证明/06：港澳居民来往内地居住证/07：
			//台湾居民来往内地居住证/03：护照
			if ("居民身份证".equals(cardType)) {
				return "01";
			}
			if ("军官证".equals(cardType)) {
				return "04";
			}
			if ("出生证明".equals(cardType)) {
				return "11";
			}
			if ("港澳居民来往内地居住证".equals(cardType)) {
				return "06";
			}
			if ("台湾居民来往内地居住证".equals(cardType)) {
				return "07";
			}
			if ("护照".equals(cardType)) {
				return "03";
			}
			return "";
		}

		@Override
		protected void onPostExecute(ResultModel<CommitResultBean> result) {
			// Status "1" chains GetAppInfoByDeviceTask and leaves closing the loading dialog to
			// that task. "0" means pending. "2" offers a retry that resubmits the current field
			// values without validating them again.
			if (result.statue == 1) {
				if (result.data != null) {
					if ("1".equals(result.data.status)) {
						getAppInfoByDeviceTask=new GetAppInfoByDeviceTask();
						getAppInfoByDeviceTask.execute();
					} else if ("0".equals(result.data.status)) {
						closeLoadingDialog();
						showToast("申请中");
					} else if("2".equals(result.data.status)){
						closeLoadingDialog();
						showDialog("", "#333333", "您的信息有误，请重新认证", "#FBB25A", "重新认证", "#25AE64", "取消", "#666666", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								commitTask=new CommitTask();
								commitTask.execute();
							}
						}, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
			} else {
				// A failed call shows the message carried by the result.
				closeLoadingDialog();
				result.showToast(baseContext);
			}
		}
	}

	@Override
	public void findView() {

	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            // Only the nationality action changes state; the idcardtype branch is empty.
            if ("com.dallavan.mhealthp.my.info.nationality".equals(intent.getAction())) {
				nationalityResult = (ChoiceItem) intent
						.getSerializableExtra("result");
				if (nationalityResult != null) {
					setText(R.id.nation, nationalityResult.itemName);
					// Re-picking the current region updates only its label, so entered numbers
					// survive.
					if (nationalityResult.index.equals(nationNum)) {
						return;
					}
					nationNum=nationalityResult.index;
					//来源 01：国内身份证  02：港澳身份证  03：台湾身份证   04：海外护照身份证
					if ("01".equals(nationNum)) {
						cardTypeEnable=true;
						cardType2Enable=true;
						setText(R.id.card_type, "");
						setHintText(R.id.card_type, "请选择");
						$(R.id.image2).setVisibility(View.VISIBLE);
						cardType="";
						setText(R.id.card_num, "");
						setHintText(R.id.card_num, "请输入");
						cardNum="";
						setText(R.id.card_type2, "");
						setHintText(R.id.card_type2, "请选择");
						$(R.id.image3).setVisibility(View.VISIBLE);
						cardType2="";
						setText(R.id.card_num2, "");
						setHintText(R.id.card_num2, "请输入");
						cardNum2="";
					}else if("02".equals(nationalityResult.index)) {
						cardTypeEnable=false;
						cardType2Enable=false;
						setText(R.id.card_type, "健康卡");
						$(R.id.image2).setVisibility(View.INVISIBLE);
						cardType="健康卡";
						setText(R.id.card_num, "");
						setHintText(R.id.card_num, "请输入");
						cardNum="";
						setText(R.id.card_type2, "港澳居民来往内地居住证");
						$(R.id.image3).setVisibility(View.INVISIBLE);
						cardType2="港澳居民来往内地居住证";
						setText(R.id.card_num2, "");
						setHintText(R.id.card_num2, "请输入");
						cardNum2="";
					}else if("03".equals(nationalityResult.index)) {
						cardTypeEnable=false;
						cardType2Enable=false;
						setText(R.id.card_type, "健康卡");
						$(R.id.image2).setVisibility(View.INVISIBLE);
						cardType="健康卡";
						setText(R.id.card_num, "");
						setHintText(R.id.card_num, "请输入");
						cardNum="";
						setText(R.id.card_type2, "台湾居民来往内地居住证");
						$(R.id.image3).setVisibility(View.INVISIBLE);
						cardType2="台湾居民来往内地居住证";
						setText(R.id.card_num2, "");
						setHintText(R.id.card_num2, "请输入");
						cardNum2="";
					}else if("04".equals(nationalityResult.index)) {
						cardTypeEnable=false;
						cardType2Enable=false;
						setText(R.id.card_type, "健康卡");
						$(R.id.image2).setVisibility(View.INVISIBLE);
						cardType="健康卡";
						setText(R.id.card_num, "");
						setHintText(R.id.card_num, "请输入");
						cardNum="";
						setText(R.id.card_type2, "护照");
						$(R.id.image3).setVisibility(View.INVISIBLE);
						cardType2="护照";
						setText(R.id.card_num2, "");
						setHintText(R.id.card_num2, "请输入");
						cardNum2="";
					}
				}
            }else if("com.dallavan.mhealthp.my.info.idcardtype".equals(intent.getAction())){
			}
		}
	};
	
	/**
	 * Records an analytics event named by action when it is non-empty, and builds an intent for
	 * tag when none is given. Every launched intent carries the "type" extra from
	 * AppApplication.isArea.
	 */
	private void openIntent(String action, Class tag, Intent intent) {
		if (!TextUtils.isEmpty(action)) {
			MobclickAgent.onEvent(baseContext, action);
		}
		if (intent == null) {
			intent = new Intent(this, tag);
		}
		intent.putExtra("type", AppApplication.isArea);
		startActivity(intent);
	}
}
