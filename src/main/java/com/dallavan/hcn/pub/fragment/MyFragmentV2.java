/*
 * Drives the profile tab of the main screen: it shows the user's name, avatar and verification
 * label, and routes taps on each menu row to its own screen. Most rows run a profile check first.
 * If the check fails, they ask the hosting MainTabActivity to show its complete-your-info dialog.
 * The view state is read from the globals held in AppApplication. That state is refreshed in three
 * places: when any activity result returns, when one of the registered broadcasts arrives, and
 * when a background count request finishes, which runs on every resume. The request both updates a
 * badge and rebroadcasts its outcome. The broadcast receiver is registered in onActivityCreated
 * and removed in onDestroy, so the two must stay paired.
 */
package com.dallavan.hcn.pub.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.AIJKMallconfig;
import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.ralvomex.ylibs.utils.ApiUtils;
import com.ralvomex.ylibs.utils.DensityUtil;
import com.ralvomex.ylibs.utils.ViewUtil;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BadgeView;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.HealthIndicatorsActivity;
import com.dallavan.hcn.pub.aaa.activity.history.SignHistoryListActivity;
import com.dallavan.hcn.pub.activity.MainTabActivity;
import com.dallavan.hcn.pub.activity.accout.BankAuthenticationActivity;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivityV2;
import com.dallavan.hcn.pub.activity.app.medicalappointment.MedicalAppointmentAct;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.consultation.ConsultationTabAct;
import com.dallavan.hcn.pub.activity.familydoctor.service.ServiceRecordActivity;
import com.dallavan.hcn.pub.activity.my.HelpfeedbackActivity;
import com.dallavan.hcn.pub.activity.my.MyTwoBarActivity;
import com.dallavan.hcn.pub.activity.my.SettingActivity;
import com.dallavan.hcn.pub.activity.my.TransactionRecordActivity;
import com.dallavan.hcn.pub.activity.my.card.MyCardsActivity;
import com.dallavan.hcn.pub.activity.my.collectionmanage.CollectionManageActivityV2;
import com.dallavan.hcn.pub.activity.my.evaluate.EvaluateActivity;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyActivity;
import com.dallavan.hcn.pub.activity.my.healthRecords.HealthPicActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoActivity;
import com.dallavan.hcn.pub.activity.webview.WebHealthTicActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.PhotoPicker;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;

/**
 * The fragment handles its own clicks, so every id wired with the two-argument $ call must have a
 * case in onClick.
 */
public class MyFragmentV2 extends BaseFragment implements View.OnClickListener {

    /**
     * Views bound in findView. They stay null until onActivityCreated has run, so code that
     * touches them must run after that.
     */
    private RoundImageView iv_avatar;
    private TextView tv_name, tv_auth;
    /**
     * Local snapshot of AppApplication.userInfoVo. It is reread in onActivityResult and on the
     * info broadcast, never kept on its own.
     */
    UserInfoVo userInfoVo;

