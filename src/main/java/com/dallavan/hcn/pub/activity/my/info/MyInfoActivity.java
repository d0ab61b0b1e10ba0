/*
 * Shows and edits the user's own profile: identity document, name, sex, birthday, phone, address,
 * height, weight, blood type, marital status, occupation and habits. On creation it can prefill
 * the login phone. It then fetches the stored profile in the background and pushes it into the
 * rows through setView, which also sets clickEnable to false so the identity and personal rows
 * stop opening pickers. Row taps open picker screens, wheels or a date dialog. Their results come
 * back as broadcasts to one receiver, which updates both the row texts and the shared
 * userDetailVo. Saving checks the displayed texts, then sends either the whole object or a map
 * built mostly from the row texts, depending on the fudan intent extra.
 */
package com.dallavan.hcn.pub.activity.my.info;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.xlibs.utils.StringUtils;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.time.JudgeDate;
import com.app.tanklib.time.ScreenInfo;
import com.app.tanklib.time.WheelMain;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.IDCard;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar.Action;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.BankAuthenticationActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.common.DicActivity;
import com.dallavan.hcn.pub.activity.my.authentication.AuthenticationActivity;
import com.dallavan.hcn.pub.activity.my.authentication.TemplatIngActivity;
import com.dallavan.hcn.pub.activity.my.authentication.TemplateFailActivity;
import com.dallavan.hcn.pub.activity.my.authentication.TemplateSuccessActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.CertificateVo;
import com.dallavan.hcn.pub.model.my.AuthenticationQueryVo;
import com.dallavan.hcn.pub.model.my.CardVo;
import com.dallavan.hcn.pub.model.my.UpdateUserInfoVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.FilterEmojiorNumber;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.view.WheelDialog;
import com.dallavan.hcn.pub.view.wheelview.SureOrCancel;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 个人信息
 */
public class MyInfoActivity extends BaseActivity implements OnClickListener {
    /**
     * Result code passed to setResult after a successful save, so a caller that started this
     * screen for a result can tell the profile was stored.
     */
    public static final int RESULT_INFO_OK = 100;

    /**
     * Year, zero-based month and day the birthday dialog opens on. They are recomputed from sTime
     * or today each time the dialog is built, and updated after a date passes DateUtil.check.
     */
    public int m_year;
    public int m_month;
    public int m_day;
    /**
     * Parses sTime in showBirthdayPicker; the pattern matches the strings the date dialog writes
     * and the ten-character dob kept by setView.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Current birthday as "yyyy-MM-dd", set from the fetched dob, from a mainland ID number, or
     * from the date dialog. While empty or unparsable, the dialog opens on today's date.
     */
    String sTime = "";

    /**
     * Task references are kept so onDestroy can cancel the running load and save tasks.
     */
    GetInfoTask getInfotask;
    VerifyInfoQueryTask verifyInfoQueryTask;
    SaveInfoTask saveInfoTask;

    RelativeLayout rl_nationalitychoose;
    RelativeLayout rl_idcard_type;
    RelativeLayout rl_idcard_no;
    RelativeLayout rl_authentication;
    RelativeLayout rl_personname;
    RelativeLayout rl_sexchoose;
    RelativeLayout rl_birthday_choose;
    RelativeLayout rl_phone_no;
    RelativeLayout rl_address;
    RelativeLayout layout7;
    TextView text7;

    TextView tv_personname;
    TextView tv_nationality;
    TextView tv_idcard_type;
    TextView tv_idcard_no;
    TextView tv_sex;
    TextView tv_birthday;
    TextView tv_phone;
    TextView tv_address;
    TextView tv_auth_status;
    EditText et_personname;
    WheelMain wheelMain;
    /**
     * Current nationality and document type as code plus label; index holds the code, such as
     * "01". The receiver ignores a certificate number until both are set.
     */
    ChoiceItem nationalityResult;
    ChoiceItem cardTypeResult;
    /**
     * Profile being edited. setView replaces it with the object it is given, and the receiver, the
     * pickers and validateData write into it before SaveInfoTask receives it.
     */
    UserInfoVo userDetailVo = new UserInfoVo();
    LayoutInflater mInflater;

    private InputMethodManager imm;
    private AuthenticationQueryVo authenticationQueryVo;
    /**
     * Intent extra under the "CardHealthAccessActivity" key. When it equals "fudan", the height,
     * weight and list pickers also write into userDetailVo, a fetched profile takes virtualCardNum
     * from the intent, and saving calls updatePerson with the whole object instead of
     * saveSelfInfo.
     */
    private String fudan;// 复旦的特殊处理
    /**
     * Card number from the intent; copied into a fetched profile that has none, only when fudan
     * equals "fudan".
     */
    private String virtualCardNum;
    private WheelDialog wheelDialog;
    /**
     * Last profile returned by GetInfoTask; handed to the habit screen instead of habitMap when
     * the map is null.
     */
    private UserInfoVo otherUserInfo;
    // 身高数据源
    private List<String> stringListHeight;
    /**
     * Weight choices "20" to "150" (131 entries), built in onCreate next to the height list of
     * "100" to "230".
     */
    private List<String> stringListWeight;
    /**
     * Habit codes under the keys "exerciseHabits", "drinkingHabits", "smokingHabits" and
     * "dietHabits". The map is rebuilt by setView or replaced by the habit screen's reply, and
     * merged into the save request while the habit row reads "已填选".
     */
    private HashMap<String, String> habitMap;
    private RelativeLayout rl_height;
    private TextView tv_height;
    private ImageView iv_height;
    private RelativeLayout rl_weight;
    private TextView tv_weight;
    private ImageView iv_weight;
    private RelativeLayout rl_bloodtype;
    private TextView tv_bloodtype;
    private ImageView iv_bloodtype;
    private RelativeLayout rl_marriage;
    private TextView tv_marriage;
    private ImageView iv_marriage;
    private RelativeLayout rl_work;
    private TextView tv_work;
    private ImageView iv_work;
    private RelativeLayout rl_habit;
    private TextView tv_habit;
    private ImageView iv_habit;

    // 是否可以点击证件、性别、生日等项,加载到已有信息后变为false
    boolean clickEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        // Either extra may be absent; a null fudan selects the default saveSelfInfo path.
        fudan = getIntent().getStringExtra("CardHealthAccessActivity");
        virtualCardNum = getIntent().getStringExtra("virtualCardNum");
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 获取输入法管理器对象
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        habitMap = new HashMap<String, String>();
        stringListHeight = new ArrayList<String>();
        stringListWeight = new ArrayList<String>();
        // Upper bounds are exclusive, so heights run from 100 to 230 and weights from 20 to 150.
        for (int i = 100; i < 231; i++) {
            stringListHeight.add(String.valueOf(i));
        }
        for (int i = 20; i < 151; i++) {
            stringListWeight.add(String.valueOf(i));
        }
        // findView must run before setClick and before any row is touched, because it binds the
        // action bar and every view field used below.
        findView();
        setClick();
        // 已有登录手机号时预填手机号
        if (!StringUtil.isEmpty(AppApplication.phone)) {
            if (userDetailVo == null) {
                userDetailVo = new UserInfoVo();
            }
            // The prefilled certificate uses source "01" and type "01", the same codes getParms
            // sends on save.
            userDetailVo.phoneNo = AppApplication.phone;
            userDetailVo.certificate = new CertificateVo();
            userDetailVo.certificate.certificateType = "01";
            userDetailVo.certificate.source = "01";
            tv_phone.setText(AppApplication.phone);
            // With a login phone, the phone arrow is hidden and the nationality and document type
            // rows are disabled and greyed, so only the prefilled "01" codes are used.
            findViewById(R.id.right5).setVisibility(View.INVISIBLE);
            rl_nationalitychoose.setEnabled(false);
            rl_idcard_type.setEnabled(false);
            tv_nationality.setTextColor(getResources().getColor(R.color.gray_text));
            tv_idcard_type.setTextColor(getResources().getColor(R.color.gray_text));
            // This call also sets clickEnable to false; GetInfoTask may set it back to true
            // depending on what the server returns.
            setView(userDetailVo);
        }

