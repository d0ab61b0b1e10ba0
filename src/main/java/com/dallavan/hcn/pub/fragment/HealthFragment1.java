/*
 * Builds a fragment of health service tiles, most of which first require a logged-in user with a
 * complete profile (a non-empty mpiId), and some also bank authentication or a virtual card. The
 * "my doctor" tile depends on a sign-up status that GetApplyInfoTask fetches on resume, on
 * handleUserData and on the two sign broadcasts. That task stores its result in applyInfoVo and
 * getSignState, which onClick reads later. The hotline icon calls call, which saves the number
 * list and the tapped row and then requests the call permission with code 5. The permission proxy
 * routes the result to permissiongranted, which dials using those saved fields, or to
 * permissiondenied.
 */
package com.dallavan.hcn.pub.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;

import com.ralvomex.ylibs.utils.ApiUtils;
import com.ralvomex.ylibs.utils.ViewUtil;
import com.dalroro.healthy.utils.IntentHelper;
import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.ChooseResidentActivity;
import com.dallavan.hcn.pub.aaa.activity.model.ApplyInfoVo;
import com.dallavan.hcn.pub.aaa.activity.mydcotor.MyDoctorActivity;
import com.dallavan.hcn.pub.activity.FirstsignActivity;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.OldPeopleCheck.CenterOfCheckActivity;
import com.dallavan.hcn.pub.activity.accout.BankAuthenticationActivity;
import com.dallavan.hcn.pub.activity.app.map.DragStoreMapActivity;
import com.dallavan.hcn.pub.activity.app.map.MuyiHouseMapActivity;
import com.dallavan.hcn.pub.activity.app.map.NearHospitalsMapActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.MedicationReminderActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.disease.CenterOfDiseaseActivity;
import com.dallavan.hcn.pub.activity.disease.DiseasePerventActivity;
import com.dallavan.hcn.pub.activity.disease.PhoneOfServiceActivity;
import com.dallavan.hcn.pub.activity.my.card.FDCDApplyActivity;
import com.dallavan.hcn.pub.activity.service.CycloHealthyActivity;
import com.dallavan.hcn.pub.activity.service.HealthWatchActivity;
import com.dallavan.hcn.pub.activity.service.body.BodyTestMainActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.CalculateActivity;
import com.dallavan.hcn.pub.activity.webview.WebChangePatientActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.AESCipher;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.LogUtil;
import com.dallavan.hcn.pub.util.StringUtils;
import com.dallavan.hcn.pub.view.RealtimeImageView;
import com.example.annotation.PermissionDenied;
import com.example.annotation.PermissionGranted;
import com.brarivik.base_module.SDKUtils;
import com.brarivik.base_module.http.LoginServerListener;
import com.brarivik.s_ecg_module.ui.activity.ActivitySECGManage;
import com.brisavan.util.Standardization;

import java.util.ArrayList;
import java.util.List;

import zzj.library.PermissionRequest;

public class HealthFragment1 extends BaseFragment implements View.OnClickListener {
	/**
	 * A new task is created for each query because an AsyncTask instance can be executed only
	 * once; this field just keeps the most recent one.
	 */
	GetApplyInfoTask getApplyInfoTask;
	/**
	 * Holds the latest sign application whose status is not 3, 4, 5, 8 or 9. A successful reply
	 * with one of those statuses clears it, and a failed reply or one with no data leaves it
	 * unchanged.
	 */
	ApplyInfoVo applyInfoVo;
	/**
	 * Becomes true once any query finishes, even a failed one, and false on logout; the doctor
	 * tile uses applyInfoVo only while this is true.
	 */
	boolean getSignState;

	SwipeRefreshLayout refresh_layout;