    /**
     * Runs for every returned result, whatever its request and result codes. It simply redraws the
     * name, avatar and verification label from the current globals.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        userInfoVo = AppApplication.userInfoVo;

        // Shows the same prompt text whether the user object is missing or its personName is
        // empty, so the label is never left blank.
        if (userInfoVo != null) {
            if (StringUtil.isEmpty(userInfoVo.personName)) {
                tv_name.setText("请先完善信息");
            } else {
                tv_name.setText(userInfoVo.personName);
            }
        } else {
            tv_name.setText("请先完善信息");
        }
        // The avatar field is appended to a fixed upload base path to form the image address. When
        // there is no user or the field is empty, the literal string "null" is passed instead,
        // with the same default drawable.
        if (AppApplication.userInfoVo != null && !AppApplication.userInfoVo.avatar.equals("")) {
            BitmapUtil.showNetWorkImage(getActivity(), iv_avatar, "http://app.health-portal.example/hcn-web/upload/" + AppApplication.userInfoVo.avatar, R.drawable.avatar_none);
        } else {
            BitmapUtil.showNetWorkImage(getActivity(), iv_avatar, "null", R.drawable.avatar_none);
        }
        // When propertiesVo is null, the verification label keeps whatever text it already had.
        if (AppApplication.propertiesVo != null) {
            if (AppApplication.propertiesVo.authentication) {
                tv_auth.setText("已认证");
            } else {
                tv_auth.setText("未认证");
            }
        }
    }

    /**
     * Inflates without a parent, so only the layout's own sizes apply. The status-bar adjustment
     * below is made here, before any views are bound.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        mainView = inflater.inflate(R.layout.fragment_my3, null);

        // On KitKat and later, the action bar is pushed down by a top margin equal to the status
        // bar height.
        if (ApiUtils.isKitKat()) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) $(R.id.action).getLayoutParams();
            rl.setMargins(0, ViewUtil.getStateBarHeight(mContext), 0, 0);
            // The support bar is shown unless one of the three ApiUtils checks matches. One of
            // those checks is Marshmallow or later.
            if (!ApiUtils.isMeizuFlymeOS() && !ApiUtils.isXiaomiMIUIOS() && !ApiUtils.isMarshmallow()) {
                VISIBLE($(R.id.support_bar));
            }
        }
        return mainView;
    }

    @Override
    public void handleUserData() {
        super.handleUserData();
    }

    /**
     * Binds views first, because the receiver and the avatar load below both write into iv_avatar
     * and tv_name.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);
        findView();
        // Three actions are registered, but onReceive acts only on the header update and info
        // actions. The header get action reaches the receiver and changes nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallavan.hcn.pub.header.get.action");
        intentFilter.addAction("com.dallavan.hcn.pub.header.update.action");
        intentFilter.addAction("com.dallavan.hcn.pub.info.action");
        // Registered on the hosting activity rather than the fragment. onDestroy must unregister
        // it on the same activity.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        // Unlike onActivityResult, nothing is loaded when the avatar is empty, so the view keeps
        // its layout image.
        if (AppApplication.userInfoVo != null && !AppApplication.userInfoVo.avatar.equals("")) {
            BitmapUtil.showNetWorkImage(getActivity(), iv_avatar, "http://app.health-portal.example/hcn-web/upload/" + AppApplication.userInfoVo.avatar, R.drawable.avatar_none);
        }
    }


    /**
     * The two-argument $ form is used for ids that appear as cases in onClick. The one-argument
     * form only finds a view.
     */
    public void findView() {
        $(R.id.rl_card_manage, this);
        // The badge starts hidden. Only GetNotGoHosTask shows it, when the server returns a count
        // above zero.
        numText = (BadgeView) $(R.id.cv_notgo_hos);
        numText.setVisibility(View.GONE);

        $(R.id.rl_myFamily, this);
        $(R.id.rl_myOrders, this);
        $(R.id.rl_myFile, this);
        $(R.id.rl_myCollect, this);
        // The QR icon also gets a click effect from the base class on top of the click listener.
        addClickEffect($(R.id.iv_qr_code, this));
        $(R.id.rl_tradeRecord, this);
        $(R.id.rl_appointHistory, this);
        $(R.id.rl_testRecord, this);
        $(R.id.rl_evaluationHistory, this);
        $(R.id.rl_signhistory, this);
        $(R.id.rl_consultation, this);
        $(R.id.rl_service_ticket, this);
        $(R.id.rl_zhuan_record, this);
        $(R.id.rl_service_history, this);//我的服务记录
        $(R.id.rl_healthy_indicators, this);//健康指标判定
        $(R.id.rl_feedback, this);
        $(R.id.rl_set, this);//设置
        $(R.id.info, this);//个人信息
        //头像
        iv_avatar = (RoundImageView) $(R.id.iv_avatar, this);
        tv_auth = (TextView) $(R.id.tv_auth, this);
        // Looked up without a listener. A listener is added below only when the profile is
        // incomplete.
        tv_name = (TextView) $(R.id.tv_name);
        // Calling hasCompleteInfo here has a side effect. When info is missing, it also sets the
        // hosting activity's auto-open flag.
        if (hasCompleteInfo()) {
            tv_name.setText(AppApplication.userInfoVo.personName);
        } else {
            tv_name.setOnClickListener(this);
        }
        if (AppApplication.propertiesVo != null) {
            if (AppApplication.propertiesVo.authentication) {
                tv_auth.setText("已认证");
            } else {
                tv_auth.setText("未认证");
            }
        }
    }