        IntentFilter filter = new IntentFilter();
        // One receiver object serves two registrations. The local broadcast manager delivers the
        // setting action, and the context registration below delivers the nationality, document
        // type and auth actions. onDestroy removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.dallavan.hcn.pub.info.setting.action"));
        filter.addAction("com.dallavan.mhealthp.my.info.nationality");
        filter.addAction("com.dallavan.mhealthp.my.info.idcardtype");
        filter.addAction("com.dallavan.mhealthp.my.auth");
        // RECEIVER_NOT_EXPORTED exists from API 33; with it, only this app can deliver the three
        // actions, while older releases use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }

        // The authentication row stays hidden until setAuthState runs, which happens only after
        // the "my.auth" broadcast triggers VerifyInfoQueryTask.
        rl_authentication.setVisibility(View.GONE);
        rl_authentication.setOnClickListener(this);
        // Without a network no fetch starts, so clickEnable keeps whatever the prefill step left.
        if (CommonUtil.isNetworkAvailable(this)) {
            getInfotask = new GetInfoTask();
            getInfotask.execute();
        }
        // Starts as an empty profile until a successful fetch replaces it.
        otherUserInfo = new UserInfoVo();

        // Records the screen opening; skipped when the app has no user or no certificate.
        openNumCount();
    }

    /**
     * 设置数据
     */
    void setView(UserInfoVo userDetailVo) {
        // Also makes the passed object the edited profile. It is called with the prefilled object
        // from onCreate and with the fetched one from GetInfoTask.
        clickEnable = false;
        this.userDetailVo = userDetailVo;
        // Labels come from ModelCache lookups of the stored codes. Once a certificate number
        // exists, the nationality, type and number rows are disabled, greyed and lose their
        // arrows.
        if (userDetailVo.certificate != null) {
            if (!StringUtil.isEmpty(userDetailVo.certificate.source)) {
                String na = ModelCache.getInstance().getNationalityStr(userDetailVo.certificate.source);
                nationalityResult = new ChoiceItem(userDetailVo.certificate.source, na);
                tv_nationality.setText(na);
            }

            if (!StringUtil.isEmpty(userDetailVo.certificate.certificateType)) {
                String na = ModelCache.getInstance().getMyCardTypeStr1(userDetailVo.certificate.certificateType);
                cardTypeResult = new ChoiceItem(userDetailVo.certificate.certificateType, na);
                tv_idcard_type.setText(na);
            }

            if (!StringUtil.isEmpty(userDetailVo.certificate.certificateNo)) {
                tv_idcard_no.setText(CommonUtil.getCardStr(userDetailVo.certificate.certificateNo));
                rl_nationalitychoose.setEnabled(false);
                rl_idcard_type.setEnabled(false);
                rl_idcard_no.setEnabled(false);
                tv_nationality.setTextColor(getResources().getColor(R.color.gray_text));
                tv_idcard_type.setTextColor(getResources().getColor(R.color.gray_text));
                tv_idcard_no.setTextColor(getResources().getColor(R.color.gray_text));
                findViewById(R.id.right2).setVisibility(View.INVISIBLE);
                findViewById(R.id.right9).setVisibility(View.INVISIBLE);
                findViewById(R.id.right10).setVisibility(View.INVISIBLE);
            }
        }
        // A stored name makes the field read-only by removing its key listener and greying it. The
        // cursor is placed at the end, and a global "info.action" broadcast is sent.
        if (!StringUtil.isEmpty(userDetailVo.personName)) {
            et_personname.setKeyListener(null);
            et_personname.setTextColor(Color.parseColor("#999999"));
            et_personname.setText(userDetailVo.personName);
            et_personname.setSelection(userDetailVo.personName.length());
            sendBroadcast(new Intent("com.dallavan.hcn.pub.info.action"));
        }

        // The sex row is greyed and loses its arrow whether or not a sex is stored.
        tv_sex.setText(userDetailVo.getSexValue());
        tv_sex.setTextColor(Color.parseColor("#999999"));
        findViewById(R.id.right3).setVisibility(View.INVISIBLE);

        // Missing height or weight falls back to a value chosen by sex when a sex label exists:
        // sex "1" shows 170 and 70, any other value 160 and 50. These defaults are only displayed,
        // but getParms reads the row text, so a default-path save sends them.
        if (TextUtils.isEmpty(userDetailVo.height)) {
            if (!TextUtils.isEmpty(userDetailVo.getSexValue())) {
                tv_height.setText("1".equals(userDetailVo.sex) ? "170" : "160");
                tv_height.setTextColor(getResources().getColor(R.color.black_text));
            }
        } else {
            tv_height.setText(userDetailVo.height);
            tv_height.setTextColor(getResources().getColor(R.color.black_text));
        }

        if (TextUtils.isEmpty(userDetailVo.weight)) {
            if (!TextUtils.isEmpty(userDetailVo.getSexValue())) {
                tv_weight.setText("1".equals(userDetailVo.sex) ? "70" : "50");
                tv_weight.setTextColor(getResources().getColor(R.color.black_text));
            }
        } else {
            tv_weight.setText(userDetailVo.weight);
            tv_weight.setTextColor(getResources().getColor(R.color.black_text));
        }

        if (!TextUtils.isEmpty(userDetailVo.bloodType)) {
            tv_bloodtype.setText(getValueInt2String(userDetailVo.bloodType));
            tv_bloodtype.setTextColor(getResources().getColor(R.color.black_text));
        }

        if (!TextUtils.isEmpty(userDetailVo.maritalStatus)) {
            tv_marriage.setText(getValueInt2String(userDetailVo.maritalStatus));
            tv_marriage.setTextColor(getResources().getColor(R.color.black_text));
        }

        // Profession codes "21" and "90" are also marital codes in getValueInt2String (初婚 and
        // 未说明的婚姻状况), so they get their occupation labels here. Every other code goes through the
        // shared table.
        if (!TextUtils.isEmpty(userDetailVo.profession)) {
            if ("21".equals(userDetailVo.profession)) {
                tv_work.setText("企业管理人员");
            } else if ("90".equals(userDetailVo.profession)) {
                tv_work.setText("其他");
            } else {
                tv_work.setText(getValueInt2String(userDetailVo.profession));
            }
            tv_work.setTextColor(getResources().getColor(R.color.black_text));
        }

        // The habit row only shows whether any of the four habits is stored. The values themselves
        // live in habitMap, which is cleared and refilled below so that only non-empty fields
        // become keys.
        if (TextUtils.isEmpty(userDetailVo.exerciseHabits) && TextUtils.isEmpty(userDetailVo.drinkingHabits)
                && TextUtils.isEmpty(userDetailVo.smokingHabits) && TextUtils.isEmpty(userDetailVo.dietHabits)) {
            tv_habit.setText("请选择");
            tv_habit.setTextColor(getResources().getColor(R.color.gray_text));
        } else {
            tv_habit.setText("已填选");
            tv_habit.setTextColor(getResources().getColor(R.color.black_text));
        }

        habitMap.clear();
        if (!TextUtils.isEmpty(userDetailVo.exerciseHabits)) {
            habitMap.put("exerciseHabits", userDetailVo.exerciseHabits);
        }
        if (!TextUtils.isEmpty(userDetailVo.drinkingHabits)) {
            habitMap.put("drinkingHabits", userDetailVo.drinkingHabits);
        }
        if (!TextUtils.isEmpty(userDetailVo.smokingHabits)) {
            habitMap.put("smokingHabits", userDetailVo.smokingHabits);
        }
        if (!TextUtils.isEmpty(userDetailVo.dietHabits)) {
            habitMap.put("dietHabits", userDetailVo.dietHabits);
        }

        // A dob longer than nine characters keeps its first ten, e.g. "1990-05-12 00:00:00"
        // becomes "1990-05-12". The trimmed value is written back, shown greyed without an arrow,
        // and seeds sTime for the date dialog.
        if (!StringUtil.isEmpty(userDetailVo.dob)) {
            String birString = userDetailVo.dob;
            if (birString.length() > 9)
                userDetailVo.dob = birString.substring(0, 10);
            tv_birthday.setText(userDetailVo.dob);
            tv_birthday.setTextColor(Color.parseColor("#999999"));
            findViewById(R.id.right4).setVisibility(View.INVISIBLE);
            sTime = userDetailVo.dob;
        }

        // 手机号为空时使用登录手机号
        if (!StringUtil.isEmpty(userDetailVo.phoneNo)) {
            // Both branches display through CommonUtil.getPhoneStr and hide the phone arrow. The
            // fallback also writes the login phone into the profile, so the save carries it.
            tv_phone.setText(CommonUtil.getPhoneStr(userDetailVo.phoneNo));
            findViewById(R.id.right5).setVisibility(View.INVISIBLE);
        } else {
            if (!StringUtil.isEmpty(AppApplication.phone)) {
                userDetailVo.phoneNo = AppApplication.phone;
                tv_phone.setText(CommonUtil.getPhoneStr(userDetailVo.phoneNo));
                findViewById(R.id.right5).setVisibility(View.INVISIBLE);
            }
        }
        // Shows the four stored location labels joined with no separator.
        tv_address.setText(userDetailVo.provinceText + userDetailVo.cityText + userDetailVo.districtText + userDetailVo.streetText);
        tv_address.setTextColor(getResources().getColor(R.color.black_text));
    }

    /**
     * 设置事件
     */
    void setClick() {
        // rl_personname and rl_phone_no are not registered here. Height and weight listen on their
        // text views rather than on rl_height and rl_weight.
        rl_nationalitychoose.setOnClickListener(this);
        rl_idcard_no.setOnClickListener(this);
        rl_idcard_type.setOnClickListener(this);
        rl_authentication.setOnClickListener(this);
        rl_sexchoose.setOnClickListener(this);
        rl_birthday_choose.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_bloodtype.setOnClickListener(this);
        rl_marriage.setOnClickListener(this);
        rl_work.setOnClickListener(this);
        rl_habit.setOnClickListener(this);
        tv_height.setOnClickListener(this);
        tv_weight.setOnClickListener(this);
    }

    /**
     * Stores the query result for the row's click handler and makes the row visible. Null reads as
     * not verified, and verifyState "0", "1" and "2" read as under review, verified and failed.
     * Any other state leaves the previous text.
     */
    private void setAuthState(AuthenticationQueryVo authenticationQueryVo) {
        this.authenticationQueryVo = authenticationQueryVo;
        rl_authentication.setVisibility(View.VISIBLE);
        if (authenticationQueryVo == null) {
            tv_auth_status.setText("未认证");
        } else if (authenticationQueryVo.verifyState.equals("0")) {
            tv_auth_status.setText("审核中");
        } else if (authenticationQueryVo.verifyState.equals("1")) {
            tv_auth_status.setText("已认证");
        } else if (authenticationQueryVo.verifyState.equals("2")) {
            tv_auth_status.setText("认证失败");
        }
    }

    /**
     * findView
     */
    @Override
    public void findView() {
        // Sets the title, a back action that calls back(), and a "保存" text action that runs the
        // save flow.
        findActionBar();
        actionBar.setTitle("完善信息");
        actionBar.setBackAction(new Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        actionBar.setRefreshTextView("保存", new Action() {
            @Override
            public void performAction(View view) {
                // A failed validation already showed a toast, so nothing else happens.
                if (validateData()) {
                    // Analytics event counting completed-profile saves.
                    MobclickAgent.onEvent(baseContext, "perfectSelfInfo");//完善信息统计
                    // With no app user or no mpiId, the save is treated as a first registration. A
                    // dialog warns that document data cannot be changed after submitting, and
                    // confirming runs the save with isFirstEdit true. Users who already have an
                    // mpiId save directly with false.
                    if (AppApplication.userInfoVo == null || StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
                        showDialog("信息确认", "确认提交后,证件信息将无法更改！\n是否提交？", "确定", "取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                saveInfoTask = new SaveInfoTask();
                                saveInfoTask.execute(userDetailVo, true);
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        saveInfoTask = new SaveInfoTask();
                        saveInfoTask.execute(userDetailVo, false);
                    }
                }
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });

        // Binds every row, text view and arrow used by setView, onClick and the receiver; these
        // lookups must succeed before setClick runs.
        rl_nationalitychoose = (RelativeLayout) findViewById(R.id.rl_nationalitychoose);
        tv_nationality = (TextView) findViewById(R.id.tv_nationality);
        rl_idcard_type = (RelativeLayout) findViewById(R.id.rl_idcard_type);
        rl_authentication = (RelativeLayout) findViewById(R.id.rl_authentication);
        tv_idcard_type = (TextView) findViewById(R.id.tv_idcard_type);
        rl_idcard_no = (RelativeLayout) findViewById(R.id.rl_idcard_no);
        tv_idcard_no = (TextView) findViewById(R.id.tv_idcard_no);
        rl_personname = (RelativeLayout) findViewById(R.id.rl_personname);
        rl_sexchoose = (RelativeLayout) findViewById(R.id.rl_sexchoose);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        rl_birthday_choose = (RelativeLayout) findViewById(R.id.rl_birthday_choose);
        rl_phone_no = (RelativeLayout) findViewById(R.id.rl_phone_no);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_auth_status = (TextView) findViewById(R.id.tv_auth_status);
        et_personname = (EditText) findViewById(R.id.et_personname);

        rl_height = (RelativeLayout) findViewById(R.id.rl_height);
        tv_height = (TextView) findViewById(R.id.tv_height);
        iv_height = (ImageView) findViewById(R.id.iv_height);
        rl_weight = (RelativeLayout) findViewById(R.id.rl_weight);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        iv_weight = (ImageView) findViewById(R.id.iv_weight);
        rl_bloodtype = (RelativeLayout) findViewById(R.id.rl_bloodtype);
        tv_bloodtype = (TextView) findViewById(R.id.tv_bloodtype);
        iv_bloodtype = (ImageView) findViewById(R.id.iv_bloodtype);
        rl_marriage = (RelativeLayout) findViewById(R.id.rl_marriage);
        tv_marriage = (TextView) findViewById(R.id.tv_marriage);
        iv_marriage = (ImageView) findViewById(R.id.iv_marriage);
        rl_work = (RelativeLayout) findViewById(R.id.rl_work);
        tv_work = (TextView) findViewById(R.id.tv_work);
        iv_work = (ImageView) findViewById(R.id.iv_work);
        rl_habit = (RelativeLayout) findViewById(R.id.rl_habit);
        tv_habit = (TextView) findViewById(R.id.tv_habit);
        iv_habit = (ImageView) findViewById(R.id.iv_habit);

        // 限制输入姓名时,不能输入特殊字符
        et_personname.addTextChangedListener(new FilterEmojiorNumber(et_personname, this));
    }

    private boolean validateData() {
        // Checks the rows in display order and stops at the first one still showing its
        // placeholder ("请选择", or "请填写" for the number), with a toast naming the field. Height,
        // weight, address, blood type, marital status, occupation and habits are optional.
        if ("请选择".equals(tv_nationality.getText().toString())) {
            Toast.makeText(baseContext, "请选择国籍/地区", Toast.LENGTH_SHORT).show();
            return false;
        }
        if ("请选择".equals(tv_idcard_type.getText().toString())) {
            Toast.makeText(baseContext, "请选择证件类型", Toast.LENGTH_SHORT).show();
            return false;
        }
        if ("请填写".equals(tv_idcard_no.getText().toString())) {
            Toast.makeText(baseContext, "请填写对应证件号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(et_personname.getText().toString())) {
            Toast.makeText(baseContext, "请填写姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        if ("请选择".equals(tv_sex.getText().toString())) {
            Toast.makeText(baseContext, "请选择性别", Toast.LENGTH_SHORT).show();
            return false;
        }
        if ("请选择".equals(tv_birthday.getText().toString())) {
            Toast.makeText(baseContext, "请选择生日", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only the name is copied here; the other fields are written into userDetailVo as they are
        // picked.
        userDetailVo.personName = et_personname.getText().toString();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the fetch and save so their callbacks do not touch this finished screen.
        AsyncTaskUtil.cancelTask(getInfotask);
        AsyncTaskUtil.cancelTask(saveInfoTask);
        if (wheelDialog != null) {
            wheelDialog.dismiss();
        }
        // Both registrations of the same receiver are removed. Setting the field to null keeps a
        // second pass from unregistering again.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // Hides the keyboard opened for the name field before the window goes away.
        imm.hideSoftInputFromWindow(et_personname.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Identity, name, sex, birthday and phone rows return early once clickEnable is false,
        // that is after setView has shown a profile. Address, authentication and health rows stay
        // open.
        switch (v.getId()) {
            case R.id.rl_nationalitychoose:
                if (!clickEnable)
                    return;
                // DicActivity receives the list, the current choice and the action string on which
                // the receiver expects the chosen ChoiceItem back.
                intent = new Intent(baseContext, DicActivity.class);
                intent.putExtra("title", "国籍/地区");
                intent.putExtra("data", ModelCache.getInstance().getNationalityList());
                intent.putExtra("result", nationalityResult);
                intent.putExtra("action", "com.dallavan.mhealthp.my.info.nationality");
                startActivity(intent);
                break;
            case R.id.rl_idcard_type:
                if (!clickEnable)
                    return;
                if ("请选择".equals(tv_nationality.getText().toString())) {
                    Toast.makeText(baseContext, "请先选择国籍/地区!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The type picker opens only for nationality "01". Other nationalities get a fixed
                // type from the receiver, which also disables this row.
                if (userDetailVo.certificate != null && "01".equals(userDetailVo.certificate.source)) {
                    intent = new Intent(baseContext, DicActivity.class);
                    intent.putExtra("title", "证件类型");
                    intent.putExtra("data", ModelCache.getInstance().getMyCardTypeList(userDetailVo.certificate.source));
                    intent.putExtra("result", cardTypeResult);
                    intent.putExtra("action", "com.dallavan.mhealthp.my.info.idcardtype");
                    startActivity(intent);
                }
                break;
            case R.id.rl_idcard_no:
                if (!clickEnable)
                    return;
                if ("请选择".equals(tv_nationality.getText().toString())) {
                    Toast.makeText(baseContext, "请先选择国籍/地区!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("请选择".equals(tv_idcard_type.getText().toString())) {
                    Toast.makeText(baseContext, "请先选择证件类型!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Index 2 matches the receiver branch that stores a certificate number; the
                // current codes and number are passed along for editing.
                intent = new Intent(baseContext, MyInfoSettingActivity.class);
                intent.putExtra("index", 2);
                intent.putExtra("nationality", nationalityResult.index);
                intent.putExtra("cardtype", cardTypeResult.index);
                intent.putExtra("certificateno", userDetailVo.certificate.certificateNo);
                startActivity(intent);
                break;
            case R.id.rl_sexchoose:
                if (!clickEnable)
                    return;
                intent = new Intent(baseContext, MyInfoSexActivity.class);
                // 性别为空时默认男
                if (!StringUtil.isEmpty(userDetailVo.sex))
                    intent.putExtra("sex", Integer.parseInt(userDetailVo.sex));
                else
                    intent.putExtra("sex", 1);
                startActivity(intent);
                break;
            case R.id.rl_personname:
                if (!clickEnable)
                    return;
                break;
            case R.id.rl_phone_no:
                if (!clickEnable)
                    return;
                break;
            case R.id.rl_authentication:
                // Routes on the same verifyState codes as setAuthState. No result opens the
                // authentication form; "1", "2" and "0" open the success, failure and pending
                // screens with the result attached.
                if (authenticationQueryVo == null) {
                    intent = new Intent(baseContext, AuthenticationActivity.class);
                    startActivity(intent);
                } else if (authenticationQueryVo.verifyState.equals("1")) {
                    intent = new Intent(baseContext, TemplateSuccessActivity.class);
                    intent.putExtra("vo", authenticationQueryVo);
                    startActivity(intent);
                } else if (authenticationQueryVo.verifyState.equals("2")) {
                    intent = new Intent(baseContext, TemplateFailActivity.class);
                    intent.putExtra("vo", authenticationQueryVo);
                    startActivity(intent);
                } else if (authenticationQueryVo.verifyState.equals("0")) {
                    intent = new Intent(baseContext, TemplatIngActivity.class);
                    intent.putExtra("vo", authenticationQueryVo);
                    startActivity(intent);
                }

                break;
            case R.id.rl_birthday_choose:
                if (!clickEnable)
                    return;
                showBirthdayPicker();
                break;
            case R.id.rl_address:
                intent = new Intent(baseContext, MyInfoAddarssActivity.class);
                intent.putExtra("vo", userDetailVo);
                intent.putExtra("index", 6);
                startActivity(intent);
                break;
            case R.id.tv_height:
                // The current text seeds the wheel. An empty row or "请选择" starts at 170, and a
                // number such as "165" is parsed and used. The confirmed value always goes to the
                // row text, and into userDetailVo only in fudan mode, since the other save path
                // reads the row.
                String hei = tv_height.getText().toString();
                if (!TextUtils.isEmpty(hei)) {
                    if ("请选择".equals(hei)) {
                        wheelDialog = new WheelDialog(this, stringListHeight, 170);
                    }else{
                    wheelDialog = new WheelDialog(this, stringListHeight, Integer.parseInt(hei));
                    }
                } else {
                    wheelDialog = new WheelDialog(this, stringListHeight, 170);
                }
                wheelDialog.setSureOrCancel(new SureOrCancel() {
                    @Override
                    public void sure(int index) {
                        tv_height.setText(String.valueOf(index));
                        if (fudan != null && "fudan".equals(fudan)) {
                            userDetailVo.height = String.valueOf(index);
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                });
                wheelDialog.showDialog();
                break;
            case R.id.tv_weight:
                // Same flow as height, with 70 as the start value for an empty or placeholder row.
                String we = tv_weight.getText().toString();
                if (!TextUtils.isEmpty(we)) {
                    if ("请选择".equals(we)) {
                        wheelDialog = new WheelDialog(this, stringListWeight, 70);
                    } else {
                        wheelDialog = new WheelDialog(this, stringListWeight, Integer.parseInt(we));
                    }
                } else {
                    wheelDialog = new WheelDialog(this, stringListWeight, 70);
                }
                wheelDialog.setSureOrCancel(new SureOrCancel() {
                    @Override
                    public void sure(int index) {
                        tv_weight.setText(String.valueOf(index));
                        if (fudan != null && "fudan".equals(fudan)) {
                            userDetailVo.weight = String.valueOf(index);
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                });
                wheelDialog.showDialog();
                break;
            case R.id.rl_bloodtype:
                intent = new Intent(baseContext, MyInfoBloodTypeActivity.class);
                // The picker receives the code of the displayed label, e.g. "B型" sends "2". A
                // placeholder has no code, so no extra is added.
                String blood = tv_bloodtype.getText().toString().trim();
                if (!TextUtils.isEmpty(getValueStirng2Int(blood))) {
                    intent.putExtra("bloodtype", getValueStirng2Int(blood));
                }
                startActivity(intent);
                break;
            case R.id.rl_marriage:
                intent = new Intent(baseContext, MyInfoMarriageConditionActivity.class);
                // Marital status is passed the same way, e.g. "已婚" sends "20".
                String marr = tv_marriage.getText().toString().trim();
                if (!TextUtils.isEmpty(getValueStirng2Int(marr))) {
                    intent.putExtra("marrytype", getValueStirng2Int(marr));
                }
                startActivity(intent);
                break;
            case R.id.rl_work:
                intent = new Intent(baseContext, MyInfoWorkActivity.class);
                // Occupation is passed the same way, e.g. "学生" sends "31".
                String work = tv_work.getText().toString().trim();
                if (!TextUtils.isEmpty(getValueStirng2Int(work))) {
                    intent.putExtra("worktype", getValueStirng2Int(work));
                }
                startActivity(intent);
                break;
            case R.id.rl_habit:
                intent = new Intent(baseContext, MyInfoHabitActivity.class);
                String habit = tv_habit.getText().toString().trim();
                // Current habits are sent only when the row reads "已填选", built from habitMap's
                // four keys, or as otherUserInfo when the map is null.
                if ("已填选".equals(habit)) {
                    if (habitMap != null) {
                        UserInfoVo info = new UserInfoVo();
                        info.exerciseHabits = habitMap.get("exerciseHabits");
                        info.drinkingHabits = habitMap.get("drinkingHabits");
                        info.smokingHabits = habitMap.get("smokingHabits");
                        info.dietHabits = habitMap.get("dietHabits");
                        intent.putExtra("habit", info);
                    } else {
                        intent.putExtra("habit", otherUserInfo);
                    }
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 保存信息
     */
    private class SaveInfoTask extends
            AsyncTask<Object, Object, ResultModel<UpdateUserInfoVo>> {

        /**
         * Taken from the second execute argument. It is true when the app had no mpiId at save
         * time, and then success asks about real-name verification.
         */
        boolean isFirstEdit;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<UpdateUserInfoVo> doInBackground(Object... params) {
            // execute expects a UserInfoVo at index 0 and a Boolean at index 1; any other shape
            // fails the casts.
            List<Object> parms = new ArrayList<Object>();
            UserInfoVo user = (UserInfoVo) params[0];
            isFirstEdit = (Boolean) params[1];
            // In fudan mode the object itself plus "1" go to updatePerson. Otherwise the single
            // map from getParms goes to saveSelfInfo.
            if (fudan != null && "fudan".equals(fudan)) {
                parms.add(user);
                parms.add("1");
                return HttpApi.parserData(UpdateUserInfoVo.class, "*.jsonRequest", "hcn.person", "updatePerson", parms);
            } else {
                parms = getParms(user);
                return HttpApi.parserData(UpdateUserInfoVo.class, "*.jsonRequest", "hcn.person", "saveSelfInfo", parms);
            }
        }

        private List<Object> getParms(UserInfoVo vo) {
            // Builds one map as the only request parameter. Name, mpiId, sex, dob, avatar, address
            // and virtualCardNum are copied as they are. The phone falls back to the login phone,
            // which is also written into userDetailVo. Location ids are added only when non-empty.
            List<Object> params = new ArrayList<Object>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("personName", vo.personName);
            map.put("mpiId", vo.mpiId);
            map.put("sex", vo.sex);
            map.put("dob", vo.dob);
            if (!StringUtils.isEmpty(vo.phoneNo)) {
                map.put("phoneNo", vo.phoneNo);
            } else {
                if (!StringUtils.isEmpty(AppApplication.phone)) {
                    userDetailVo.phoneNo = AppApplication.phone;
                    map.put("phoneNo", AppApplication.phone);
                }
            }
            map.put("avatar", vo.avatar);

            if (!StringUtil.isEmpty(vo.province)) {
                map.put("province", vo.province);
            }
            if (!StringUtil.isEmpty(vo.city)) {
                map.put("city", vo.city);
            }
            if (!StringUtil.isEmpty(vo.district)) {
                map.put("district", vo.district);
            }
            if (!StringUtil.isEmpty(vo.street)) {
                map.put("street", vo.street);
            }
            map.put("address", vo.address);

            // Whatever was chosen, the certificate is sent with source and type "01". The profile
            // object is updated to the same codes, so the copy cached after success agrees with
            // the request.
            if (vo.certificate != null) {
                HashMap<String, Object> certificate = new HashMap<String, Object>();
                certificate.put("certificateNo", vo.certificate.certificateNo);
                //国籍(地区)默认为中国01
                vo.certificate.source = "01";

                vo.certificate.certificateType = "01";

                certificate.put("certificateType", "01");
                certificate.put("source", "01");

                map.put("certificate", certificate);
            }

            // Height, weight, occupation, blood type and marital status come from the row texts,
            // not from userDetailVo. A row still at "请选择" is left out, and labels convert through
            // getValueStirng2Int, e.g. "已婚" becomes "20".
            if (!TextUtils.isEmpty(tv_height.getText().toString().trim())) {
                if (!"请选择".equals(tv_height.getText().toString().trim())) {
                    map.put("height", tv_height.getText().toString().trim());
                }
            }
            if (!TextUtils.isEmpty(tv_weight.getText().toString().trim())) {
                if (!"请选择".equals(tv_weight.getText().toString().trim())) {
                    map.put("weight", tv_weight.getText().toString().trim());
                }
            }
            if (!TextUtils.isEmpty(tv_work.getText().toString())) {
                if (!"请选择".equals(tv_work.getText().toString())) {
                    map.put("profession", getValueStirng2Int(tv_work.getText().toString()));
                }
            }
            if (!TextUtils.isEmpty(tv_bloodtype.getText().toString())) {
                if (!"请选择".equals(tv_bloodtype.getText().toString())) {
                    map.put("bloodType", getValueStirng2Int(tv_bloodtype.getText().toString()));
                }
            }
            if (!TextUtils.isEmpty(tv_marriage.getText().toString())) {
                if (!"请选择".equals(tv_marriage.getText().toString())) {
                    map.put("maritalStatus", getValueStirng2Int(tv_marriage.getText().toString()));
                }
            }
            // Habits are merged as four top-level keys, and only while the row reads "已填选".
            if (habitMap != null && "已填选".equals(tv_habit.getText().toString())) {
                map.putAll(habitMap);
            }
            map.put("virtualCardNum", vo.virtualCardNum);

            params.add(map);
            return params;
        }

        @Override
        protected void onPostExecute(ResultModel<UpdateUserInfoVo> result) {
            // On statue 1, the returned mpiId goes into the profile. A returned healthCard becomes
            // the whole local card list. The profile is cached, "info.action" is broadcast, and
            // RESULT_INFO_OK is set.
            closeLoadingDialog();
            if (result != null) {
                if (result.statue == 1) {
                    userDetailVo.mpiId = result.data.mpiId;
                    if (result.data.healthCard != null) {
                        CardVo card = result.data.healthCard;
                        List<CardVo> list = new ArrayList<CardVo>();
                        list.add(card);
                        LocalDataUtil.getInstance().setCardVoList(list);
                    }

                    LocalDataUtil.getInstance().setUserInfo(userDetailVo);
                    imm.hideSoftInputFromWindow(tv_height.getWindowToken(), 0);
                    sendBroadcast(new Intent("com.dallavan.hcn.pub.info.action"));
                    closeLoadingDialog();
                    setResult(RESULT_INFO_OK);
                    // After a first save, a dialog follows. "不实名" toasts success and goes back.
                    // "去实名" finishes this screen and opens BankAuthenticationActivity with the
                    // name, certificate number and phone read from AppApplication.userInfoVo.
                    if (isFirstEdit) {
                        showDialog("用户实名认证", "注册完善信息后，用户须进行实名认证才能有权限使用健康档案、报告查询和添加家人用户等功能。\n" +
                                        " 若不进行实名认证，仅能使用预约挂号功能。",
                                "不实名", "去实名", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(baseContext, "保存信息成功", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        back();
                                    }
                                }, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        finish();
                                        // 跳转银行认证
                                        Intent intent = new Intent(baseContext, BankAuthenticationActivity.class);
                                        intent.putExtra("name", AppApplication.userInfoVo.personName);
                                        intent.putExtra("certificateNo", AppApplication.userInfoVo.certificate.certificateNo);
                                        intent.putExtra("phoneNo", AppApplication.userInfoVo.phoneNo);
                                        startActivity(intent);
                                    }
                                });
                    } else {
                        Toast.makeText(baseContext, "保存信息成功", Toast.LENGTH_SHORT).show();
                        back();
                    }

                } else {
                    // A failed save shows the server's message; a null result only closes the
                    // loading dialog.
                    closeLoadingDialog();
                    result.showToast(baseContext);
                }
            } else {
                closeLoadingDialog();
            }
        }

    }

    /**
     * 查询认证结果
     */
    class VerifyInfoQueryTask extends
            AsyncTask<String, Object, ResultModel<AuthenticationQueryVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<AuthenticationQueryVo> doInBackground(String... params) {
            List<Object> parms = new ArrayList<Object>();
            // The one argument is the mpiId, passed by the receiver from
            // AppApplication.userInfoVo.
            parms.add(params[0]);
            return HttpApi.parserData(AuthenticationQueryVo.class,
                    "*.jsonRequest",
                    "hcn.realNameVerifyService",
                    "verifyInfoQuery",
                    parms);
        }

        @Override
        protected void onPostExecute(ResultModel<AuthenticationQueryVo> result) {
            // A null result is ignored silently. Statue 1 updates the row even when data is null,
            // which shows the not-verified text.
            if (result == null) {
                return;
            }
            if (result.statue == 1) {
                setAuthState(result.data);
            } else {
                result.showToast(baseContext);
            }
        }
    }

    /**
     * 获取信息
     */
    class GetInfoTask extends AsyncTask<Void, Object, ResultModel<UserInfoVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<UserInfoVo> doInBackground(Void... params) {
            // getSelfInfo is called without parameters.
            return HttpApi.parserData(UserInfoVo.class,
                    "*.jsonRequest",
                    "hcn.person",
                    "getSelfInfo",
                    null);
        }

        @Override
        protected void onPostExecute(ResultModel<UserInfoVo> result) {
            // On success with data, fudan mode fills a missing virtualCardNum, then the profile is
            // shown, kept in otherUserInfo, cached through LocalDataUtil and the rows are locked.
            closeLoadingDialog();
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        if (fudan != null && "fudan".equals(fudan)) {
                            if (TextUtils.isEmpty(result.data.virtualCardNum)) {
                                result.data.virtualCardNum = virtualCardNum;
                            }
                        }
                        setView(result.data);
                        otherUserInfo = result.data;
                        LocalDataUtil.getInstance().setUserInfo(result.data);
                        clickEnable = false;
                    } else {
                        // Success with no data means no profile yet, so every row stays editable
                        // on an empty profile, or on the one prefilled with the login phone.
                        clickEnable = true;
                        if (userDetailVo == null) {
                            userDetailVo = new UserInfoVo();
                        }
                    }
                } else {
                    // On failure, editing stays open only when the app has no mpiId for the user.
                    // Either way userDetailVo falls back to an empty profile when none is prefilled.
                    if (AppApplication.userInfoVo == null || StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
                        clickEnable = true;
                    } else {
                        clickEnable = false;
                    }

                    result.showToast(baseContext);
                    if (userDetailVo == null) {
                        userDetailVo = new UserInfoVo();
                    }
                }
            } else {
                // With no response at all, the same mpiId rule as a failed call decides
                // clickEnable, but no toast is shown.
                if (AppApplication.userInfoVo == null || StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
                    clickEnable = true;
                } else {
                    clickEnable = false;
                }
                if (userDetailVo == null) {
                    userDetailVo = new UserInfoVo();
                }
            }

        }

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles two families: index-keyed replies on the local setting action, and the
            // picker and auth actions on the context registration.
            String action = intent.getAction();
            if ("com.dallavan.hcn.pub.info.setting.action".equals(action)) {
                String value = intent.getStringExtra("value");
                // A missing index reads as 0, which matches no case and is ignored.
                switch (intent.getIntExtra("index", 0)) {
                    case 1:
                        // A name reply updates the field and profile, with empty becoming "", and
                        // rebroadcasts it under "my.name".
                        if (StringUtil.isEmpty(value)) {
                            value = "";
                            et_personname.setText("");
                        } else
                            et_personname.setText(value);
                        userDetailVo.personName = value;

                        Intent in = new Intent("com.dallavan.mhealthp.my.name");
                        in.putExtra("name", value);
                        sendBroadcast(in);
                        break;
                    case 2:
                        // Number replies are dropped until both nationality and document type are
                        // chosen.
                        if (nationalityResult == null || cardTypeResult == null)
                            return;
                        if (userDetailVo.certificate == null) {
                            userDetailVo.certificate = new CertificateVo();
                        }
                        if (StringUtil.isEmpty(value)) {
                            value = "";
                            tv_idcard_no.setText("请填写");
                        } else {
                            tv_idcard_no.setText(CommonUtil.getCardStr(value));
                            // For nationality "01" with type "01", sex and birthday are derived
                            // from the number through IDCard. A sex label "男" stores "1" and "女"
                            // stores "2"; any other label leaves the stored sex unchanged.
                            if ("01".equals(nationalityResult.index) && "01".equals(cardTypeResult.index)) {
                                tv_sex.setText(IDCard.getSex(value));
                                if ("男".equals(tv_sex.getText().toString()))
                                    userDetailVo.sex = "1";
                                else if ("女".equals(tv_sex.getText().toString()))
                                    userDetailVo.sex = "2";

                                sTime = IDCard.getBirthDay(value);
                                tv_birthday.setText(sTime);
                                userDetailVo.dob = sTime;
                            }
                        }
                        // An emptied number is stored as "" while the row shows "请填写", which
                        // validateData rejects.
                        userDetailVo.certificate.certificateNo = value;
                        break;
                    case 3:
                        if (StringUtil.isEmpty(value)) {
                            value = "";
                            tv_sex.setText("请选择");
                        } else
                            tv_sex.setText(Integer.valueOf(value) == 1 ? "男" : "女");
                        userDetailVo.sex = value;
                        break;
                    case 6:
                        // An empty value only resets the label. Otherwise the detail text, four
                        // location ids and street label are copied from their extras, and the
                        // value is shown as the address.
                        if (StringUtil.isEmpty(value)) {
                            tv_address.setText("请选择");
                            tv_address.setTextColor(getResources().getColor(R.color.gray_text));
                        } else {
                            userDetailVo.address = intent.getStringExtra("detailadr");
                            userDetailVo.province = intent.getStringExtra("provinceid");
                            userDetailVo.district = intent.getStringExtra("districtid");
                            userDetailVo.city = intent.getStringExtra("cityid");
                            userDetailVo.street = intent.getStringExtra("streetid");
                            userDetailVo.streetText = intent.getStringExtra("streetText");
                            tv_address.setText(value);
                            tv_address.setTextColor(getResources().getColor(R.color.black_text));
                        }
                        break;
                    case 7:
                        if (!TextUtils.isEmpty(value)) {
                            // Only the text before the first comma is shown. In fudan mode it is
                            // converted to its code, e.g. "AB型" to "4".
                            tv_bloodtype.setText(value.split(",")[0]);
                            if (fudan != null && "fudan".equals(fudan)) {
                                userDetailVo.bloodType = getValueStirng2Int(value.split(",")[0]);
                            }
                            tv_bloodtype.setTextColor(getResources().getColor(R.color.black_text));
                        }
                        break;
                    case 8:
                        if (!TextUtils.isEmpty(value)) {
                            // Marital status follows the blood type flow, e.g. "离婚" is stored as
                            // "40" in fudan mode.
                            tv_marriage.setText(value.split(",")[0]);
                            if (fudan != null && "fudan".equals(fudan)) {
                                userDetailVo.maritalStatus = getValueStirng2Int(value.split(",")[0]);
                            }
                            tv_marriage.setTextColor(getResources().getColor(R.color.black_text));
                        }
                        break;
                    case 9:
                        if (!TextUtils.isEmpty(value)) {
                            // Occupation follows the same flow, e.g. "工人" is stored as "24" in
                            // fudan mode.
                            tv_work.setText(value.split(",")[0]);
                            if (fudan != null && "fudan".equals(fudan)) {
                                userDetailVo.profession = getValueStirng2Int(value.split(",")[0]);
                            }
                            tv_work.setTextColor(getResources().getColor(R.color.black_text));
                        }
                        break;
                    case 10:
                        // The whole map is replaced. The row reads "已填选" when any of the four keys
                        // holds a non-empty value.
                        habitMap = (HashMap<String, String>) intent.getSerializableExtra("map");
                        if (habitMap != null && (!TextUtils.isEmpty(habitMap.get("dietHabits")) || !TextUtils.isEmpty(habitMap.get("smokingHabits")) ||
                                !TextUtils.isEmpty(habitMap.get("drinkingHabits")) || !TextUtils.isEmpty(habitMap.get("exerciseHabits")))) {
                            tv_habit.setText("已填选");
                            tv_habit.setTextColor(getResources().getColor(R.color.black_text));
                        } else {
                            tv_habit.setText("请选择");
                        }
                        break;
                }
            } else if ("com.dallavan.mhealthp.my.info.nationality".equals(action)) {
                // The number row resets because the old number belonged to the previous choice.
                // Each nationality gets a fixed type: "02" gives "06", "03" gives "07" and "04"
                // gives "03", each with the type row then disabled and its arrow hidden. "01" sets
                // the ID card type and returns early, so the type row stays enabled for picking.
                nationalityResult = (ChoiceItem) intent.getSerializableExtra("result");
                userDetailVo.nationality = nationalityResult.index;

                if (nationalityResult != null) {
                    tv_nationality.setText(nationalityResult.itemName);
                    if (userDetailVo.certificate == null) {
                        userDetailVo.certificate = new CertificateVo();
                    }

                    userDetailVo.certificate.source = nationalityResult.index;
                    userDetailVo.certificate.sourceText = nationalityResult.itemName;
                    tv_idcard_no.setText("请填写");
                    if ("01".equals(nationalityResult.index)) {
                        tv_idcard_type.setText("居民身份证");
                        cardTypeResult = new ChoiceItem("01", "居民身份证");
                        userDetailVo.certificate.certificateType = "01";
                        userDetailVo.certificate.certificateTypeText = "居民身份证";

                        findViewById(R.id.right10).setVisibility(View.VISIBLE);
                        rl_idcard_type.setEnabled(true);
                        return;

                    } else if ("02".equals(nationalityResult.index)) {//港澳
                        tv_idcard_type.setText("港澳居住证");
                        cardTypeResult = new ChoiceItem("06", "港澳居住证");
                        userDetailVo.certificate.certificateType = "06";
                        userDetailVo.certificate.certificateTypeText = "港澳居住证";

                    } else if ("03".equals(nationalityResult.index)) {//台湾
                        tv_idcard_type.setText("台胞证");
                        cardTypeResult = new ChoiceItem("07", "台胞证");
                        userDetailVo.certificate.certificateTypeText = "台胞证";
                        userDetailVo.certificate.certificateType = "07";

                    } else if ("04".equals(nationalityResult.index)) {//国外
                        tv_idcard_type.setText("护照");
                        cardTypeResult = new ChoiceItem("03", "护照");
                        userDetailVo.certificate.certificateType = "03";
                        userDetailVo.certificate.certificateTypeText = "护照";
                    }
                    findViewById(R.id.right10).setVisibility(View.INVISIBLE);
                    rl_idcard_type.setEnabled(false);
                }
            } else if ("com.dallavan.mhealthp.my.info.idcardtype".equals(action)) {
                // A new document type resets the number row, since the old number was for another
                // type.
                cardTypeResult = (ChoiceItem) intent.getSerializableExtra("result");
                tv_idcard_type.setText(cardTypeResult.itemName);
                userDetailVo.certificate.certificateType = cardTypeResult.index;
                tv_idcard_no.setText("请填写");
            } else if ("com.dallavan.mhealthp.my.auth".equals(action)) {
                // An auth broadcast starts a verification query for the app user's mpiId.
                verifyInfoQueryTask = new VerifyInfoQueryTask();
                verifyInfoQueryTask.execute(AppApplication.userInfoVo.mpiId);
            }
        }
    };

    /**
     * 左边中文，右边数字
     */
    private String getValueStirng2Int(String value) {
        // Turns labels from the blood type, marital and occupation pickers back into codes. Both
        // "未说明的婚姻状况" and "其他" give "90". Labels outside the table, such as "请选择", give null.
        String result = null;
        switch (value) {
            case "A型":
                result = "1";
                break;
            case "B型":
                result = "2";
                break;
            case "O型":
                result = "3";
                break;
            case "AB型":
                result = "4";
                break;
            case "未知血型":
                result = "5";
                break;
            case "未婚":
                result = "10";
                break;
            case "已婚":
                result = "20";
                break;
            case "初婚":
                result = "21";
                break;
            case "再婚":
                result = "22";
                break;
            case "复婚":
                result = "23";
                break;
            case "丧偶":
                result = "30";
                break;
            case "离婚":
                result = "40";
                break;
            case "未说明的婚姻状况":
                result = "90";
                break;
            case "国家公务员":
                result = "11";
                break;
            case "专业技术人员":
                result = "13";
                break;
            case "职员":
                result = "17";
                break;
            case "企业管理人员":
                result = "21";
                break;
            case "工人":
                result = "24";
                break;
            case "农民":
                result = "27";
                break;
            case "学生":
                result = "31";
                break;
            case "现役军人":
                result = "37";
                break;
            case "自由职业者":
                result = "51";
                break;
            case "个体经营者":
                result = "54";
                break;
            case "无业人员":
                result = "70";
                break;
            case "退(离)休人员":
                result = "80";
                break;
            case "其他":
                result = "90";
                break;
        }
        return result;
    }

    /**
     * 左边数字，右边中文
     */
    private String getValueInt2String(String value) {
        // Reverse table. Since "21" and "90" are listed with marital labels, occupation codes 21
        // and 90 cannot come back through it, which is why setView maps them itself. Unlisted
        // codes give null.
        String result = null;
        switch (value) {
            case "1":
                result = "A型";
                break;
            case "2":
                result = "B型";
                break;
            case "3":
                result = "O型";
                break;
            case "4":
                result = "AB型";
                break;
            case "5":
                result = "未知血型";
                break;
            case "10":
                result = "未婚";
                break;
            case "20":
                result = "已婚";
                break;
            case "21":
                result = "初婚";
                break;
            case "22":
                result = "再婚";
                break;
            case "23":
                result = "复婚";
                break;
            case "30":
                result = "丧偶";
                break;
            case "40":
                result = "离婚";
                break;
            case "90":
                result = "未说明的婚姻状况";
                break;
            case "11":
                result = "国家公务员";
                break;
            case "13":
                result = "专业技术人员";
                break;
            case "17":
                result = "职员";
                break;
            case "24":
                result = "工人";
                break;
            case "27":
                result = "农民";
                break;
            case "31":
                result = "学生";
                break;
            case "37":
                result = "现役军人";
                break;
            case "51":
                result = "自由职业者";
                break;
            case "54":
                result = "个体经营者";
                break;
            case "70":
                result = "无业人员";
                break;
            case "80":
                result = "退(离)休人员";
                break;
        }
        return result;
    }

    private void showBirthdayPicker() {
        // Builds a WheelMain on the inflated timepicker layout with the screen height; the dialog
        // actually shown is the platform DatePickerDialog.
        View timepickerview = mInflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, false);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        // Starts from today and switches to sTime only when it parses as "yyyy-MM-dd"; a parse
        // failure is printed and today is kept.
        if (JudgeDate.isDate(sTime, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(sTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        m_year = calendar.get(Calendar.YEAR);
        m_month = calendar.get(Calendar.MONTH);
        m_day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String month;
                String day;
                // monthOfYear is zero-based, so 0 to 8 become "01" to "09". For example,
                // monthOfYear 2 and day 5 give "03" and "05", so 1990 yields "1990-03-05".
                if (monthOfYear <= 8) {
                    month = "0" + (monthOfYear + 1);
                } else {
                    month = String.valueOf((monthOfYear + 1));
                }
                if (dayOfMonth <= 9) {
                    day = "0" + dayOfMonth;
                } else {
                    day = String.valueOf(dayOfMonth);
                }
                // A date DateUtil.check rejects leaves the row, sTime, profile and stored picker
                // date unchanged.
                if (DateUtil.check(year + "-" + month + "-" + day)) {
                    tv_birthday.setText(year + "-" + month + "-" + day);
                    sTime = tv_birthday.getText().toString();
                    userDetailVo.dob = sTime;
                    m_year = year;
                    m_month = monthOfYear;
                    m_day = dayOfMonth;
                }
            }
        }, m_year, m_month, m_day);
        // The newest selectable date is the current moment, so future birthdays cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime()); //获取系统当前的时间
        datePickerDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts and ends the analytics session with the screen's resume and pause.
        MobclickAgent.onResume(baseContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(baseContext);
    }

    /**
     * 打开个人信息界面统计
     */
    public void openNumCount() {
        // Sends the open count through countClickNum with the user's name and certificate number;
        // it returns early when either the user or the certificate is missing.
        if (AppApplication.userInfoVo == null) {
            return;
        }
        if (AppApplication.userInfoVo.certificate == null) {
            return;
        }
        countClickNum("个人信息", "MyInfoActivity", AppApplication.userInfoVo.personName, AppApplication.userInfoVo.certificate.certificateNo);
    }

}
