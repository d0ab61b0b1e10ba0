/*
 * Lets the logged-in user pick a family member for a family doctor signing, splitting the members
 * returned by the server into two grids and routing each tap to the next screen. onCreate builds
 * one shared sign request, registers a receiver and starts GetFamilyInfoTask. That task replaces
 * familymenberVoArrayList and then calls setAdapter, which fills both grids and resizes them to
 * fit their content. Tapping an unsigned member runs ValidateTask, whose archive check picks the
 * detail screen. Tapping a signed member opens either the sign history or the member's doctor
 * page. Every navigation fills the same signApplyVo instance before putting it into the Intent.
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.history.SignHistoryDetailActivity;
import com.dallavan.hcn.pub.aaa.activity.model.FamilymenberVo;
import com.dallavan.hcn.pub.aaa.activity.model.SignApplyVo;
import com.dallavan.hcn.pub.aaa.activity.model.SignInfo;
import com.dallavan.hcn.pub.aaa.activity.mydcotor.MyDoctorActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyAddActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择居民
 */
public class ChooseResidentActivity extends BaseActivity {
	GridView gv_signed;
	GridView gv_unsign;
	ImageView imageTip;

	/**
	 * Holds the latest family list. GetFamilyInfoTask resets it to empty before each query and
	 * fills it only on a non-empty success, so setAdapter never iterates a null list once a query
	 * has begun.
	 */
	ArrayList<FamilymenberVo> familymenberVoArrayList;
	GetFamilyInfoTask getFamilyInfoTask;
	/**
	 * Built once in onCreate with a cycle of "1", a fixed tenant id and an empty pack list. Each
	 * tap overwrites its person fields (mpiId, phone, member) before it goes into an Intent.
	 */
	SignApplyVo signApplyVo;
	/**
	 * Compared only against "intent.qrcode.sign", both to prefill the team, doctor and org and to
	 * block taps on signed members.
	 */
	String intentSource;// 区分途径
	private ValidateTask validateTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaa_activity_singdoctor);
		signApplyVo = new SignApplyVo();
		signApplyVo.setSignApply(new SignInfo());
		signApplyVo.setPcnApplyPack(new ArrayList<>());
		signApplyVo.getSignApply().setSignCycle("1");
		signApplyVo.getSignApply().setTenantId("hcn.zhongshan");
		intentSource = getIntent().getStringExtra("source");
		// 扫码签约
		if (intentSource != null && intentSource.equals("intent.qrcode.sign")) {
			signApplyVo.setQrcode(true);
			signApplyVo.getSignApply().setTeamname(
					getIntent().getStringExtra("teamname"));
			signApplyVo.getSignApply().setDoctorId(
					getIntent().getStringExtra("doctorid"));
			signApplyVo.getSignApply().setOrgId(
					getIntent().getStringExtra("orgid"));
			signApplyVo.getSignApply().setTeamId(
					getIntent().getStringExtra("teamid"));
			signApplyVo.getSignApply().setDoctorName(
					getIntent().getStringExtra("doctorname"));
			signApplyVo.getSignApply().setOrgName(
					getIntent().getStringExtra("orgname"));
		}
		findView();
		setClick();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dallavan.mhealthp.my.family.add");
		intentFilter.addAction("com.dallavan.mhealthp.sign.choosedoctor.cancel");
		intentFilter.addAction("com.dallavan.mhealthp.sign.signcomplete");
		intentFilter.addAction("com.dallavan.mhealthp.sign.cancel");
		// Registered before the first query so that a family add, doctor-choice cancel, sign
		// completion or sign cancel broadcast sent from a later screen triggers a reload.
		// onDestroy unregisters it.
		registerReceiver(receiver, intentFilter);
		getFamilyInfoTask = new GetFamilyInfoTask();
		getFamilyInfoTask.execute();
	}

	/**
	 * Each of the four actions in the filter does the same thing: it starts a new
	 * GetFamilyInfoTask, which rebuilds both grids. The field then points at the newest task, so
	 * onDestroy cancels only that one.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if ("com.dallavan.mhealthp.my.family.add".equals(intent.getAction())) {
				getFamilyInfoTask = new GetFamilyInfoTask();
				getFamilyInfoTask.execute();
			} else if ("com.dallavan.mhealthp.sign.choosedoctor.cancel".equals(intent.getAction())) {
				getFamilyInfoTask = new GetFamilyInfoTask();
				getFamilyInfoTask.execute();
			} else if ("com.dallavan.mhealthp.sign.signcomplete".equals(intent.getAction())) {
				getFamilyInfoTask = new GetFamilyInfoTask();
				getFamilyInfoTask.execute();
			} else if (intent.getAction().equals(
					"com.dallavan.mhealthp.sign.cancel")) {
				getFamilyInfoTask = new GetFamilyInfoTask();
				getFamilyInfoTask.execute();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending family query so its onPostExecute does not rebuild adapters on a
		// destroyed activity.
		AsyncTaskUtil.cancelTask(getFamilyInfoTask);
		unregisterReceiver(receiver);
	}

	private void setClick() {
		findActionBar();
		actionBar.setTitle("家庭签约");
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
	}

	@Override
	public void findView() {
		gv_signed = (GridView) findViewById(R.id.gv_signed);
		gv_unsign = (GridView) findViewById(R.id.gv_unsign);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		// The grid must already have its adapter, which is why setAdapter calls this only after
		// both setAdapter calls.
		if (listAdapter == null) {
			return;
		}
		// GridView行数，每行有3个元素
		int rows = (int) Math.ceil(listAdapter.getCount() / 3.0);
		int totalHeight = 0;// GridView的总高度
		for (int i = 0; i < rows; i++) {
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计GridView的总高度
		}
		// 设置GridView宽高
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight
				+ gridView.getVerticalSpacing()
				* ((int) Math.ceil(listAdapter.getCount() / 3.0) - 1);
		gridView.setLayoutParams(params);
	}

	/**
	 * Sorts the members by status and then installs both adapters. A member with an empty status
	 * or status 3, 4, 5, 8 or 9 goes to the unsigned grid only when its mpiId matches the
	 * logged-in user, so other members with those statuses appear in neither grid. Any other
	 * status goes to the signed grid.
	 */
	public void setAdapter() {
		final ArrayList<FamilymenberVo> unSignedmenbers = new ArrayList<>();
		final ArrayList<FamilymenberVo> signedmenbers = new ArrayList<>();

		for (FamilymenberVo familymenberVoss : familymenberVoArrayList) {
			if (StringUtil.isEmpty(familymenberVoss.getStatus())
					|| familymenberVoss.getStatus().equals("3")
					|| familymenberVoss.getStatus().equals("4")
					|| familymenberVoss.getStatus().equals("5")
					|| familymenberVoss.getStatus().equals("8")
					|| familymenberVoss.getStatus().equals("9")) {

				// getMpiId() is called on each matching member, so those members must carry a
				// non-null mpiId.
				if (familymenberVoss.getMpiId().equals(
						AppApplication.userInfoVo.mpiId)) {// 当前用户
					unSignedmenbers.add(familymenberVoss);
				}
			} else {
				signedmenbers.add(familymenberVoss);
			}
		}
		gv_unsign.setAdapter(new BaseAdapter() {

			class ViewHolder {
				RoundImageView imageview;
				TextView tv_name;
			}

			@Override
			public int getCount() {
				// The extra slot is the "add" tile, which is always the last position. With one
				// unsigned member the count is 2: position 0 is the member and position 1 opens
				// MyFamilyAddActivity.
				return unSignedmenbers.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertview,
					ViewGroup parent) {
				// The add tile is checked first, because position getCount() - 1 is one past the
				// end of unSignedmenbers and get() would throw there.
				if (position == getCount() - 1) {
					final View view3 = View.inflate(baseContext,
							R.layout.aaa_item_signdoctor_add, null);
					final ImageView iv_head = (ImageView) view3
							.findViewById(R.id.imageview);
					iv_head.setImageResource(R.drawable.icon_family_more);
					TextView tv_name = (TextView) view3
							.findViewById(R.id.tv_name);
					tv_name.setText("添加");
					iv_head.setImageResource(R.drawable.add_picture);
					view3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(baseContext,
									MyFamilyAddActivity.class);
							startActivity(intent);
						}
					});
					return view3;
				}
				final FamilymenberVo familymenberVoss = unSignedmenbers
						.get(position);
				final View mView = View.inflate(baseContext,
						R.layout.aaa_item_signdoctor, null);
				final RoundImageView iv_head = (RoundImageView) mView
						.findViewById(R.id.imageview);
				final TextView tv_name = (TextView) mView
						.findViewById(R.id.tv_name);
				tv_name.setText(familymenberVoss.getPersonName());
				String avatar = familymenberVoss.getAvatar();
				// The unsigned-grid image URL is the upload path plus the avatar name, a comma,
				// and Md5Utils.encryptPhoto of the same avatar. The signed grid below uses the
				// path and name only.
				BitmapUtil
						.showNetWorkImage(
								baseContext,
								iv_head,
								"http://app.portal.example/hcn-web/upload/"
										+ avatar
										+ ","
										+ Md5Utils.encryptPhoto(familymenberVoss
												.getAvatar()),
								R.drawable.avatar_none);

				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The loading dialog opened here is closed in ValidateTask.onPostExecute.
						// A new task replaces the field on each tap, so two quick taps start two
						// checks.
						showLoadingDialog();
						validateTask = new ValidateTask();
						validateTask.execute(familymenberVoss);
					}
				});
				return mView;
			}
		});
		gv_signed.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// No add tile here: the count is exactly the number of signed members.
				return signedmenbers.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertview,
					ViewGroup parent) {

				final FamilymenberVo familymenberVoss = signedmenbers
						.get(position);
				View mView = View.inflate(baseContext,
						R.layout.aaa_item_signdoctor, null);
				RoundImageView iv_head = (RoundImageView) mView
						.findViewById(R.id.imageview);
				TextView tv_name = (TextView) mView
						.findViewById(R.id.tv_name);
				TextView tv_state = (TextView) mView.findViewById(R.id.tv_state);
				tv_state.setVisibility(View.VISIBLE);
				tv_name.setText(familymenberVoss.getPersonName());
				String avatar = familymenberVoss.getAvatar();
				BitmapUtil
						.showNetWorkImage(baseContext, iv_head,
								"http://app.portal.example/hcn-web/upload/" + avatar,
								R.drawable.avatar_none);
				// Statuses 1 and 6 get the yellow in-progress label. Every other status that
				// reached this grid gets the green signed label.
				if (familymenberVoss.getStatus().equals("1")
						|| familymenberVoss.getStatus().equals("6")) {
					tv_state.setText("签约中");
					tv_state.setBackgroundResource(R.drawable.yellow_bigcorners_n);
				} else {
					tv_state.setText("已签约");
					tv_state.setBackgroundResource(R.drawable.green_bigcorners_n);
				}
				mView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In the QR flow a doctor is already fixed, so only unsigned residents may
						// be chosen and signed tiles just show a toast.
						if (intentSource != null
								&& intentSource.equals("intent.qrcode.sign")) {
							Toast.makeText(baseContext, "只能选择未签约居民", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent;
						FamilymenberVo familymenberVo = signedmenbers
									.get(position);
							// Only status 1 opens the sign history detail with the filled request
							// and the isArchives flag. Status 6 is labelled in progress above but,
							// like the signed statuses, opens MyDoctorActivity keyed by mpiId.
							if (familymenberVoss.getStatus().equals("1")) {// 签约中，进入签约详情
								intent = new Intent(baseContext,
										SignHistoryDetailActivity.class);
								signApplyVo.getSignApply().setMpiId(
										familymenberVo.getMpiId());
								signApplyVo.getSignApply().setPhoneNo(
										familymenberVo.getPhoneNo());
								signApplyVo.getSignApply().setTel(
										familymenberVo.getPhoneNo());
								signApplyVo.setFamilymenberVo(familymenberVo);
								intent.putExtra("signApplyVo", signApplyVo);
								intent.putExtra("isArchives",
										familymenberVoss.isArchives);
							} else {// 进入我的签约医生页面
								intent = new Intent(baseContext,
										MyDoctorActivity.class);
								intent.putExtra("mpiId",
										familymenberVo.getMpiId());
							}
							startActivity(intent);
						}
					}
				});

				return mView;
			}
		});
		// Sized after both adapters are set, because the sizing reads each grid's adapter.
		setListViewHeightBasedOnChildren(gv_unsign);
		setListViewHeightBasedOnChildren(gv_signed);
	}

	private class GetFamilyInfoTask extends
			AsyncTask<Void, Void, ResultModel<ArrayList<FamilymenberVo>>> {

		/**
		 * Opens the loading dialog and empties the list on the UI thread before the request
		 * starts. If the query fails, setAdapter then shows only the add tile.
		 */
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
			familymenberVoArrayList = new ArrayList<FamilymenberVo>();
			super.onPreExecute();
		}

		@Override
		protected ResultModel<ArrayList<FamilymenberVo>> doInBackground(
				Void... arg0) {
			// The parameters go in the order tenant id, then the logged-in user's userId.
			List<Object> params = new ArrayList<>();
			params.add("hcn.zhongshan");
			params.add(loginUserVo.userId);
			return HttpApi2.parserArray(FamilymenberVo.class, "*.jsonRequest",
					"pcn.residentSignService", "queryFamily", params);
		}

		@Override
		protected void onPostExecute(
				ResultModel<ArrayList<FamilymenberVo>> result) {
			super.onPostExecute(result);
			closeLoadingDialog();
			// statue == 1 with a non-null list counts as success. An empty list only shows a toast
			// and keeps the list emptied in onPreExecute. Either way setAdapter runs next, so the
			// grids are rebuilt even after a failure.
			if (result.statue == 1 && result.list != null) {

				if (result.list.size() > 0) {
					familymenberVoArrayList = result.list;

				} else {
					Toast.makeText(baseContext, "没有家人信息", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(baseContext, "查询家人信息失败", Toast.LENGTH_SHORT).show();
			}
			setAdapter();
		}

	}

	private class ValidateTask extends
	AsyncTask<FamilymenberVo, Object, ResultModel<String>> {
		/**
		 * Stored in doInBackground so that onPostExecute knows which member was tapped. The task
		 * handles only the first argument.
		 */
		private FamilymenberVo familymenberVo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected ResultModel<String> doInBackground(
				FamilymenberVo... familymenberVos) {
			familymenberVo = familymenberVos[0];
			List<Object> params = new ArrayList<Object>();
			// The archive check sends the member's id type and id number, in that order.
			params.add(familymenberVo.getIdType());
			params.add(familymenberVo.getIdOrNo());
			return HttpApi2.parserData(String.class, "*.jsonRequest",
					"pcn.archiveService", "validateExisit", params);
		}

		@Override
		protected void onPostExecute(ResultModel<String> result) {
			closeLoadingDialog();
			Intent intent;
			// result.data is a JSON string whose "isOk" field picks the next step. If parsing
			// fails, isOk stays null and falls through to the no-archive screen.
			if (result.statue == 1&& result.data!=null) {
				JSONObject jsonObject = null;
				String isOk = null;
				try {
					jsonObject = new JSONObject(result.data);
					isOk = jsonObject.getString("isOk");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both detail screens receive this value as "Key5". It is always "1" here.
				String isGetDefautDocTeam="1";
				// A value of "2" stops the flow with a toast, before the request object is
				// touched.
				if("2".equals(isOk)){//有档案且被注销
					Toast.makeText(baseContext, "该居民的档案已被注销", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only "0" opens SignDetailActivity. Any other value, including null, opens
				// NoArchivesSignDetailActivity with the same extras. Both branches first overwrite
				// the shared request's member, mpiId, phone and tel with the tapped member.
				if ("0".equals(isOk)) {
					intent = new Intent(baseContext, SignDetailActivity.class);
					signApplyVo.setFamilymenberVo(familymenberVo);
					signApplyVo.getSignApply().setMpiId(familymenberVo.getMpiId());
					signApplyVo.getSignApply().setPhoneNo(familymenberVo.getPhoneNo());
					signApplyVo.getSignApply().setTel(familymenberVo.getPhoneNo());
					signApplyVo.setFamilymenberVo(familymenberVo);
					intent.putExtra("signApplyVo", signApplyVo);
					intent.putExtra("Key5", isGetDefautDocTeam);
					baseContext.startActivity(intent);
				} else {
					intent = new Intent(baseContext, NoArchivesSignDetailActivity.class);
					signApplyVo.setFamilymenberVo(familymenberVo);
					signApplyVo.getSignApply().setMpiId(familymenberVo.getMpiId());
					signApplyVo.getSignApply().setPhoneNo(familymenberVo.getPhoneNo());
					signApplyVo.getSignApply().setTel(familymenberVo.getPhoneNo());
					signApplyVo.setFamilymenberVo(familymenberVo);
					intent.putExtra("signApplyVo", signApplyVo);
					intent.putExtra("Key5", isGetDefautDocTeam);
					baseContext.startActivity(intent);
				}
			} else {
				// When the call fails or returns no data, the result's own toast reports it and
				// nothing is launched.
				result.showToast(baseContext);
			}
		}
	}
}