	/**
	 * Both sign actions trigger the same re-query, so signing or cancelling elsewhere in the app
	 * updates the doctor tile's data.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dallavan.mhealthp.sign.signcomplete")) {
				getApplyInfoTask = new GetApplyInfoTask();
				getApplyInfoTask.execute();
			} else if (intent.getAction().equals("com.dallavan.mhealthp.sign.cancel")) {
				getApplyInfoTask = new GetApplyInfoTask();
				getApplyInfoTask.execute();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_health1, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are wired here once mainView exists; initData touches refresh_layout, so it
		// depends on findView having run first.
		findView();
	}

	@Override
	protected void startFirstLoad() {
		super.startFirstLoad();
		initData();
	}

	public void findView() {
		// On KitKat and later the service title is pushed down by the status-bar height, and
		// support_bar is shown unless isMeizuFlymeOS, isXiaomiMIUIOS or isMarshmallow returns
		// true.
		if (ApiUtils.isKitKat()) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) $(R.id.tv_service)
					.getLayoutParams();
			param.setMargins(0, ViewUtil.getStateBarHeight(mContext), 0, 0);
			if (!ApiUtils.isMeizuFlymeOS() && !ApiUtils.isXiaomiMIUIOS() && !ApiUtils.isMarshmallow()) {
				VISIBLE($(R.id.support_bar));
			}
		}

		refresh_layout = (SwipeRefreshLayout) mainView.findViewById(R.id.refresh_layout);
		refresh_layout.setColorSchemeResources(R.color.actionbar_bg);
		// The spinner starts at 50dp and ends at 100dp, converted to pixels; for example, at
		// density 3 that is about 150 and 300 px.
		int i = DensityUtil.dip2px(mContext, 50);
		refresh_layout.setProgressViewOffset(true, i, 2 * i);
		refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling to refresh only runs initData, which hides the spinner again without
				// fetching anything.
				initData();
			}
		});
		// The ids registered here are the ones onClick switches on, so a new tile needs both an
		// entry here and a matching case there.
		$(R.id.ll_my_doctor, this);
		$(R.id.tv_health_watch, this);
		$(R.id.tv_have_baby, this);
		$(R.id.tv_get_baby, this);
		$(R.id.tv_children_check, this);
		$(R.id.tv_health_world, this);
		$(R.id.healthfrg_health_info, this);
		$(R.id.healthfrg_health_test, this);
		$(R.id.healthfrg_pres_extent, this);
		$(R.id.healthfrg_ai_eqi, this);
		$(R.id.healthfrg_health_all, this);
		$(R.id.healthfrg_disease_prevent, this);
		$(R.id.healthfrg_medical_map, this);
		$(R.id.healthfrg_baby_map, this);
		$(R.id.healthfrg_heart_break, this);
		$(R.id.healthfrg_drag_map, this);
		$(R.id.healthfrg_med_remind, this);
		$(R.id.healthfrg_bmi, this);
		$(R.id.healthfrg_phone_service, this);
		$(R.id.healthfrg_lin_physique, this);
		$(R.id.healthfrg_lin_oldman, this);
		$(R.id.healthfrg_sexy, this);
		$(R.id.healthfrg_disease_control, this);
		((RealtimeImageView) $(R.id.iv_contect_service)).setOnClick(new RealtimeImageView.Onclick() {
			@Override
			public void onclick() {
				// The hotline list is rebuilt with one fixed number on every tap and handed to
				// call, which shows the choice dialog.
				phoneNo = new ArrayList<>();
				phoneNo.add("12320");
				if (!StringUtils.isEmpty(phoneNo)) {
					call(phoneNo);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter iFilter = new IntentFilter();
		// 接收签约状态变化广播
		iFilter.addAction("com.dallavan.mhealthp.sign.signcomplete");
		iFilter.addAction("com.dallavan.mhealthp.sign.cancel");
		// Registration happens on every attach, and onDetach unregisters the receiver.
		getActivity().registerReceiver(broadcastReceiver, iFilter);
	}

	@Override
	public void onDetach() {
		// The receiver is unregistered before super.onDetach while getActivity() still returns the
		// host, pairing with the registration in onAttach.
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onDetach();
	}

	//刷新数据
	private void initData() {
		// Only stops the refresh animation; the sign data is reloaded by other paths (onResume,
		// handleUserData, broadcasts).
		refresh_layout.setRefreshing(false);
	}

	@Override
	public void onClick(View v) {
		// Tiles that need a user return early, either after isLogin fails or after the profile
		// dialog is shown, so nothing is started in those cases.
		switch (v.getId()) {
			case R.id.healthfrg_health_info: {
				// 健康信息
				if (!isLogin(v))
					return;
				// Unlike the other tiles, this one checks AppApplication.hasCompleteInfo instead
				// of this fragment's own hasCompleteInfo.
				if (!AppApplication.hasCompleteInfo()) {
					((MainTabActivity2) getActivity()).showPerfectInfoDialog(v);
					return;
				}
				// Makes the logged-in user the selected family member before the patient web page
				// opens.
				initSelectFamilyVo(AppApplication.userInfoVo);
				Intent intent = new Intent(baseContext, WebChangePatientActivity.class);
				intent.putExtra("title", "健康信息");
				// The report URL ends with the encrypted certificate number, while the plain
				// number is passed separately as idcard.
				intent.putExtra("url", Constants.HEALTH_REPORD_URL
						+ AESCipher.encryptWandaShuju(AppApplication.userInfoVo.certificate.certificateNo));
				intent.putExtra("username", AppApplication.userInfoVo.personName);
				intent.putExtra("idcard",
						AppApplication.userInfoVo.certificate.certificateNo);
				intent.putExtra("type", "healthfrg_health_info");
				startActivity(intent);
				break;
			}
			case R.id.healthfrg_health_test:
				//健康筛查
				if (!isLogin(v)) {
					return;
				}
				if (!hasCompleteInfo()) {
					((MainTabActivity2) getActivity()).showPerfectInfoDialog();
					return;
				}
				// A complete but unauthenticated profile is sent to bank authentication with name,
				// certificate number and phone filled in; only authenticated users reach the check
				// center.
				if (!AppApplication.hasAuthed()) {
					Intent intent = new Intent(baseContext,
							BankAuthenticationActivity.class);
					intent.putExtra("name",
							AppApplication.userInfoVo.personName);
					intent.putExtra("certificateNo",
							AppApplication.userInfoVo.certificate.certificateNo);
					intent.putExtra("phoneNo",
							AppApplication.userInfoVo.phoneNo);
					startActivity(intent);
				} else {
					startActivity(new Intent(baseContext,
							CenterOfCheckActivity.class));
				}
				break;
			case R.id.healthfrg_pres_extent:
				// 处方外延
				showToast("敬请期待");
				break;
			case R.id.healthfrg_disease_prevent: {
				//疾病预防
				if (!isLogin(v)) {
					return;
				}
				if (!hasCompleteInfo()) {
					((MainTabActivity2) getActivity()).showPerfectInfoDialog();
					return;
				}

				// Same authentication gate as the screening tile, leading to the disease center
				// instead.
				if (!AppApplication.hasAuthed()) {
					Intent intent = new Intent(baseContext,
							BankAuthenticationActivity.class);
					intent.putExtra("name",
							AppApplication.userInfoVo.personName);
					intent.putExtra("certificateNo",
							AppApplication.userInfoVo.certificate.certificateNo);
					intent.putExtra("phoneNo",
							AppApplication.userInfoVo.phoneNo);
					startActivity(intent);
				} else {
					IntentHelper.openClass(baseContext,
							CenterOfDiseaseActivity.class);
				}
				break;
			}
			case R.id.healthfrg_health_all: {
				// 健康全人管理
				if (!isLogin(v))
					return;
				// Needs login only, not a complete profile.
				Intent intent = new Intent(baseContext, CycloHealthyActivity.class);
				baseContext.startActivity(intent);
				break;
			}
			case R.id.healthfrg_medical_map:
				//就医地图
				IntentHelper.openClass(baseContext, NearHospitalsMapActivity.class);
				break;
			case R.id.healthfrg_baby_map:
				//母婴地图
				IntentHelper.openClass(baseContext, MuyiHouseMapActivity.class);
				break;
			case R.id.healthfrg_heart_break: {
				//心电
				if (!isLogin(v)) {
					return;
				}
				if (!hasCompleteInfo()) {
					((MainTabActivity2) getActivity()).showPerfectInfoDialog();
					return;
				}

				// Without a virtual card the user goes to the card application screen. Otherwise
				// the encrypted card number logs in to the ECG SDK, which opens the ECG manager on
				// success and toasts the error message on failure.
				if (TextUtils.isEmpty(AppApplication.userInfoVo.virtualCardNum)) {
					// 没有虚拟卡的时候
					Intent mIntent = new Intent(getActivity(), FDCDApplyActivity.class);
					mIntent.putExtra("vo", AppApplication.userInfoVo);
					getActivity().startActivity(mIntent);
				} else {
					SDKUtils.login(AESCipher.encryptMiaoHealthCardNo(AppApplication.userInfoVo.virtualCardNum),
							new LoginServerListener() {

								@Override
								public void success() {
									ActivitySECGManage.newInstance(HealthFragment1.this.getActivity());
								}

								@Override
								public void fail(String msg) {
									Toast.makeText(HealthFragment1.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
								}
							});
				}

				break;
			}
			case R.id.healthfrg_drag_map:
				//便民地图
				IntentHelper.openClass(baseContext, DragStoreMapActivity.class);
				break;
			case R.id.healthfrg_med_remind:
				//服药提醒
				if (!isLogin(v)) {
					return;
				}
				if (!hasCompleteInfo()) {
					((MainTabActivity2) getActivity()).showPerfectInfoDialog(v);
					return;
				}
				startActivity(new Intent(baseContext, MedicationReminderActivity.class));
				break;
			case R.id.healthfrg_bmi: {
				//BMI
				Intent intent = new Intent(baseContext, CalculateActivity.class);
				// The type extra selects what CalculateActivity shows; this fragment passes 2, 3,
				// 4 and 5 from different tiles.
				intent.putExtra("type", 3);
				startActivity(intent);
				break;
			}
			case R.id.healthfrg_phone_service:
				IntentHelper.openClass(baseContext, PhoneOfServiceActivity.class);
				break;
			case R.id.healthfrg_lin_physique:
				//体质辨识
				IntentHelper.openClass(baseContext, BodyTestMainActivity.class);
				break;
			case R.id.healthfrg_lin_oldman:
				//老年人生活能力测定
				if (!isLogin(v)) {
					return;
				}
				if (!hasCompleteInfo()) {
					((MainTabActivity2) getActivity()).showPerfectInfoDialog(v);
					return;
				}
				Intent intent1 = new Intent(baseContext, WebActivity.class);
				// The page gets the access token, mpiId and userId as query parameters, so it
				// needs a logged-in user with a complete profile, which the checks above ensure.
				intent1.putExtra("url", "https://app.healthcity.example/pcn-core/h5/views/quzz/livingabilityquzz.html?token=" + LocalDataUtil.getInstance().getAccessToken() + "&mpiid=" + AppApplication.userInfoVo.mpiId + "&userid=" + AppApplication.loginUserVo.userId);
				intent1.putExtra("title", "老年人生活能力");
				// WebActivity receives an old_man extra that marks which tile opened it, here
				// "old_man" and elsewhere "tv_health_world".
				intent1.putExtra("old_man", "old_man");
				startActivity(intent1);
				break;
			case R.id.healthfrg_sexy: {
				//性健康自测
				Intent intent3 = new Intent(baseContext, CalculateActivity.class);
				intent3.putExtra("type", 4);
				startActivity(intent3);
				break;
			}
			case R.id.healthfrg_disease_control:
				//疾病管理_名医工作室
				IntentHelper.openClass(baseContext, DiseasePerventActivity.class);
				break;
			case R.id.healthfrg_ai_eqi:
				// 爱问医

				if (!isLogin(v)) {
					return;
				}
				if (!hasCompleteInfo()) {
					((MainTabActivity2) getActivity()).showPerfectInfoDialog(v);
					return;
				}

				// Same virtual-card gate as the ECG tile, but this one registers the encrypted
				// card number with the Miao health manager and opens its HOME_MAIN page on
				// success; errors are only logged.
				if (TextUtils.isEmpty(AppApplication.userInfoVo.virtualCardNum)) {
					// 没有虚拟卡的时候
					Intent mIntent = new Intent(getActivity(), FDCDApplyActivity.class);
					mIntent.putExtra("vo", AppApplication.userInfoVo);
					getActivity().startActivity(mIntent);
				} else {
					MiaoApplication.getMiaoHealthManager()
							.registerUserIdentity(AESCipher.encryptMiaoHealthCardNo(AppApplication.userInfoVo.virtualCardNum), new MiaoRegisterListener() {
								@Override
								public void onSuccess() {
									Standardization.getInstance().jumpAction(baseContext, Standardization.URL_LINK_TYPE.HOME_MAIN);
									LogUtil.i("hcn", "MiaoApplication成功");
								}

								@Override
								public void onError(int code, String message) {
									LogUtil.i("hcn", "MiaoApplication" + code + "失败" + message);
								}
							});
				}
				break;
			case R.id.tv_health_world: {
				//健康宣教
				Intent intent4 = new Intent(baseContext, WebActivity.class);
				intent4.putExtra("url", Constants.HEALTH_WORLD_URL);
				intent4.putExtra("title", "健康宣教");
				intent4.putExtra("old_man", "tv_health_world");
				startActivity(intent4);
				break;
			}
			case R.id.tv_health_watch: {
			    //健康小管家
				if (!isLogin(v)) {
					return;
				}
				if (!hasCompleteInfo()) {
					((MainTabActivity2) getActivity()).showPerfectInfoDialog(v);
					return;
				}
				IntentHelper.openClass(baseContext, HealthWatchActivity.class);
				break;
			}
			case R.id.tv_have_baby: {
				//待产服务
				if (!isLogin(v)) {
					return;
				}
				if (!hasCompleteInfo()) {
					((MainTabActivity2) getActivity()).showPerfectInfoDialog(v);
					return;
				}
				Intent intent5 = new Intent(baseContext, WebActivity.class);
				intent5.putExtra("title", "妇幼服务");
				// The web page is given the profile's phone number and certificate number as query
				// parameters.
				intent5.putExtra("url", Constants.WUHAN_FUYOU_RUL + "?phone=" + AppApplication.userInfoVo.phoneNo + "&card=" + AppApplication.userInfoVo.certificate.certificateNo);
				startActivity(intent5);
				break;
			}
			case R.id.tv_get_baby: {
				//添丁服务
				Intent intent6 = new Intent(baseContext, CalculateActivity.class);
				intent6.putExtra("type", 2);
				startActivity(intent6);
				break;
			}
			case R.id.tv_children_check: {
				//儿童保健
				Intent intent6 = new Intent(baseContext, CalculateActivity.class);
				intent6.putExtra("type", 5);
				startActivity(intent6);
				break;
			}
			case R.id.ll_my_doctor: {
				//我的医生
				if (AppApplication.loginUserVo == null) {
					// 未登录去注册
					startActivity(new Intent(baseContext,
							FirstsignActivity.class));
				} else {
					// With a query result in hand, status 2 or 7 opens MyDoctorActivity for the
					// application's mpiId, and any other retained status goes to resident
					// selection.
					if (getSignState && applyInfoVo != null) {
						if (!hasCompleteInfo()) {
							((MainTabActivity2) getActivity()).showPerfectInfoDialog(v);
							return;
						}
						if ("2".equals(applyInfoVo.getStatus()) || "7".equals(applyInfoVo.getStatus())) {
							// 已签约
							Intent intent2 = new Intent(baseContext, MyDoctorActivity.class);
							intent2.putExtra("mpiId", applyInfoVo.getMpiId());
							startActivity(intent2);
						} else {
							startActivity(new Intent(baseContext, ChooseResidentActivity.class));
						}
					} else {
						// Without a usable query result, the hasSign preference decides: if it is
						// not yet "1" the tap opens FirstsignActivity, and once it is "1" later
						// taps need a complete profile and open ChooseResidentActivity.
						String hasSign = TPreferences.getInstance().getStringData("hasSign");
						if (hasSign != null && hasSign.equals("1")) {
							//点击过已签约，第二次提示补全信息
							if (!hasCompleteInfo()) {
								((MainTabActivity2) getActivity()).showPerfectInfoDialog(v);
								return;
							}
							startActivity(new Intent(baseContext, ChooseResidentActivity.class));
						} else {
							startActivity(new Intent(baseContext, FirstsignActivity.class));
						}
						// Reached after either branch starts an activity; the early return above
						// happens only when the value is already "1", so marking is never lost.
						TPreferences.getInstance().setStringData("hasSign", "1");
					}
				}
				break;
			}
		}
	}

	/**
	 * 是否已完成了新建用户，完善了信息。
	 *
	 * @return true 完成，否则false。
	 */
	public boolean hasCompleteInfo() {
		// Requires both a loaded user profile and a non-empty mpiId; the tile checks and onResume
		// depend on this.
		return AppApplication.userInfoVo != null
				&& !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-queries sign status on every resume, but only for users with a complete profile.
		if (hasCompleteInfo()) {
			getApplyInfoTask = new GetApplyInfoTask();
			getApplyInfoTask.execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void handleUserData() {
		// Re-queries without the profile check that onResume applies.
		getApplyInfoTask = new GetApplyInfoTask();
		getApplyInfoTask.execute();
	}

	@Override
	public void logout() {
		// Only the flag is cleared; applyInfoVo keeps its old value but the doctor tile ignores it
		// while getSignState is false.
		getSignState = false;
	}

	private void initSelectFamilyVo(UserInfoVo userInfoVo) {
		// Copies the identity fields into a fresh FamilyVo; fields not copied keep their defaults.
		FamilyVo selectFamilyVo = new FamilyVo();
		selectFamilyVo.sex = userInfoVo.sex;
		selectFamilyVo.dob = userInfoVo.dob;
		selectFamilyVo.personName = userInfoVo.personName;
		selectFamilyVo.mpiId = userInfoVo.mpiId;
		selectFamilyVo.certificate = userInfoVo.certificate;
		selectFamilyVo.virtualCardNum = userInfoVo.virtualCardNum;
		AppApplication.selectFamilyVo = selectFamilyVo;
	}

	private class GetApplyInfoTask extends AsyncTask<Void, Void, ResultModel<ApplyInfoVo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultModel<ApplyInfoVo> doInBackground(Void... params) {
			// Parameters are a fixed first value, then the login user's id, or an empty string
			// when loginUserVo is null, so the request is sent even without a login.
			List<Object> pams = new ArrayList<Object>();
			pams.add("hcn.zhongshan");
			if (loginUserVo != null) pams.add(loginUserVo.userId);
			else pams.add("");
			// Calls querySignApplyInfo on the resident sign service and parses the reply into a
			// ResultModel holding an ApplyInfoVo.
			return HttpApi2.parserData(ApplyInfoVo.class,
					"*.jsonRequest",
					"pcn.residentSignService", "querySignApplyInfo", pams);
		}

		@Override
		protected void onPostExecute(ResultModel<ApplyInfoVo> result) {
			super.onPostExecute(result);
			// statue 1 marks success. For example, status "2" is stored, while "4" or a null
			// status clears applyInfoVo; any other statue, or null data, leaves it as it was.
			if (result.statue == 1) {
				if (result.data != null) {
					if (result.data != null && result.data.getStatus() != null && !result.data.getStatus().equals("3") && !result.data.getStatus().equals("4") && !result.data.getStatus().equals("5")
							&& !result.data.getStatus().equals("8") && !result.data.getStatus().equals("9")) {
						applyInfoVo = result.data;
					} else {
						if (applyInfoVo != null)
							applyInfoVo = null;
					}
				}
			}
			// Set even when the request failed, so the doctor tile may then rely on an older
			// applyInfoVo.
			getSignState = true;
		}
	}


	/**
	 * Shared between call and permissiongranted: the numbers shown in the dialog.
	 */
	private List<String> phoneNo;
	/**
	 * The dialog row last tapped; permissiongranted reads its tag to pick the number.
	 */
	private View callPhone;

	//拨打电话
	public void call(List<String> no) {
		// A null or empty list shows a long toast and no dialog.
		if (no == null || no.size() == 0) {
			Toast.makeText(baseContext, "暂无服务热线", Toast.LENGTH_LONG).show();
			return;
		}
		phoneNo = no;
		((MainTabActivity2) getActivity()).showListDialog("服务热线", no, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone = v;
				// Code 5 must match the @PermissionGranted/@PermissionDenied values and the
				// proxy's checks, or the result reaches no handler.
				PermissionRequest.requestPermissions(HealthFragment1.this, 5, Manifest.permission.CALL_PHONE);
			}
		});
	}

	@PermissionGranted(5)
	public void permissiongranted() {
		// Dials only after call has stored a non-empty list and a row has been tapped.
		if (callPhone != null && phoneNo != null && phoneNo.size() > 0) {
			// 列表项的 tag 保存号码下标
			int pos = (Integer) callPhone.getTag();
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo.get(pos)));
			// Rechecks the permission before ACTION_CALL and returns silently if it is still not
			// granted.
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			getActivity().startActivity(intent);
		}
	}

	@PermissionDenied(5)
	public void permissiondenied() {
		((MainTabActivity2) getActivity()).showPermissionRequest("拨打电话");
	}

	/**
	 * These overrides are left empty, so the base versions of these hooks do nothing for this
	 * fragment.
	 */
	@Override
	public void endHint() {
	}

	@Override
	protected void setImmerse() {
	}

	@Override
	public void startHint() {
	}
}
