/*
 * Shows one family member's profile (avatar, name, relation, formatted ID number, verification
 * badge) and a grid of service tiles built for that member, each tile opening a screen or web page
 * filled with the member's data. The member arrives as a serialized FamilyVo extra; initData
 * stores it in the field vo and in AppApplication.selectFamilyVo and registers a broadcast
 * receiver, then setInfo and initModule rebuild the header and tiles from vo. Background
 * AsyncTasks call remote services: after add or edit broadcasts the member list is fetched again,
 * vo is replaced and setInfo reruns; a health-card check decides between a card access screen and
 * an application screen. findView must run before initData and setInfo because both write into the
 * views it looks up.
 */
package com.dallavan.hcn.pub.activity.my.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.IDCard;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByHosActivity;
import com.dallavan.hcn.pub.activity.app.medicalappointment.MedicalAppointmentAct;
import com.dallavan.hcn.pub.activity.app.payment.PMPayTypeActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.card.CDApplyActivity;
import com.dallavan.hcn.pub.activity.my.card.CardCodeDialog;
import com.dallavan.hcn.pub.activity.my.card.FDCDApplyActivity;
import com.dallavan.hcn.pub.activity.my.card.fudan.IsHavaCardVo;
import com.dallavan.hcn.pub.activity.my.card.real.CardHealthAccessActivity;
import com.dallavan.hcn.pub.activity.webview.WebChangePatientActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.IndexVo;
import com.dallavan.hcn.pub.model.ModuleVo;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.model.my.card.CardApplyReturnVo;
import com.dallavan.hcn.pub.model.my.card.CardBaseRequestVo;
import com.dallavan.hcn.pub.model.my.card.SaveHcnReturnVo;
import com.dallavan.hcn.pub.util.AESCipher;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.GenerateBarcodes;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的家庭详情
 */
public class MyFamilyDetailActivity1 extends BaseActivity implements OnClickListener {

    private RoundImageView iv_header;
    private TextView tv_name, tv_relationship, tv_idnum, tv_health_card, tv_wrz, tv_yrz;
    private RelativeLayout rl_info, rl_name_relationship;
    private LinearLineWrapLayout appLayout;
    private GetInfoTask getInfoTask;
    private GetCardTask getCardTask;
    /**
     * Member being shown. GetInfoTask replaces it with a fresh copy that has the same mpiId. The
     * tile click listeners read this field when they are clicked, so they see the latest object.
     * Intents and URLs built earlier in initModule keep the values they had at build time.
     */
    private FamilyVo vo;
    private int position;

