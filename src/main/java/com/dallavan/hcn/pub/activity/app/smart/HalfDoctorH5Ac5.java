/*
 * Hosts a symptom-guide web page inside the shared web view screen and links it to the app's own
 * booking screens and to the patient currently chosen for the session. The title button opens a
 * grid of family members; picking one stores it as the app-wide selection, reloads the page with
 * that person's gender and age in months, and changes the title. Links with the custom scheme are
 * caught in loadUrl, their query kept in mMap, and turned into a doctor, department or hospital
 * screen. On each resume a receiver is registered for the booking-done broadcast, the family list
 * is prefetched, and a visit is logged. That receiver posts the patient's identity, plus the
 * session id from the last caught link, to a report endpoint.
 */
package com.dallavan.hcn.pub.activity.app.smart;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvomex.xlibs.core.cache.SessionData;
import com.ralvomex.xlibs.core.logger.Logger;
import com.ralvomex.xlibs.core.net.OkHttpCore;
import com.ralvomex.xlibs.core.recycler.BaseAdapter;
import com.ralvomex.xlibs.core.recycler.OnListItemPartClickListener;
import com.ralvomex.xlibs.core.recycler.RecyclerSpaceDivider;
import com.ralvomex.xlibs.utils.ViewUtil;
import com.ralvomex.xlibs.widget.NetImageView;
import com.dalroro.android.common.utils.ViewHolder;
import com.dalroro.healthy.utils.IntentHelper;
import com.dalroro.healthy.view.base.WebviewActivity;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByDeptActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.DeptInHosActivity;
import com.dallavan.hcn.pub.activity.app.map.DoctorActivity1;
import com.dallavan.hcn.pub.activity.my.info.MyInfoActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.DoctorVo;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.StringUtils;
import com.dallavan.hcn.pub.util.WindowUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class HalfDoctorH5Ac5 extends WebviewActivity {

    /**
     * Base page address; buildUrl appends the patient and location query to it.
     */
    public static final String URL = "https://h5.witspring.com/wuhan/view/home";
    /**
     * Broadcast action that makes the receiver from onResume post the booking report.
     */
    public static final String ACTION_HALF_APPOINTMENT_OK = "ACTION_HALF_APPOINTMENT_OK";
    /**
     * Built on first use in showPop and then reused, so its list is filled only once.
     */
    private PopupWindow mTypePop;
    private BaseAdapter<FamilyVo> mBaseAdapter;
    private ArrayList<FamilyVo> mFamilyVos;
    private TextView mRightBtn;
    /**
     * Patient shown in the title and marked selected in the popup; copied from the app-wide
     * selection on each resume and replaced on a popup pick.
     */
    private FamilyVo mNowFamilyVo;
    /**
     * Read from the "Key1" extra, or -1 when absent; the value 99 means no patient button and a
     * plain title.
     */
    private int freedom_mode;
    /**
     * Replaced on every resume; kept in a field so the previous instance can be unregistered first
     * and the last one in onDestroy.
     */
    BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtil.setImmerse(this, true);
        // The status bar spacer view is shown only where the immersive window mode applies.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            VISIBLE(R.id.support_lolinpop_view);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the web view load some plain-http resources inside a secure
            // page, which the default on newer systems blocks.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        freedom_mode = getIntent().getIntExtra("Key1", -1);
        // The patient picker button and its down arrow exist only when the mode is not 99; showPop
        // relies on mRightBtn being set.
        if (99 != freedom_mode) {
            mRightBtn = onCreateTitleRightTxt(R.id.title_btn_reight1, 0, "就诊人");
            addClickEffect(mRightBtn).setOnClickListener(this);
            mRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrowdown_white, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read every time the screen returns, because another screen may have changed the
        // app-wide patient.
        mNowFamilyVo = AppApplication.selectFamilyVo;
        // 避免重复注册广播接收器
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // The receiver reads the selection when the broadcast arrives, not when it was registered,
        // so it reports whoever is selected at that moment.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FamilyVo selectFamilyVo = AppApplication.selectFamilyVo;
                final FormBody.Builder builder = new FormBody.Builder();
                builder.add("userId", selectFamilyVo.mpiId);
                builder.add("name", selectFamilyVo.personName);
                builder.add("idType", selectFamilyVo.certificate.certificateType);
                builder.add("idNum", selectFamilyVo.certificate.certificateNo);
                // mMap is filled only by loadUrl when a custom-scheme link was caught; the qid
                // field is sent only when that link carried a non-empty sessionId.
                String sessionId = mMap.get("sessionId");
                if (!TextUtils.isEmpty(sessionId))
                    builder.add("qid", sessionId);
                final Request request = new Request.Builder()
                        .url("https://h5.witspring.com/wuhan/view/homereport/reportReqResult.do")
                        .post(builder.build())
                        .build();
                OkHttpCore.init(context);
                // The call runs on OkHttp's own threads; the body is only logged, and failures are
                // only logged, so the page is never updated from here.
                OkHttpCore.getInstance().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.e(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Logger.i(response.body().string());
                    }
                });
            }
        };
        registerReceiver(mReceiver, new IntentFilter(ACTION_HALF_APPOINTMENT_OK));
        // Passing false only caches the family list for a later tap; no popup is shown when it
        // arrives.
        AsyncTaskCompat.executeParallel(new GetFamilyInfoTask(), false);
        // Runs after mNowFamilyVo is refreshed above, so the visit is logged for the current
        // patient.
        openNumCount();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The page's own title is always ignored; the shown title becomes the fixed label, with
        // the patient's name appended when a patient is known and the mode is not 99.
        String result = "智能导诊";
        if (mNowFamilyVo != null)
            result = 99 != freedom_mode ? ("智能导诊-" + mNowFamilyVo.personName) : "智能导诊";

        super.onReceivedTitle(view, result);
    }

    /**
     * Query pairs of the last caught custom-scheme link; also read by the broadcast receiver for
     * the session id.
     */
    HashMap<String, String> mMap;

    /**
     * Returning true means the web view does not navigate; only links matching neither branch
     * reach the base class.
     */
    @Override
    public boolean loadUrl(WebView view, String url) {

        // Links marked this way are handed to an outside viewer, for example for downloads;
        // NEW_TASK lets the started activity open in its own task.
        if (url.contains("target=_browser")) {
            // 可以在浏览器中打开下载
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }

        if (url.startsWith("aijk://healthy/wuhan")) {
            // Everything after the first "?" is parsed; if there is no "?", indexOf gives -1 and
            // the whole link is parsed.
            String param = url.substring(url.indexOf("?") + 1);
            mMap = parseUrlParams(param);
            // Branch order matters: a doctor link also carries regDeptId and orgId, and a
            // department link also carries orgId, so the most specific key is tested first.
            if (url.contains("localDoctorId")) {
                Intent deptIntent = new Intent(context, DoctorActivity1.class);
                DeptModelVo deptModelVo = new DeptModelVo();
                // orgId is expected as three "|"-joined parts, for example "a|b|c" gives orgId a,
                // hosOrgCode b and localDeptId c; fewer parts throw an index error.
                deptModelVo.orgId = mMap.get("orgId").split("\\|")[0];
                deptModelVo.hosOrgCode = mMap.get("orgId").split("\\|")[1];
                deptModelVo.localDeptId = mMap.get("orgId").split("\\|")[2];

                deptModelVo.orgFullName = mMap.get("fullName");
                deptModelVo.regDeptName = mMap.get("regDeptName");
                deptModelVo.regDeptId = mMap.get("regDeptId");
                deptModelVo.orgFullName = mMap.get("fullName");

                deptModelVo.localDoctorId = mMap.get("localDoctorId");
                deptModelVo.doctSpeciality = mMap.get("doctSpeciality");

                deptModelVo.doctor = new DoctorVo();
                deptModelVo.doctor.name = mMap.get("doctorName");
                deptModelVo.doctor.doctorId = mMap.get("doctorId");
                deptModelVo.doctor.level = mMap.get("doctorLevelText");
                deptModelVo.doctor.introduce = mMap.get("doctorIntroduce");
                deptModelVo.doctor.imageUrl = mMap.get("doctorImageUrl");

                deptIntent.putExtra("data", deptModelVo);// 科室与医院基本信息
                startActivity(deptIntent);
            } else if (url.contains("regDeptId")) {
                Intent intentChoose = new Intent(context, AppointChooseDoctorActivity.class);
                String[] split = mMap.get("orgId").split("\\|");
                DeptModelVo item = new DeptModelVo();
                item.orgId = split[0];
                item.hosOrgCode = split[1];
                item.localDeptId = split[2];
                item.regDeptId = mMap.get("regDeptId");
                item.regDeptName = mMap.get("regDeptName");
                intentChoose.putExtra("data", item);
                intentChoose.putExtra("hospitalid", split[0]);
                startActivity(intentChoose);
                return true;
            } else if (url.contains("orgId")) {
                // Here the whole unsplit orgId is passed on together with the hospital name.
                Intent deptIntent = new Intent(context, DeptInHosActivity.class);
                HosVo hosVo = new HosVo();
                hosVo.fullName = mMap.get("fullName");
                hosVo.orgId = mMap.get("orgId");
                deptIntent.putExtra("hosVo", hosVo);
                deptIntent.putExtra("expertFlag", 0);// 专家标志 1：是0：否
                deptIntent.putExtra("type", AppApplication.isArea);//是否为区域化

                startActivity(deptIntent);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("type", AppApplication.isArea);
                IntentHelper.openClass(context, AppointByDeptActivity.class, bundle);
            }


            return true;
        }

        return super.loadUrl(view, url);
    }

    @Override
    public void onClick(View v) {
        // Only the patient button is handled here; every other click goes to the base class.
        if (v.getId() == R.id.title_btn_reight1) {
            // 判断是否已完善证件信息
            if (!AppApplication.hasCompleteInfo()) {
                showDialog("提示", "请先完善证件信息", "取消", "完善信息", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        HalfDoctorH5Ac5.this.finish();
                        Intent intent = new Intent(HalfDoctorH5Ac5.this, MyInfoActivity.class);
                        startActivity(intent);
                    }
                });
                return;
            }
            // When the prefetch from onResume has not returned or found nobody, the list is
            // fetched again with true so the popup opens on arrival.
            if (StringUtils.isEmpty(mFamilyVos)) {
                showProgressDialog("");
                AsyncTaskCompat.executeParallel(new GetFamilyInfoTask(), true);
            } else {
                showPop();
            }
        } else
            super.onClick(v);
    }

    /**
     * 展示popwindow
     */
    private void showPop() {
        // Everything inside this block, including the selection marks and list contents, is set
        // once; later calls only flip the arrow and show the same popup.
        if (mTypePop == null) {
            View popView = LayoutInflater.from(context).inflate(R.layout.act_half_family_pop, null);
            mTypePop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mTypePop.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
            mTypePop.setOutsideTouchable(true);
            mTypePop.setFocusable(true);
            mTypePop.setAnimationStyle(R.style.popCenterAnim);
            RecyclerView list = (RecyclerView) popView.findViewById(R.id.family_list);
            // Four family members per row, with a 10 dp gap converted to pixels for this screen.
            list.setLayoutManager(new GridLayoutManager(context, 4));
            list.addItemDecoration(new RecyclerSpaceDivider(ViewUtil.dip2px(context, 10), 4));
            list.setAdapter(mBaseAdapter = new BaseAdapter<FamilyVo>(context) {
                @Override
                public void bindView(View v, final int position, final FamilyVo item) {
                    setText(v, R.id.smart_name, item.personName);
                    NetImageView netImageView = (NetImageView) ViewHolder.get(v, R.id.smart_img);
                    netImageView.loadWithCircle("http://app.health.example/hcn-web/upload/" + item.avatar, R.drawable.consultation_head);
                    ViewHolder.get(v, R.id.smart_bg).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                    ViewHolder.get(v, R.id.smart_flag).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                    setOnClick(addClickEffect(v), item, position);

                }

                @Override
                public int getLayoutId() {
                    return R.layout.act_smart_choose_resident_adapter;
                }
            });
            mBaseAdapter.setItemClick(new OnListItemPartClickListener() {
                @Override
                public void onListItemPartClick(View v, Object data, int position) {
                    // The old selection is found by equals against mNowFamilyVo and cleared before
                    // the new one is set, so only one tile shows the selected marks.
                    FamilyVo vo;
                    for (int i = 0; i < mBaseAdapter.getList().size(); i++) {
                        vo = mBaseAdapter.getList().get(i);
                        if (vo.equals(mNowFamilyVo)) {
                            vo.isSelected = false;
                            mBaseAdapter.notifyItemChanged(i, vo);
                            break;
                        }
                    }

                    FamilyVo click = (FamilyVo) data;
                    // Writing the app-wide selection first is needed because buildUrl reads it,
                    // not mNowFamilyVo.
                    AppApplication.selectFamilyVo = click;
                    mNowFamilyVo = click;
                    click.isSelected = true;
                    mBaseAdapter.notifyItemChanged(position, click);
                    // Location comes from values saved in session storage; when absent they
                    // default to an empty string and the parameters are sent empty.
                    String buildUrl = buildUrl(SessionData.getObject(context, "SP_LATITUDE", "").toString(),
                            SessionData.getObject(context, "SP_LONGITUDE", "").toString());
                            mWebView.loadUrl(buildUrl);
                    backCanFinish = true;
                    mTypePop.dismiss();
                }
            });
            // Marks the current patient before the list is handed to the adapter so the right tile
            // starts highlighted.
            for (FamilyVo vo : mFamilyVos) {
                if (vo.equals(mNowFamilyVo))
                    vo.isSelected = true;
            }
            mBaseAdapter.clear();
            mBaseAdapter.addItems(mFamilyVos);
            // Restores the down arrow however the popup closes, including outside touches.
            mTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrowdown_white, 0);
                }
            });
        }
        // Up arrow while the popup is open, paired with the dismiss listener above.
        mRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrowup_white, 0);
        mTypePop.showAsDropDown(mRightBtn);
    }

    /**
     * Loads the family member list in the background; the Boolean argument decides whether the
     * popup opens when it arrives.
     */
    private class GetFamilyInfoTask extends AsyncTask<Boolean, Void, ResultModel<ArrayList<FamilyVo>>> {
        boolean showPop;

        @Override
        protected ResultModel<ArrayList<FamilyVo>> doInBackground(Boolean... params) {
            showPop = params[0];
            List<Object> param = new ArrayList<>();
            param.add(true);
            // A single true is sent as the request's only argument.
            return HttpApi.parserArray(FamilyVo.class, "*.jsonRequest", "hcn.person", "getFamilyMemberList", param);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FamilyVo>> result) {
            // Called even when no progress dialog was opened, as happens for the prefetch from
            // onResume.
            dismissProgressDialog();
            // The cached list is replaced on every result, including an empty one, which makes the
            // next tap fetch again.
            mFamilyVos = result.list;
            if (showPop) {
                if (com.ralvomex.xlibs.utils.StringUtils.isEmpty(mFamilyVos)) {
                    showToast("家庭成员获取失败");
                } else
                    showPop();
            }
        }


    }

    /**
     * With no selected patient, gender and ageMonth are sent empty; location is appended either
     * way.
     */
    public static String buildUrl(String latitude, String longitude) {
        String url = "";
        FamilyVo selectFamilyVo = AppApplication.selectFamilyVo;
        if (selectFamilyVo != null) {
            String gender = selectFamilyVo.sex; // M男 F女
            // Whole years times 12 is only the fallback; it is kept when the birth date cannot be
            // parsed as yyyy-MM-dd.
            int ageMonth = DateUtil.getAge(selectFamilyVo.dob) * 12;
            try {
                ageMonth = getMonthSpace(selectFamilyVo.dob, "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            url = URL + "?gender=" + selectFamilyVo.sex + "&ageMonth=" + ageMonth + "&channel_id=WUHAN" +
                    "&latitude=" + latitude +
                    "&longitude=" + longitude;
        } else {
            url = URL + "?gender=&ageMonth=&channel_id=WUHAN" +
                    "&latitude=" + latitude +
                    "&longitude=" + longitude;
        }

        return url;
    }


    //计算给定日期到当前时间相差的月数
    public static int getMonthSpace(String date1, String date2) throws ParseException {
        int result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(sdf.parse(date1));
        int year = c2.get(Calendar.YEAR);
        int month = c2.get(Calendar.MONTH);
        year = year - c1.get(Calendar.YEAR);
        // For example, a birth year 9 years back with month index 7 and a current month index of 2
        // gives 9 * 12 + 2 - 7 = 103.
        result = year * 12 + month - c1.get(Calendar.MONTH);
        return result;
    }

    /**
     * Holds the last dialog so a second request is dropped while it is showing, and so listeners
     * can dismiss it.
     */
    public Dialog dialog;

    public void showDialog(String title, String content, String textConfirm, String textCancel,
                           View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // Forwards with this screen as context and no tap-outside cancel.
        showDialog(this, title, content, textConfirm, textCancel, confirmListener, cancelListener, false);
    }

    public void showDialog(Context mContext, String title, String content, String textConfirm, String textCancel,
                           View.OnClickListener confirmListener, View.OnClickListener cancelListener, boolean cancelable) {
        // Forwards with empty colors, which keep the layout's default text colors, and with no
        // tap-outside cancel.
        showDialog(this, title, "", content, "", textConfirm, "", textCancel, "", confirmListener, cancelListener, false);

    }

    public void showDialog(Context mContext, String title, String titleColor, String content, String contentColor, String textConfirm,
                           String confirmColor, String textCancel, String cancelColor, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener,
                           boolean cancelable) {

        // Only one dialog at a time: a request while one is showing is ignored, including its
        // listeners.
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(mContext, R.style.alertDialogTheme);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_alert_dialog, null);
        // Dialog width is 85% of the screen width, for example 1080 px gives 918 px; height
        // follows the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppApplication.getWidthPixels() * 85 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setContentView(view, params);
        TextView btn1 = (TextView) view.findViewById(R.id.tv_confirm);
        TextView btn2 = (TextView) view.findViewById(R.id.tv_cancel);
        // The divider and the paired left and right button backgrounds are used only when both
        // buttons have labels.
        if (!StringUtil.isEmpty(textConfirm) && !StringUtil.isEmpty(textCancel)) {
            view.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);
            btn1.setBackgroundResource(R.drawable.dialog_right_item_selector);
            btn2.setBackgroundResource(R.drawable.dialog_left_item_selector);
        }
        if (!StringUtil.isEmpty(textConfirm)) {
            btn1.setText(textConfirm);
            if (!StringUtil.isEmpty(confirmColor)) {
                // Colors are parsed by Color.parseColor, so they must be strings such as
                // "#RRGGBB"; an unparsable string throws.
                btn1.setTextColor(Color.parseColor(confirmColor));
            }
        }
        // The first button always dismisses, after its listener runs.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
                dialog.dismiss();
            }
        });
        if (!StringUtil.isEmpty(textCancel)) {
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(textCancel);
            if (!StringUtil.isEmpty(cancelColor)) {
                btn2.setTextColor(Color.parseColor(cancelColor));
            }
        }
        // The second button dismisses only when it has no listener; a listener passed here must
        // dismiss the dialog itself.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                } else {
                    dialog.dismiss();
                }

            }
        });

        TextView content1 = ((TextView) dialog.findViewById(R.id.tv_content));
        // The title view stays hidden unless a title is given.
        if (!StringUtil.isEmpty(title)) {
            TextView tvTitle = ((TextView) dialog.findViewById(R.id.tv_title));
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            if (!StringUtil.isEmpty(titleColor)) {
                tvTitle.setTextColor(Color.parseColor(titleColor));
            }
        }

        if (!StringUtil.isEmpty(content)) {
            content1.setText(content);
            if (!StringUtil.isEmpty(contentColor)) {
                content1.setTextColor(Color.parseColor(contentColor));
            }
        }
        dialog.show();

    }/*** 页面打开数目统计 */
    public void openNumCount() {
        // A visit is logged only when a patient with identity papers is selected.
        if (mNowFamilyVo == null) {
            return;
        }
        if (mNowFamilyVo.certificate == null) {
            return;
        }

        countClickNum("智能导诊", "HalfDoctorH5Ac5", mNowFamilyVo.personName, mNowFamilyVo.certificate.certificateNo);
    }

    public void countClickNum(String requestName, String requestURL, String username,
                              String idcard) {
        // String requestName, // 请求的界面名称
        // String requestURL, // 请求的URL
        // String username, // 就诊人姓名
        // String idcard // 就诊人身份证号）
        new UploadClickNumTask().execute(requestName, requestURL, username, idcard);
    }
    /**
     * Sends one visit record; the four string arguments must come in the order countClickNum
     * passes them.
     */
    private class UploadClickNumTask extends AsyncTask<String, Void, ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<String> doInBackground(String... params) { // 上傳，后台统计数据

            List<Object> pamars = new ArrayList<Object>();
            HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
            paramHashMap.put("requestName", params[0]); // 请求的界面名称
            paramHashMap.put("requestURL", params[1]); // 请求的URL
            paramHashMap.put("username", params[2]); // 就诊人姓名
            paramHashMap.put("idcard", params[3]); // 就诊人身份证号）
            // The four fields go as a single map inside the argument list of the visitLog call.
            pamars.add(paramHashMap);
            return HttpApi
                    .parserData(String.class, "*.jsonRequest", "pcn.auditService", "visitLog",
                            pamars);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
        }

    }

}