    /**
     * Counts a profile as complete only when a user exists and its mpiId is not empty. Otherwise
     * it sets mAutoOpenUserInfo on the hosting activity, if that activity is a BaseActivity,
     * before returning false.
     */
    public boolean hasCompleteInfo() {
        if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
            return true;
        } else {
            if (mActivity instanceof BaseActivity) {
                ((BaseActivity) mActivity).mAutoOpenUserInfo = true;
            }
        }
        return false;
    }

    /**
     * Gated rows follow one pattern: if hasCompleteInfo passes, open the target, otherwise call
     * showPerfectInfoDialog. Some rows send an analytics event before the check and some only
     * after it passes.
     */
    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.info://个人信息
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;

            // The photo picker opens only once the camera permission is held. Otherwise it is
            // requested and the flow resumes in onRequestPermissionsResult.
            case R.id.iv_avatar:
                //检测权限
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    String[] strings = {
                            Manifest.permission.CAMERA,};
                    // 0X07 is hexadecimal for 7, which is the request code
                    // onRequestPermissionsResult compares against. The two values must change
                    // together.
                    ActivityCompat.requestPermissions(getActivity(), strings, 0X07);
                } else {
                    PhotoPicker.chooseAlertDialog(getActivity());
                }
                break;
            case R.id.iv_qr_code:
                startActivity(new Intent(getActivity(), MyTwoBarActivity.class));
                break;
            case R.id.rl_appointHistory:
                if (hasCompleteInfo()) {
                    MobclickAgent.onEvent(mContext, "regEvaluation");
                    startActivity(new Intent(mContext, AppointHistroyActivityV2.class));
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_card_manage://卡管理

                if (hasCompleteInfo()) {
                    startActivity(new Intent(mContext, MyCardsActivity.class));
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_consultation:
                MobclickAgent.onEvent(mContext, "kMyInteractionRecordJMKey");
                if (hasCompleteInfo()) {
                    startActivity(new Intent(mContext, ConsultationTabAct.class));
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_evaluationHistory:
                if (hasCompleteInfo()) {
                    MobclickAgent.onEvent(mContext, "evaluationRecord");
                    IntentHelper.openClass(mContext, EvaluateActivity.class);
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(mContext, HelpfeedbackActivity.class));
                break;
            case R.id.rl_healthy_indicators:
                MobclickAgent.onEvent(mContext, "kMyHealthIndicatorsJMKey");
                if (hasCompleteInfo()) {
                    IntentHelper.openClass(getActivity(), HealthIndicatorsActivity.class);
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_myCollect:
                if (hasCompleteInfo()) {
                    MobclickAgent.onEvent(mContext, "myCollection");
                    startActivity(new Intent(mContext, CollectionManageActivityV2.class));
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_myFamily:
                if (hasCompleteInfo()) {
                    MobclickAgent.onEvent(mContext, "famDetail");
                    startActivity(new Intent(mContext, MyFamilyActivity.class));
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            // This row uses the static AppApplication.hasCompleteInfo instead of the fragment's
            // method, so it does not set the auto-open flag. It also passes the tapped view to the
            // dialog overload.
            case R.id.rl_myFile:
                if (AppApplication.hasCompleteInfo()) {
                    startActivity(new Intent(mContext, HealthPicActivity.class));
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v); // 未登录和完善信息处理
                }
                break;
            case R.id.rl_myOrders:
                MobclickAgent.onEvent(mContext, "kMyOrderRecordJMKey");
                if (hasCompleteInfo()) {
                    AIJKMallconfig.openMallOrder(mContext);
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_service_history:
                MobclickAgent.onEvent(mContext, "kMyServiceRecordJMKey");
                if (hasCompleteInfo()) {
                    IntentHelper.openClass(getActivity(), ServiceRecordActivity.class);
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_service_ticket:
                if (hasCompleteInfo()) {
                    // The name is URL-encoded twice. For example, a space first becomes "+" and
                    // then "%2B", and any "%" from the first pass becomes "%25".
                    String name = URLEncoder.encode(URLEncoder.encode(AppApplication.userInfoVo.personName));
                    // Query string built from the ticket base URL, the encoded name and the raw
                    // certificate number. It relies on certificate being set whenever
                    // hasCompleteInfo passes.
                    String url = Constants.SERVICE_TICKET_URL + "NAME=" + name + "&ID_NUMBER=" + AppApplication.userInfoVo.certificate.certificateNo;
                    Intent intent2 = new Intent(getActivity(), WebHealthTicActivity.class);
                    intent2.putExtra("url", url);
                    intent2.putExtra("title", " 我的服务劵");
                    startActivity(intent2);
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_set:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.rl_signhistory:
                if (hasCompleteInfo()) {
                    startActivity(new Intent(mContext, SignHistoryListActivity.class));
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_testRecord:
                if (hasCompleteInfo()) {
                    MedicalAppointmentAct.openMedicalAppointmentRecord(mContext, AppApplication.userInfoVo.certificate.certificateNo);
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_tradeRecord:
                if (hasCompleteInfo()) {
                    MobclickAgent.onEvent(mContext, "payRecord");
                    startActivity(new Intent(mContext, TransactionRecordActivity.class));
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;

            // With complete info this row only shows a short toast. There is no screen behind it.
            case R.id.rl_zhuan_record:
                if (hasCompleteInfo()) {

                    Toast.makeText(getActivity(), "还未开通", Toast.LENGTH_SHORT).show();
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            // Nothing happens when the user is already verified. Otherwise the bank verification
            // screen opens with name, certificate number and phone prefilled.
            case R.id.tv_auth:
                if (hasCompleteInfo()) {
                    if (AppApplication.hasAuthed()) {
                        break;
                    }
                    // Uses baseContext from the base class, where the other rows use mContext or
                    // getActivity().
                    Intent intent = new Intent(baseContext, BankAuthenticationActivity.class);
                    intent.putExtra("name", AppApplication.userInfoVo.personName);
                    intent.putExtra("certificateNo", AppApplication.userInfoVo.certificate.certificateNo);
                    intent.putExtra("phoneNo", AppApplication.userInfoVo.phoneNo);
                    startActivity(intent);
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    break;
                }
            // The tv_auth case has no break after startActivity, so control falls into this
            // default, which only breaks.
            default:
                break;
        }
    }

    /**
     * The hint and immersion hooks from the base class are overridden with empty bodies, so this
     * fragment does nothing on them.
     */
    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }

    @Override
    protected void setImmerse() {
    }

    /**
     * Holds the latest request so onPause can cancel it. A new task is created on each resume,
     * because an AsyncTask instance can execute only once.
     */
    private GetNotGoHosTask getNotGoHosTask;
    /**
     * Badge showing the count of pending visits. It is bound in findView and updated in
     * onPostExecute.
     */
    private BadgeView numText;

    @Override
    public void onResume() {
        super.onResume();
        //获取未就诊消息
        getNotGoHosTask = new GetNotGoHosTask();
        // The request runs on every resume, so the badge reflects the server count each time the
        // tab comes back.
        getNotGoHosTask.execute();
    }

    /**
     * Cancels the request started in onResume, which ties each task to one resumed period.
     */
    @Override
    public void onPause() {
        super.onPause();
        //取消请求网络
        AsyncTaskUtil.cancelTask(getNotGoHosTask);
    }

    /**
     * 获取未就诊信息
     */
    class GetNotGoHosTask extends AsyncTask< String, Void, ResultModel< Integer > > {
        /**
         * Empty pass-through. All the work is in doInBackground and onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel< Integer > doInBackground( String... params ) {
            // Calls the server method on a background thread with no arguments and parses the
            // reply as an Integer count wrapped in a ResultModel.
            return HttpApi.parserData(Integer.class, "*.jsonRequest", "hcn.registration", "getLatestRegInfoCount", null);
        }

        @Override
        protected void onPostExecute( ResultModel< Integer > result ) {
            // Only a statue of 1 is treated as success. Any other status leaves the badge and
            // broadcasts untouched.
            if (result.statue == 1) {
                // With a count above zero, for example 3, the badge shows "3" and a broadcast is
                // sent without extras.
                if (result.data > 0) {
                    numText.setVisibility(View.VISIBLE);
                    numText.setText("" + String.valueOf(result.data));
                    Intent intent = new Intent();
                    intent.setAction("com.dallavan.mhealthp.not.gohos");
                    // getActivity() can be null once the fragment is detached, so the broadcast is
                    // skipped then.
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                } else {
                    // With a count of zero or less, the badge is hidden and the same action is
                    // broadcast with a "go_hos" extra, so listeners can tell the two cases apart.
                    numText.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setAction("com.dallavan.mhealthp.not.gohos");
                    intent.putExtra("go_hos", "go_hos");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                }
            }
        }
    }

    /**
     * Handles avatar and profile updates sent from other screens. It is nulled in onDestroy to
     * mark it as already unregistered.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            if ("com.dallavan.hcn.pub.header.update.action".equals(intent.getAction())) {
                // The new avatar arrives as a local file path in the "Key1" extra.
                File headImageFile = new File(intent.getStringExtra("Key1"));
                // Picasso loads the file into the avatar view, resized to a 70 by 70 dp square
                // converted to pixels.
                Picasso.with(getActivity()).load(headImageFile).resize(DensityUtil.dip2px(getActivity(), 70), DensityUtil.dip2px(getActivity(), 70)).into(iv_avatar);
            } else if ("com.dallavan.hcn.pub.info.action".equals(intent.getAction())) {//更新个人信息
                // Refreshes the snapshot, then rewrites the name. Unlike findView, it writes
                // personName even when empty. Here the verification label is read from
                // AppApplication.hasAuthed rather than propertiesVo.
                userInfoVo = AppApplication.userInfoVo;
                if (userInfoVo != null) {
                    tv_name.setText(userInfoVo.personName);
                }
                if (AppApplication.hasAuthed()) {
                    tv_auth.setText("已认证");
                } else {
                    tv_auth.setText("未认证");
                }
            }
        }
    };

    /**
     * Unregisters from the same activity used in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            // Clearing the field makes a repeated onDestroy skip the unregister call instead of
            // unregistering twice.
            broadcastReceiver = null;
        }
    }

    /**
     * Completes the avatar flow started in onClick. An empty results array counts as a denial,
     * just like an explicit refusal.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        if (requestCode == 7) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoPicker.chooseAlertDialog(getActivity());
            } else {
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        // The base handler runs for every request code, including ones this fragment does not
        // handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