    /**
     * Tiles collected during one initModule pass. The list is cleared at the start of each pass,
     * so rerunning setInfo rebuilds the grid instead of adding duplicate tiles.
     */
    private List<View> moduleView = new ArrayList<View>();
    /**
     * Health card number. Only GetCardTask sets it, from the server reply. Tapping tv_health_card
     * turns it into a barcode dialog.
     */
    public String healthCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Views are looked up first, then initData reads the extras and fills
        // the name, relation and ID fields, and setInfo adds the avatar, badges and tiles.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfamily_detail1);
        findView();
        initData();
        setInfo();
    }

    @Override
    public void findView() {
        findActionBar();
        // The action bar back button runs the base activity's back().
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
        // Header, health-card text and ID text get this activity as click listener, so taps are
        // routed through the switch in onClick.
        iv_header = (RoundImageView) findViewById(R.id.iv_header);
        iv_header.setOnClickListener(this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_health_card = (TextView) findViewById(R.id.tv_health_card);
        tv_health_card.setOnClickListener(this);
        tv_relationship = (TextView) findViewById(R.id.tv_relationship);
        tv_idnum = (TextView) findViewById(R.id.tv_idnum);
        tv_idnum.setOnClickListener(this);
        rl_name_relationship = (RelativeLayout) findViewById(R.id.rl_name_relationship);
        rl_name_relationship.setOnClickListener(this);
        appLayout = (LinearLineWrapLayout) findViewById(R.id.appLayout);
        rl_info = (RelativeLayout) findViewById(R.id.rl_info);
        tv_yrz = (TextView) findViewById(R.id.tv_yrz);
        tv_wrz = (TextView) findViewById(R.id.tv_wrz);
    }

    private void initData() {
        // The caller must supply a FamilyVo under "vo" whose certificate is set. The lines below
        // dereference vo and vo.certificate without checks.
        vo = (FamilyVo) getIntent().getSerializableExtra("vo");
        // Published globally. The myArchives tile reads the certificate number from
        // AppApplication.selectFamilyVo, not from vo.
        AppApplication.selectFamilyVo = vo;
        position = getIntent().getIntExtra("position", 0);
        // Registered on the activity context, not through LocalBroadcastManager, and unregistered
        // in onDestroy. The add and edit actions trigger a reload of the member; the fudancard
        // action updates the virtual card number.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallavan.mhealthp.my.family.add");
        intentFilter.addAction("com.dallavan.mhealthp.my.family.edit");
        intentFilter.addAction("com.dallavan.mhealthp.my.family.apply.fudancard");
        intentFilter.addAction("com.dallavan.mhealthp.my.family.activate");
        registerReceiver(broadcastReceiver, intentFilter);
        tv_name.setText(vo.personName);
        tv_relationship.setText(ModelCache.getInstance().getRelationName(vo.relation));
        tv_idnum.setText(CommonUtil.getCardStr(vo.certificate.certificateNo));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header:
                // Tapping the avatar opens the edit screen with the current member. A successful
                // edit is expected to come back through the edit broadcast handled by the
                // receiver.
                Intent intent = new Intent(baseContext, MyFamilyEditActivity.class);
                intent.putExtra("vo", vo);
                startActivity(intent);
                break;
            case R.id.rl_name_relationship:
                break;
            case R.id.tv_health_card:
                // The dialog opens only when healthCard is not the empty string. It shows the
                // number together with a 1000x200 barcode and a 2D code, both generated from that
                // same number.
                if (!"".equals(healthCard)) {
                    CardCodeDialog dialog = new CardCodeDialog(this, healthCard, GenerateBarcodes.creatBarcode(baseContext, healthCard, 1000, 200, false), GenerateBarcodes.Create2DCode(healthCard), null);
                    dialog.show();
                }
                break;
        }
    }

    public void setInfo() {
        // Set again here because setInfo also runs after GetInfoTask has replaced vo. This keeps
        // the global selection pointing at the refreshed object.
        AppApplication.selectFamilyVo = vo;
        // A non-empty avatar value is a file name appended to the upload base path and loaded over
        // the network, with avatar_none as the fallback image. An empty value shows avatar_none
        // directly.
        if (!StringUtil.isEmpty(vo.avatar)) {
            BitmapUtil.showNetWorkImage(baseContext, iv_header, "http://app.upload-host.example/hcn-web/upload/" + vo.avatar, R.drawable.avatar_none);
        } else {
            iv_header.setImageResource(R.drawable.avatar_none);
        }
        tv_relationship.setText(ModelCache.getInstance().getRelationName(vo.relation));
        tv_name.setText(vo.personName);
        // Badge choice. A member with a uid and certified "1" keeps tv_yrz and hides tv_wrz. A
        // member with a uid but any other certified value hides tv_yrz. A member without a uid
        // also hides tv_yrz.
        if(!StringUtils.isEmpty(vo.uid)){
            if("1".equals(vo.certified)){
                tv_wrz.setVisibility(View.GONE);
            }else{
                tv_yrz.setVisibility(View.GONE);
            }
        }else{
            tv_yrz.setVisibility(View.GONE);
        }
        initModule();
    }

    public void initModule() {
        // Both the collected list and the layout's children are emptied before rebuilding, because
        // initModule reruns on every setInfo.
        moduleView.clear();
        appLayout.removeAllViews();
        // The module list is loaded lazily from local storage the first time. If storage also
        // returns null, only the fixed tiles below are added.
        if (AppApplication.moduleVoList == null) {
            AppApplication.moduleVoList = LocalDataUtil.getInstance().getModuleVoList();
        }
        if (AppApplication.moduleVoList != null) {
            List<ModuleVo> moduleVoList = AppApplication.moduleVoList;
            LocalDataUtil.getInstance().getModuleVoList();
            // Every item of every module is scanned. Only items whose properties.familyParentId is
            // "familyMain" become tiles, in the order they appear in the module list.
            for (int j = 0; j < moduleVoList.size(); j++) {
                List<IndexVo> items = moduleVoList.get(j).items;
                for (int i = 0; i < items.size(); i++) {
                    IndexVo indexVo = items.get(i);
                    if (indexVo != null && indexVo.properties != null && "familyMain".equals(indexVo.properties.familyParentId)) {
                        setItemView(indexVo);
                    }
                }
            }
        }
        View view = new View(baseContext);
        // Each tile is one third of the screen width, so three fill a row. For example, 1080
        // pixels gives 360-pixel tiles.
        int w = AppApplication.getWidthPixels() / 3;
        // The service ticket tile is left out for members that moduleLimit restricts.
        if (!moduleLimit(vo)) {
            view = createAppView(R.drawable.famliy_sevice_ticket, new Intent(baseContext, WebChangePatientActivity.class), w, "服务券", Constants.SERVICE_TICKET_URL);
            moduleView.add(view);
        }
        // The maternal and child service tile appears only when sex is "2" and the age is at least
        // 16. For example, age 16 adds the tile and age 15 does not.
        if ("2".equals(vo.sex)) {
            int age = DateUtil.getAge(vo.dob);
            if (age >= 16) {
                view = createAppView(R.drawable.baby_service_iv, new Intent(baseContext, WebChangePatientActivity.class), w, "妇幼服务", Constants.WUHAN_FUYOU_RUL);
                moduleView.add(view);
            }
        }

        // The continuing-care tile is always added, and it is the last tile. Views go into the
        // layout only after all tiles are built, so the grid order is the moduleView order.
        view = createAppView(R.drawable.medical_appointment, new Intent(baseContext, WebActivity.class), w, "延续护理", Constants.LATER_SERVICE_URL);
        moduleView.add(view);
        for (int i = 0; i < moduleView.size(); i++) {
            appLayout.addView(moduleView.get(i));
        }
    }

    public void setItemView(IndexVo indexVo) {
        View view = new View(baseContext);
        int w = AppApplication.getWidthPixels() / 3;
        // The tile is chosen by indexVo.id. id is dereferenced first, so every selected item must
        // carry a non-null id.
        if (indexVo.id.equals("cardManager")) {

        }
        // 挂号准备
        else if (indexVo.id.equals("regPrepare")) {
            view = createAppView(indexVo, R.drawable.icon_home2, new Intent(baseContext, AppointByHosActivity.class), w);
            moduleView.add(view);
        }
        // 就诊签到
        else if (indexVo.id.equals("signIn")) {

        }
        // 缴费服务
        else if (indexVo.id.equals("payment")) {
            // The payment screen receives the whole member object under "familyVo".
            Intent intent = new Intent(baseContext, PMPayTypeActivity.class);
            intent.putExtra("familyVo", vo);
            view = createAppView(indexVo, R.drawable.icon_home5, intent, w);
            moduleView.add(view);
        }
        // 报告查询
        else if (indexVo.id.equals("reportQuery")) {
            // Restricted members get no report tile. The URL appends the certificate number and
            // the virtualCardNum as it stands at build time.
            if (moduleLimit(vo)) return;
            Intent intent = new Intent(baseContext, WebChangePatientActivity.class);
            intent.putExtra("title", "报告查询");
            intent.putExtra("url", Constants.REPORD_SEE_URL + vo.certificate.certificateNo + "&healthcardNo=" + vo.virtualCardNum);
            view = createAppView(indexVo, R.drawable.icon_home61, intent, w);
            moduleView.add(view);
        }
        // 预防接种
        else if (indexVo.id.equals("vaccinePlan")) {
            // The vaccine tile exists only for children aged 6 or younger. For example, age 6
            // shows it and age 7 returns without a tile. It passes the member's name and birth
            // date.
            if (vo == null) return;
            int age = DateUtil.getAge(vo.dob);
            if (age > 6) return;

            Intent intent = new Intent(baseContext, VaccineActivity.class);
            intent.putExtra("realname", vo.personName);
            intent.putExtra("birthdate", vo.dob);
            view = createAppView(indexVo, R.drawable.icon_home_vaccine, intent, w);
            moduleView.add(view);
        }
        // 个人档案
        else if (indexVo.id.equals("myArchives")) {
            if (moduleLimit(vo)) return;
            // myArchives and healthCard tiles get a null intent. Their clicks are handled by the
            // id-specific branch in createAppView's listener.
            view = createAppView(indexVo, R.drawable.ic_family_files1, null, w);
            moduleView.add(view);
        }
        // 健康卡
        else if (indexVo.id.equals("healthCard")) {
            view = createAppView(indexVo, R.drawable.ic_family_card1, null, w);
            moduleView.add(view);
        }
    }

    /**
     * 限制全部家庭成员入口
     */
    private boolean moduleLimit(FamilyVo familyVo) {
        // A member is restricted when the certificate type is not "01", or when the age is at most
        // 1 and idCardVerifyFlag is "0". A null member is never restricted. For example, type
        // "01", age 0 and flag "0" gives true, while type "01" and age 3 gives false.
        if (familyVo != null) {
            int age = DateUtil.getAge(familyVo.dob);
            if (!"01".equals(familyVo.certificate.certificateType) ||
                    (age <= 1 && "0".equals(familyVo.idCardVerifyFlag))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建应用模块View
     *
     * @param indexVo  模块名称和标识
     * @param resId    模块图标
     * @param intent   点击之后跳转的界面
     * @param maxwidth 模块宽度
     */
    private View createAppView(final IndexVo indexVo, int resId, final Intent intent, int maxwidth) {
        // The view is inflated with no parent, so explicit LayoutParams are set to give it the
        // fixed tile width and wrap-content height.
        View view = LayoutInflater.from(baseContext).inflate(R.layout.home_app, null);
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(maxwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(par);
        TextView indexText = (TextView) view.findViewById(R.id.indexText);
        indexText.setText(indexVo.name);
        TextView tv_auth = (TextView) view.findViewById(R.id.tv_auth);
        ImageView index = (ImageView) view.findViewById(R.id.index);
        index.setImageResource(resId);
        // The tv_auth badge can stay visible only on the report, archive and health-card tiles,
        // and only while the member is not certified "1". It is hidden on every other tile.
        if ("reportQuery".equals(indexVo.id) || "myArchives".equals(indexVo.id) || "healthCard".equals(indexVo.id)) {
            if ("1".equals(vo.certified)) {
                tv_auth.setVisibility(View.GONE);
            }
        }else{
            tv_auth.setVisibility(View.GONE);
        }
        // addClickEffect returns the view that receives the listener.
        addClickEffect(view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tiles with an intent start it with the "type" extra taken from
                // AppApplication.isArea. The same Intent object is reused on every click, and
                // putExtra overwrites the same key each time. The report tile also requires a
                // non-empty uid; otherwise the toast reports that the resident is not registered.
                // Other tiles log an analytics event named "fam" plus the id.
                if (intent != null) {
                    if ("reportQuery".equals(indexVo.id)) {
                        if (!StringUtils.isEmpty(vo.uid)) {
                            intent.putExtra("type", AppApplication.isArea);
                            startActivity(intent);
                        } else {
                            showToast("该居民没有注册！");
                        }
                    } else {
                        MobclickAgent.onEvent(baseContext, "fam" + indexVo.id);
                        intent.putExtra("type", AppApplication.isArea);
                        startActivity(intent);
                    }
                } else if (indexVo.id.equals("medicalAppointment")) {//预约挂号
                    if (vo != null) {
                        // The certificate number is passed twice, once as the third-to-last
                        // identity argument and once before it.
                        MedicalAppointmentAct.openMedicalAppointment(mContext, vo.certificate.certificateNo, vo.certificate.certificateType,
                                vo.personName, vo.certificate.certificateNo, vo.phoneNo, vo.sex);
                    }
                } else if ("myArchives".equals(indexVo.id) || "healthCard".equals(indexVo.id)) {
                    if ("myArchives".equals(indexVo.id)) {
                        Intent archivesIntent = new Intent(baseContext, WebChangePatientActivity.class);
                        archivesIntent.putExtra("title", "健康信息");
                        // The archive URL ends with the AES-encrypted certificate number of the
                        // globally selected member.
                        archivesIntent.putExtra("url", Constants.HEALTH_REPORD_URL + AESCipher.encryptWandaShuju(AppApplication.selectFamilyVo.certificate.certificateNo));
                        startActivity(archivesIntent);
                    } else if ("healthCard".equals(indexVo.id)) {
                        // A new task is created on each tap because an AsyncTask instance can be
                        // executed only once.
                        isHavaCardTask = new IsHavaCardTask();
                        isHavaCardTask.execute();
                    }
                } else {
                    // Any other tile without an intent shows the "in development" toast.
                    Toast.makeText(baseContext, "开发中...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * 创建应用模块View
     *
     * @param resId 模块图标
     * @param intent   点击之后跳转的界面
     * @param width 模块宽度
     */
    private View createAppView(int resId, final Intent intent, int width, String text, final String type) {
        View view = LayoutInflater.from(baseContext).inflate(R.layout.home_app, null);
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(par);
        TextView indexText = (TextView) view.findViewById(R.id.indexText);
        indexText.setText(text);
        ImageView index = (ImageView) view.findViewById(R.id.index);
        index.setImageResource(resId);
        addClickEffect(view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These tiles are told apart by comparing the type string with the URL constants.
                // Each branch builds the final URL from the member's fields at click time and
                // starts the captured intent.
                if (Constants.WUHAN_FUYOU_RUL.equals(type)) {
                    intent.putExtra("title", "妇幼服务");
                    String url = Constants.WUHAN_FUYOU_RUL + "?phone=" + vo.phoneNo + "&card=" + vo.certificate.certificateNo;
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else if (Constants.BABY_UN_URL.equals(type)) {
                    intent.putExtra("title", "母婴专区");
                    // The birth date is derived from the certificate number through
                    // IDCard.getBirthDay. Several query parameters are sent as the literal text
                    // "null".
                    String url = Constants.BABY_UN_URL + "?phone=" + vo.phoneNo + "&curdate=null" + "&name1=" + vo.personName + "&fszh=" + vo.certificate.certificateNo + "&csrq=" + IDCard.getBirthDay(vo.certificate.certificateNo) + "&csdq=null&height=null&weight=null";
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else if (Constants.SERVICE_TICKET_URL.equals(type)) {
                    // The name is URL-encoded twice. For example, a space first becomes "+" and
                    // then "%2B", and a percent-escaped character such as "%E5" becomes "%25E5".
                    String name = URLEncoder.encode(URLEncoder.encode(vo.personName));
                    String url = Constants.SERVICE_TICKET_URL + "NAME=" + name + "&ID_NUMBER=" + vo.certificate.certificateNo;
                    intent.putExtra("url", url);
                    intent.putExtra("title", "服务劵");
                    startActivity(intent);
                } else if (Constants.LATER_SERVICE_URL.equals(type)) {
                    intent.putExtra("title", "延续护理");
                    // The URL combines the logged-in user's phone and name from
                    // AppApplication.userInfoVo with the member's name, certificate number and
                    // phone. The extra "old_man" carries the value "later_service".
                    String url = Constants.LATER_SERVICE_URL + "user_phone=" + AppApplication.userInfoVo.phoneNo + "&user_name=" + AppApplication.userInfoVo.personName + "&patient_name=" + vo.personName + "&patient_IDcard=" + vo.certificate.certificateNo + "&patient_phone=" + vo.phoneNo;
                    intent.putExtra("old_man", "later_service");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Fetches the member's health card number by mpiId from the hcn.person getHealthCardNo method.
     * Only a success status with non-null, non-empty data stores the number and reveals
     * tv_health_card. Any other status shows the server's message.
     */
    class GetCardTask extends AsyncTask<Void, Object, ResultModel<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<String> doInBackground(Void... params) {
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(vo.mpiId);
            String method = "getHealthCardNo";
            return HttpApi.parserData(FamilyVo.class, "*.jsonRequest", "hcn.person", method, param);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            closeLoadingDialog();
            if (result == null) return;
            if (result.statue == 1) {
                if (result.data != null) {
                    healthCard = result.data;
                    if (!healthCard.equals("")) {
                        setCardInfo();
                    }
                }
            } else {
                result.showToast(baseContext);
            }
        }
    }

    /**
     * Reloads the whole family list, passing false as the only parameter, and picks the entry
     * whose mpiId equals the current member's. That entry replaces vo, and setInfo rebuilds the
     * screen. The loading dialog is shown by the receiver before execute and is closed here.
     */
    class GetInfoTask extends AsyncTask<Void, Object, ResultModel<ArrayList<FamilyVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<FamilyVo>> doInBackground(Void... params) {
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(false);
            String method = "getFamilyMemberList";
            return HttpApi.parserArray(FamilyVo.class, "*.jsonRequest", "hcn.person", method, param);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FamilyVo>> result) {
            closeLoadingDialog();
            if (result == null) return;
            if (result.statue == 1) {
                if (result.list != null) {
                    for (int i = 0; i < result.list.size(); i++) {
                        if (result.list.get(i).mpiId.equals(vo.mpiId)) {
                            vo = result.list.get(i);
                            setInfo();
                            break;
                        }
                    }
                }
            } else {
                result.showToast(baseContext);
            }
        }
    }

    /**
     * Request body sent by both SaveCardNoTask and JudgeStateTask.
     */
    private CardBaseRequestVo requestVo;
    private SaveCardNoTask saveCardNoTask;
    private IsHavaCardTask isHavaCardTask;
    private JudgeStateTask judgeStateTask;
    private String healthcardNo;
    /**
     * Saves a card id through saveCardIdToHcn. If data.status is "1", it sends a local broadcast
     * with the returned healthCardId to the card info action. Any other status clears healthcardNo
     * and shows the failure toast. The dialog is closed whatever the outcome.
     */
    private class SaveCardNoTask extends AsyncTask<Void, Void, ResultModel<SaveHcnReturnVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<SaveHcnReturnVo> doInBackground(Void... params) {
            List<Object> param = new ArrayList<>();
            param.add(requestVo);
            String method = "saveCardIdToHcn";
            return HttpApi.parserData(SaveHcnReturnVo.class,
                    "*.jsonRequest",
                    "hcn.healthpaycardService", method, param);
        }

        @Override
        protected void onPostExecute(ResultModel<SaveHcnReturnVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    if ("1".equals(result.data.status)) {
                        Intent intent = new Intent("com.dallavan.mhealthp.my.card.applycard.cardInfo");
                        intent.putExtra("result", result.data.healthCardId);
                        intent.setPackage(getPackageName());
                        LocalBroadcastManager.getInstance(baseContext).sendBroadcast(intent);
                        Toast.makeText(baseContext, "武汉健康通保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        healthcardNo = "";
                        Toast.makeText(baseContext, "武汉健康通保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            closeLoadingDialog();
        }
    }

    /**
     * 判断居民健康卡开通状态
     */
    private class IsHavaCardTask extends AsyncTask<Void, Void, ResultModel<IsHavaCardVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<IsHavaCardVo> doInBackground(Void... params) {
            List<Object> param = new ArrayList<>();
            param.add("1");
            param.add(vo.mpiId);

            String method = "checkHealthCard";
            return HttpApi.parserData(IsHavaCardVo.class,
                    "*.jsonRequest",
                    "hcn.healthpaycardService", method, param);
        }

        @Override
        protected void onPostExecute(ResultModel<IsHavaCardVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null && !result.data.equals("")) {

                        // 判断是否开通了居民健康卡
                        switch (result.data.flag) {
                            case "1":
                                Intent i = new Intent(MyFamilyDetailActivity1.this, CardHealthAccessActivity.class);
                                i.putExtra("vo", vo);
                                startActivity(i);
                                break;
                            default:
                                MobclickAgent.onEvent(baseContext, "healthCardApply");
                                Toast.makeText(baseContext, "您还未开通居民健康卡", Toast.LENGTH_SHORT).show();

                                Intent iU = new Intent(MyFamilyDetailActivity1.this, FDCDApplyActivity.class);
                                iU.putExtra("vo", vo);
                                startActivity(iU);
                                break;

                        }
                    }
                } else {
                    // The failure toast shows only for a non-success status. A null result shows
                    // nothing, but the dialog is still closed below.
                    Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            closeLoadingDialog();
        }
    }

    /**
     * 判断武汉健康卡开通状态
     */
    private class JudgeStateTask extends AsyncTask<Void, Void, ResultModel<CardApplyReturnVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<CardApplyReturnVo> doInBackground(Void... params) {
            List<Object> param = new ArrayList<>();
            param.add(requestVo);
            String method = "getHealthCardStatus";
            return HttpApi.parserData(CardApplyReturnVo.class,
                    "*.jsonRequest",
                    "hcn.healthpaycardService", method, param);
        }

        @Override
        protected void onPostExecute(ResultModel<CardApplyReturnVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null && !result.data.equals("")) {

                        // 判断是否开通了武汉健康通
                        if (com.ralvomex.xlibs.utils.StringUtils.isEmpty(result.data.status)) {
                            MobclickAgent.onEvent(baseContext, "healthCardApply");
                            Intent intent = new Intent(baseContext, CDApplyActivity.class);
                            MyFamilyDetailActivity1.this.startActivity(intent);
                        } else {
                            switch (result.data.status) {
                                case "0":
                                    MobclickAgent.onEvent(baseContext, "healthCardApply");
                                    Intent intent = new Intent(baseContext, CDApplyActivity.class);
                                    MyFamilyDetailActivity1.this.startActivity(intent);
                                    break;
                                case "4":
                                    Toast.makeText(baseContext, "您已被拉黑", Toast.LENGTH_SHORT).show();
                                    break;
                                case "5":
                                    Toast.makeText(baseContext, "您已被销户", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    saveCardNoTask = new SaveCardNoTask();
                                    saveCardNoTask.execute();

                                    Toast.makeText(baseContext, "您已开通武汉健康通", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    } else {
                        MobclickAgent.onEvent(baseContext, "healthCardApply");
                        Intent intent = new Intent(baseContext, CDApplyActivity.class);
                        MyFamilyDetailActivity1.this.startActivity(intent);
                    }
                } else {
                    Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            closeLoadingDialog();
        }
    }

    /**
     * Shows the health card text and binds its tap to onClick. That tap opens the barcode dialog
     * when healthCard is not empty.
     */
    public void setCardInfo() {
        tv_health_card.setVisibility(View.VISIBLE);
        tv_health_card.setOnClickListener(this);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Add and edit actions show the loading dialog and start a fresh GetInfoTask. That
            // task closes the dialog and refreshes vo.
            if ("com.dallavan.mhealthp.my.family.add".equals(intent.getAction()) || "com.dallavan.mhealthp.my.family.edit".equals(intent.getAction())) {
                showLoadingDialog();
                getInfoTask = new GetInfoTask();
                getInfoTask.execute();
            }
            if ("com.dallavan.mhealthp.my.family.apply.fudancard".equals(intent.getAction())) {
                // The virtual card number is copied only when the broadcast user has the same
                // mpiId as the shown member. The report tile's URL was built earlier, so it picks
                // up the new number only after the tiles are rebuilt.
                UserInfoVo userInfoVo = (UserInfoVo) intent.getSerializableExtra("vo");
                if (userInfoVo != null) {
                    if (vo.mpiId.equals(userInfoVo.mpiId)) {
                        vo.virtualCardNum = userInfoVo.virtualCardNum;
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is set to null after unregistering, so a second onDestroy call cannot
        // unregister it twice, which would throw IllegalArgumentException.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same page name, so each visible
        // period is counted once.
        MobclickAgent.onPageStart("MyFamilyDetailActivity");
        MobclickAgent.onResume(baseContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFamilyDetailActivity");
        MobclickAgent.onPause(baseContext);
    }

    /**
     * True only when a member is loaded and its mpiId is not empty.
     */
    public boolean hasCompleteInfo() {
        boolean complete;
        if (vo != null) {
            complete = !StringUtil.isEmpty(vo.mpiId);
        } else complete = false;
        return complete;
    }
}
