/*
 * Runs a two-step form for adding a family member. Step 0 takes nationality and certificate
 * details, and step 1 takes name, sex, birthday, phone and relationship. Picker and editor screens
 * send their results back as broadcasts, and the receiver writes them into the shared familyVo and
 * shows them in the matching text views. "Next" checks step 0 and runs StepTask0 against the
 * ID-validation service; when that succeeds, setData fills the form and startAnimation moves the
 * marker and advances step. "Submit" checks step 1 and runs StepTask to save the member, then
 * broadcasts the change and closes the screen. The int step decides which checks run, which page
 * is shown, how the progress icons look and which request StepTask sends.
 */
package com.dallavan.hcn.pub.activity.my.family;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.time.JudgeDate;
import com.app.tanklib.time.ScreenInfo;
import com.app.tanklib.time.WheelMain;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.IDCard;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.common.DicActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoSettingActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoSexActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.CertificateVo;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for every row and button that setClick wires up; onClick tells
 * them apart by view id.
 */
public class MyFamilyAddActivity extends BaseActivity implements View.OnClickListener {
    LayoutInflater mInflater;
    /**
     * Each label holds either a real value or the placeholder "请填写" (fill in) or "请选择" (choose).
     * validateData compares the label text with these placeholders, so the placeholder text also
     * works as the "not set" marker for each field.
     */
    TextView tv_nationality, tv_idcard_type, tv_idcard_no, tv_personname, tv_relationship, tv_sex,
            tv_birthday, tv_phone, tv_address, tv_next,tv_submit;
    RelativeLayout rl_nationalitychoose, rl_idcard_type, rl_idcard_no, rl_personname,
            rl_relation_choose, rl_sexchoose, rl_birthday_choose, rl_phone_no, rl_address;
    /**
     * nationalityResult is created here because initData writes its fields directly.
     * cardTypeResult is set in initData and relationShipResult in the receiver. Both are replaced
     * when a picker result arrives.
     */
    ChoiceItem nationalityResult = new ChoiceItem(), cardTypeResult, relationShipResult;
    boolean isExisted;

    /**
     * 对话框
     */
    ProgressDialog progressDialog;

    /**
     * The yyyy-MM-dd pattern matches the birthday strings built in onDateSet and parsed in
     * showBirthdayPicker. SimpleDateFormat is not thread-safe, and it is used here only from
     * UI-thread methods.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the last birthday string. showBirthdayPicker opens at this date when it parses as
     * yyyy-MM-dd, and at today otherwise.
     */
    String sTime = "";
    /**
     * m_month is zero-based, as in Calendar and DatePickerDialog.
     */
    public int m_year, m_month, m_day;
    WheelMain wheelMain;

    /**
     * The one record this screen builds. The receiver, setData, setData2 and both tasks read and
     * write it, and StepTask.onPostExecute can replace it with the record the server returns.
     */
    FamilyVo familyVo = new FamilyVo();
    /**
     * Arrow icons beside the editable rows of step 1; setContent shows or hides them along with
     * the row's enabled state.
     */
    ImageView right1, right3, right4, right5,iv_right_relation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before setClick, changeText, changeStatue and initData, because all of
        // them use the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfamily_add);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView();
        setClick();
        changeText();
        changeStatue();
        initData();
        IntentFilter intentFilter = new IntentFilter();
        // The settings action is registered with LocalBroadcastManager, so it arrives only when it
        // is posted through that manager; the three picker actions go through the normal receiver
        // below. The same receiver object serves both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.dallavan.hcn.pub.info.setting.action"));
        intentFilter.addAction("com.dallavan.mhealthp.my.info.nationality");
        intentFilter.addAction("com.dallavan.mhealthp.my.info.idcardtype");
        intentFilter.addAction("com.dallavan.mhealthp.my.family.add.relation");
        // On API 33 and later, a runtime receiver must state whether it is exported.
        // RECEIVER_NOT_EXPORTED limits these three actions to senders inside the app, and older
        // versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * The nationality and card-type rows get listeners here, but initData disables both. A
     * disabled view does not call onClick, so those rows stay inactive until they are enabled
     * again.
     */
    void setClick() {
        rl_nationalitychoose.setOnClickListener(this);
        rl_idcard_no.setOnClickListener(this);
        rl_idcard_type.setOnClickListener(this);
        rl_personname.setOnClickListener(this);
        rl_sexchoose.setOnClickListener(this);
        rl_birthday_choose.setOnClickListener(this);
        rl_phone_no.setOnClickListener(this);
        rl_relation_choose.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    /**
     * Sets the defaults: nationality code "01" shown as "中国", and card type "01", resident ID card
     * ("居民身份证"). These go into the ChoiceItem fields and into familyVo.certificate. Both rows are
     * disabled, so at first the user can only enter the certificate number.
     */
    public void initData() {
        tv_idcard_type.setText("居民身份证");
        cardTypeResult = new ChoiceItem("01", "居民身份证");
        nationalityResult.index = "01";
        nationalityResult.itemName = "中国";
        familyVo.certificate=new CertificateVo();
        familyVo.certificate.source = nationalityResult.index;
        familyVo.certificate.sourceText = nationalityResult.itemName;
        familyVo.certificate.certificateType ="01";
        familyVo.certificate.certificateTypeText ="居民身份证";
        findViewById(R.id.right10).setVisibility(View.VISIBLE);
        tv_nationality.setText(nationalityResult.itemName);
        rl_idcard_type.setEnabled(false);
        rl_nationalitychoose.setEnabled(false);
    }

    /**
     * Handles results by action. The settings action carries "value" plus an "index" that picks
     * the field: 1 name, 2 certificate number, 3 sex, 5 phone. Other indexes do nothing. Each
     * picker action carries a Serializable ChoiceItem under "result".
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dallavan.hcn.pub.info.setting.action".equals(intent.getAction())) {//修改信息
                String value = intent.getStringExtra("value");
                // A missing index defaults to 0, which falls to the default branch and is ignored.
                int index = intent.getIntExtra("index", 0);
                switch (index) {
                    case 1:// name
                        if (StringUtil.isEmpty(value)) {
                            // An empty value is stored as "" rather than null, so the .equals("")
                            // checks in setData do not meet a null field.
                            value = "";
                            tv_personname.setText("请填写");
                        } else {
                            tv_personname.setText(value);
                        }
                        familyVo.personName = value;
                        // Sends the new name again as a normal broadcast with the extra "name".
                        Intent nameintent = new Intent("com.dallavan.mhealthp.my.name");
                        nameintent.putExtra("name", value);
                        sendBroadcast(nameintent);
                        break;
                    case 2:// IDCARD ID
                        // The number is stored only when both nationality and card type are
                        // chosen; otherwise the result is dropped.
                        if (nationalityResult != null && cardTypeResult != null) {
                            if (familyVo.certificate == null) {
                                familyVo.certificate = new CertificateVo();
                            }
                            if (StringUtil.isEmpty(value)) {
                                value = "";
                                tv_idcard_no.setText("请填写");
                            } else {
                                tv_idcard_no.setText(value);
                                // Only for nationality "01" with card type "01" are sex and
                                // birthday taken from the number through IDCard. "男" maps to sex
                                // code "1" and "女" to "2"; any other result leaves familyVo.sex as
                                // it was. The birthday also goes into sTime, so the date picker
                                // opens on it.
                                if ("01".equals(nationalityResult.index) && "01".equals(cardTypeResult.index)) {
                                    tv_sex.setText(IDCard.getSex(value));
                                    if ("男".equals(tv_sex.getText().toString())) {
                                        familyVo.sex = "1";
                                    } else if ("女".equals(tv_sex.getText().toString())) {
                                        familyVo.sex = "2";
                                    }

                                    sTime = IDCard.getBirthDay(value);
                                    tv_birthday.setText(sTime);
                                    familyVo.dob = sTime;
                                }
                            }
                            familyVo.certificate.certificateNo = value;
                        }
                        break;
                    case 3:// sex
                        if (StringUtil.isEmpty(value)) {
                            value = "";
                            tv_sex.setText("请选择");
                        } else {
                            // The value is parsed as an int. 1 shows "男" and any other number
                            // shows "女", while the raw string is what gets stored. A non-numeric
                            // value would throw NumberFormatException.
                            tv_sex.setText(Integer.valueOf(value) == 1 ? "男" : "女");
                        }
                        familyVo.sex = value;
                        break;
                    case 5:// phone
                        if (StringUtil.isEmpty(value)) {
                            value = "";
                            tv_phone.setText("请填写");
                        } else {
                            tv_phone.setText(value);
                        }
                        familyVo.phoneNo = value;
                        break;
                    default:
                        break;
                }
            } else if ("com.dallavan.mhealthp.my.info.nationality".equals(intent.getAction())) {// 国籍/地区
                // A null result is ignored, and the current nationality stays on screen.
                nationalityResult = (ChoiceItem) intent.getSerializableExtra("result");
                if (nationalityResult != null) {
                    tv_nationality.setText(nationalityResult.itemName);
                    if (familyVo.certificate == null) {
                        familyVo.certificate = new CertificateVo();
                    }
                    familyVo.certificate.source = nationalityResult.index;
                    familyVo.certificate.sourceText = nationalityResult.itemName;
                    familyVo.nationality=nationalityResult.index;
                    tv_idcard_no.setText("请填写");
                    // Code "01" selects the resident ID card, shows the right10 arrow and enables
                    // the card-type row, then returns early so the lines after the chain do not
                    // hide the arrow or disable the row again.
                    if ("01".equals(nationalityResult.index)) { // 中国大陆
                        tv_idcard_type.setText("居民身份证");
                        cardTypeResult = new ChoiceItem("01", "居民身份证");
                        familyVo.certificate.certificateType ="01";
                        familyVo.certificate.certificateTypeText ="居民身份证";
                        findViewById(R.id.right10).setVisibility(View.VISIBLE);
                        rl_idcard_type.setEnabled(true);
                        return;
                    } else if ("02".equals(nationalityResult.index)) { // 港澳
                      tv_idcard_type.setText("港澳居民来往内地居住证");
                      cardTypeResult = new ChoiceItem("06", "港澳居民来往内地居住证");
                      familyVo.certificate.certificateType ="06";
                      familyVo.certificate.certificateTypeText ="港澳居民来往内地居住证";
                  } else if ("03".equals(nationalityResult.index)) { // 中国台湾
                      tv_idcard_type.setText("台湾居民来往内地居住证");
                      cardTypeResult = new ChoiceItem("07", "台湾居民来往内地居住证");
                      familyVo.certificate.certificateTypeText ="台湾居民来往内地居住证";
                      familyVo.certificate.certificateType ="07";
                  } else if ("04".equals(nationalityResult.index)) { // 其他
                        tv_idcard_type.setText("护照");
                        cardTypeResult = new ChoiceItem("03", "护照");
                        familyVo.certificate.certificateType ="03";
                        familyVo.certificate.certificateTypeText ="护照";
                    }
                    // For nationalities other than "01" the card type is fixed, so its arrow is
                    // hidden and its row disabled.
                    findViewById(R.id.right10).setVisibility(View.INVISIBLE);
                    rl_idcard_type.setEnabled(false);
                }
            } else if ("com.dallavan.mhealthp.my.info.idcardtype".equals(intent.getAction())) {// 证件类型
                // Only the type code is copied into the certificate. The number label goes back to
                // the placeholder so that a number is entered for the new type.
                cardTypeResult = (ChoiceItem) intent.getSerializableExtra("result");
                tv_idcard_type.setText(cardTypeResult.itemName);
                familyVo.certificate.certificateType=cardTypeResult.index;
                tv_idcard_no.setText("请填写");
            } else if ("com.dallavan.mhealthp.my.family.add.relation".equals(intent.getAction())) {// 关系类型
                relationShipResult = (ChoiceItem) intent.getSerializableExtra("result");
                tv_relationship.setText(relationShipResult.itemName);
                familyVo.relation = relationShipResult.index;
            }
        }
    };

    /**
     * At step 0 this is a normal back. At step 1 it slides the marker back through
     * startAnimationBack, which lowers step and restores the first page. Other steps do nothing.
     * Example: a screen 1080 px wide and a marker 40 px wide give fromx = 270 - 20 = 250 and tox =
     * 810 - 20 = 790; the reverse animation runs from 790 to 250.
     */
    public void onBackPressed() {
        fromx = 0f;
        tox = 0f;
        switch (step) {
            case 0:
                super.onBackPressed();
                break;
            case 1:
                fromx = AppApplication.getWidthPixels() / 4 - pp.getWidth() / 2;
                tox = AppApplication.getWidthPixels() * 3 / 4 - pp.getWidth() / 2;
                startAnimationBack();
                break;
        }
    }

    /**
     * With null, resets the step-1 labels to placeholders and enables their rows. Otherwise it
     * clears the relation on this.familyVo and fills the labels from the argument. This calls
     * equals on personName, sex, dob and phoneNo, so all four must be non-null.
     */
    public void setData(FamilyVo familyVo) {
        if (familyVo == null) {
            setContent(tv_personname, "请填写", right1, rl_personname, true);
            setContent(tv_sex, "请选择", right3, rl_sexchoose, true);
            setContent(tv_birthday, "请选择", right4, rl_birthday_choose, true);
            setContent(tv_phone, "请填写", right5, rl_phone_no, true);
        } else {
            this.familyVo.relation="";
            relationShipResult = null;
            setContent(tv_relationship, "请选择",iv_right_relation, rl_relation_choose,true);
            if (familyVo.personName.equals("")) {
                setContent(tv_personname, "请填写", right1, rl_personname, true);
            } else {
                setContent(tv_personname, familyVo.personName, right1, rl_personname, true);
            }
            if (familyVo.sex.equals("")) {
                setContent(tv_sex, "请选择", right3, rl_sexchoose, true);
            } else {
                setContent(tv_sex, familyVo.getSexValue(), right3, rl_sexchoose, true);
            }
            if (familyVo.dob.equals("")) {
                setContent(tv_birthday, "请选择", right4, rl_birthday_choose, true);
            } else {
                String date = familyVo.dob;
                // Keeps only the date part of a longer value; for example "1990-05-01 00:00:00"
                // becomes "1990-05-01". The cut is written back into the argument object.
                if (date.length() > 9) {
                    familyVo.dob = date.substring(0, 10);
                }
                sTime = familyVo.dob;
                setContent(tv_birthday, familyVo.dob, right4, rl_birthday_choose, true);
            }
            if (familyVo.phoneNo.equals("")) {
                setContent(tv_phone, "请填写", right5, rl_phone_no, true);
            } else {
                setContent(tv_phone, familyVo.phoneNo, right5, rl_phone_no, true);
            }
        }
    }
    /**
     * Used when the check returns no existing member. It keeps the certificate but clears name,
     * mpiId, phone, avatar and relation on this.familyVo. It reads
     * familyVo.certificate.certificateType, so the certificate must be non-null.
     */
    public void setData2(FamilyVo familyVo) {
        if (familyVo == null) {
            setContent(tv_personname, "请填写", right1, rl_personname, true);
            setContent(tv_sex, "请选择", right3, rl_sexchoose, true);
            setContent(tv_birthday, "请选择", right4, rl_birthday_choose, true);
            setContent(tv_phone, "请填写", right5, rl_phone_no, true);
        } else {
            this.familyVo.personName = "";
            this.familyVo.mpiId = "";
            this.familyVo.phoneNo = "";
            this.familyVo.avatar = "";
            this.familyVo.relation = "";
            relationShipResult = null;
            setContent(tv_personname, "请填写", right1, rl_personname, true);
            setContent(tv_phone, "请填写", right5, rl_phone_no, true);
            setContent(tv_relationship, "请选择", iv_right_relation, rl_relation_choose, true);
            // For a resident ID card, sex and birthday were already taken from the number by the
            // receiver, so they are shown as they are.
            if ("01".equals(familyVo.certificate.certificateType)) {
                if (familyVo.sex.equals("")) {
                    setContent(tv_sex, "请选择", right3, rl_sexchoose, true);
                } else {
                    setContent(tv_sex, familyVo.getSexValue(), right3, rl_sexchoose, true);
                }
                if (familyVo.dob.equals("")) {
                    setContent(tv_birthday, "请选择", right4, rl_birthday_choose, true);
                } else {
                    String date = familyVo.dob;
                    if (date.length() > 9) {
                        familyVo.dob = date.substring(0, 10);
                    }
                    sTime = familyVo.dob;
                    // Passing false greys the birthday row and disables it, because the date comes
                    // from the ID number.
                    setContent(tv_birthday, familyVo.dob, right4, rl_birthday_choose, false);
                }
            } else {
                // For other card types nothing can be taken from the number: sex is cleared and
                // the birthday starts at today's date.
                this.familyVo.sex = "";
                setContent(tv_sex, "请选择", right3, rl_sexchoose, true);
                this.familyVo.dob = dateFormat.format(new Date());
                sTime =  this.familyVo.dob;
                setContent(tv_birthday,dateFormat.format(new Date()), right4, rl_birthday_choose, true);
            }
        }
    }

    /**
     * When boo is true, the arrow shows, the text is black and the row is clickable. When it is
     * false, the arrow is hidden, the text is grey and the row is disabled. The boxed Boolean is
     * unboxed here, so passing null would throw.
     */
    public void setContent(TextView textView, String content, ImageView imageView, RelativeLayout relativeLayout, Boolean boo) {
        textView.setText(content);
        if (boo) {
            imageView.setVisibility(View.VISIBLE);
            textView.setTextColor(getResources().getColor(R.color.black_text));
            relativeLayout.setEnabled(true);
        } else {
            imageView.setVisibility(View.INVISIBLE);
            textView.setTextColor(getResources().getColor(R.color.gray_text));
            relativeLayout.setEnabled(false);
        }
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("家庭成员添加");
        // The header back arrow calls onBackPressed, so it follows the same step logic as the
        // system back key.
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        rl_nationalitychoose = (RelativeLayout) findViewById(R.id.rl_nationalitychoose);
        tv_nationality = (TextView) findViewById(R.id.tv_nationality);
        rl_idcard_type = (RelativeLayout) findViewById(R.id.rl_idcard_type);
        tv_idcard_type = (TextView) findViewById(R.id.tv_idcard_type);
        rl_idcard_no = (RelativeLayout) findViewById(R.id.rl_idcard_no);
        tv_idcard_no = (TextView) findViewById(R.id.tv_idcard_no);
        rl_personname = (RelativeLayout) findViewById(R.id.rl_personname);
        tv_personname = (TextView) findViewById(R.id.tv_personname);
        rl_sexchoose = (RelativeLayout) findViewById(R.id.rl_sexchoose);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        rl_birthday_choose = (RelativeLayout) findViewById(R.id.rl_birthday_choose);
        rl_phone_no = (RelativeLayout) findViewById(R.id.rl_phone_no);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_submit = (TextView) findViewById(R.id.tv_submit);


        rl_relation_choose = (RelativeLayout) findViewById(R.id.rl_relation_choose);
        tv_relationship = (TextView) findViewById(R.id.tv_relationship);

        // layout1 and layout2 are the two step pages. p1 and p2 are the step icons, pp is the
        // marker that slides between them, and t1 and t2 are the step labels.
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        mainView = findViewById(R.id.mainView);
        p1 = (ImageView) findViewById(R.id.p1);
        p2 = (ImageView) findViewById(R.id.p2);
        pp = (ImageView) findViewById(R.id.pp);
        t1 = (TextView) findViewById(R.id.t1);
        t2 = (TextView) findViewById(R.id.t2);
        right1 = (ImageView) findViewById(R.id.right1);
        right3 = (ImageView) findViewById(R.id.right3);
        right4 = (ImageView) findViewById(R.id.right4);
        right5 = (ImageView) findViewById(R.id.right5);
        iv_right_relation = (ImageView) findViewById(R.id.iv_right_relation);
    }

    /**
     * 0 shows the first page and 1 the second. startAnimation raises it, startAnimationBack lowers
     * it, and reaching -1 closes the screen through back().
     */
    int step = 0;
    /**
     * The x offsets of the marker animation. Callers must set them before starting either
     * animation, and the reverse animation runs from tox to fromx.
     */
    float fromx = 0f, tox = 0f;

    /**
     * Moves pp from fromx to tox over 600 ms. As it starts, the icon of the step being left
     * becomes pwd_q2.
     */
    void startAnimation() {
        TranslateAnimation ta = new TranslateAnimation(fromx, tox, 0, 0);
        ta.setDuration(600);
        pp.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                pp.setVisibility(View.VISIBLE);
                switch (step) {
                    case 0:
                        p1.setImageResource(R.drawable.pwd_q2);
                        break;
                    case 1:
                        p2.setImageResource(R.drawable.pwd_q2);
                        break;
                    default:
                        break;
                }
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // step must go up before setView, changeText and changeStatue, because all three
                // switch on it.
                step++;
                setView();
                pp.setVisibility(View.GONE);
                changeText();
                changeStatue();
            }
        });
    }

    /**
     * Runs startAnimation's movement in reverse. As it starts, the icon of the step being left
     * goes back to pwd_q1.
     */
    void startAnimationBack() {
        TranslateAnimation ta = new TranslateAnimation(tox, fromx, 0, 0);
        ta.setDuration(600);
        pp.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                pp.setVisibility(View.VISIBLE);
                switch (step) {
                    case 0:
                        p1.setImageResource(R.drawable.pwd_q1);
                        break;
                    case 1:
                        p2.setImageResource(R.drawable.pwd_q1);
                        break;
                    default:
                        break;
                }
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // After going down, step 0 resets the step-1 labels and shows the first page
                // again. Step -1 means back was pressed from the first page's marker, so the
                // screen closes.
                step--;
                switch (step) {
                    case 0:
                        pp.setVisibility(View.GONE);
                        setData(null);
                        setView();
                        changeText();
                        changeStatue();
                        break;
                    case -1:
                        pp.setVisibility(View.GONE);
                        back();
                        break;
                }
            }
        });
    }

    /**
     * Shows only the page for the current step; any other step value leaves both pages as they
     * are.
     */
    void setView() {
        switch (step) {
            case 0:
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                break;
            case 1:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                break;
        }
    }

    ImageView p1, p2, pp;
    TextView t1, t2;
    View mainView;
    LinearLayout layout1, layout2;

    /**
     * Gives the current step's label colour pwdtest1 and the other label pwdtest2.
     */
    void changeText() {
        switch (step) {
            case 0:
                t1.setTextColor(getResources().getColor(R.color.pwdtest1));
                t2.setTextColor(getResources().getColor(R.color.pwdtest2));
                break;
            case 1:
                t1.setTextColor(getResources().getColor(R.color.pwdtest2));
                t2.setTextColor(getResources().getColor(R.color.pwdtest1));
                break;
        }
    }

    /**
     * In both cases the current step's icon is pwd_q3. After step 0 is done, p1 shows pwd_q2, the
     * same icon startAnimation sets as a step is left.
     */
    void changeStatue() {
        switch (step) {
            case 0:
                p1.setImageResource(R.drawable.pwd_q3);
                p2.setImageResource(R.drawable.pwd_q1);
                break;
            case 1:
                p1.setImageResource(R.drawable.pwd_q2);
                p2.setImageResource(R.drawable.pwd_q3);
                break;
        }
    }

    /**
     * stepTask is cancelled before each new submit and in onDestroy.
     */
    StepTask stepTask;
    StepTask0 stepTask0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(stepTask);
        //反注册
        if (broadcastReceiver != null) {
            // Both registrations are undone. The receiver is then set to null so the null check
            // stops a second unregister, which would throw IllegalArgumentException for the normal
            // registration.
            unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Checks the page given by its step argument, which hides the field of the same name, by
     * comparing labels with their placeholders. It shows a toast for the first failure only and
     * returns false then.
     */
    private boolean validateData(int step) {
        switch (step) {
            case 0://步骤1验证
                //国籍/地区
                if ("请选择".equals(tv_nationality.getText().toString())) {
                    Toast.makeText(baseContext, "请选择国籍/地区", Toast.LENGTH_SHORT).show();
                    return false;
                }
                //证件类型
                if ("请选择".equals(tv_idcard_type.getText().toString())) {
                    Toast.makeText(baseContext, "请选择证件类型", Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case 1://步骤2验证
                //姓名
                if (StringUtil.isEmpty(tv_personname.getText().toString().trim()) || "请填写".equals(tv_personname.getText().toString())) {
                    Toast.makeText(baseContext, "请填写姓名", Toast.LENGTH_SHORT).show();
                    return false;
                }
                //性别
                if ("请选择".equals(tv_sex.getText().toString())) {
                    Toast.makeText(baseContext, "请选择性别", Toast.LENGTH_SHORT).show();
                    return false;
                }
                //生日
                if ("请选择".equals(tv_birthday.getText().toString())) {
                    Toast.makeText(baseContext, "请选择生日", Toast.LENGTH_SHORT).show();
                    return false;
                }
                //电话
                if ("请填写".equals(tv_phone.getText().toString())) {
                    Toast.makeText(baseContext, "请填写手机号", Toast.LENGTH_SHORT).show();
                    return false;
                }
                //与本人关系
                if ("请选择".equals(tv_relationship.getText().toString())) {
                    Toast.makeText(baseContext, "请选择关系类型", Toast.LENGTH_SHORT).show();
                    return false;
                }
                //年龄、证件判断
                if ("01".equals(nationalityResult.index)
                        && DateUtil.getAge(tv_birthday.getText().toString()) > 1
                        && !"01".equals(familyVo.certificate.certificateType)) {
                    showDialog("提示", "一岁以上成员，必须填写身份证", "确定", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // These are the same offsets onBackPressed uses, so confirming the
                            // dialog slides the marker back to the first step so the certificate
                            // can be changed.
                            fromx = 0f;
                            tox = 0f;
                            fromx = AppApplication.getWidthPixels() / 4 - pp.getWidth() / 2;
                            tox = AppApplication.getWidthPixels() * 3 / 4 - pp.getWidth() / 2;
                            startAnimationBack();
                        }
                    }, null);
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Starts the ID check. The offsets for the startAnimation that StepTask0 runs on
            // success are set after execute. That is in time, because onPostExecute runs on the UI
            // thread only after this handler returns.
            case R.id.tv_next://下一步
                fromx = 0f;
                tox = 0f;
                if (validateData(step)) {
                    stepTask0 = new StepTask0();
                    stepTask0.execute();
                    fromx = AppApplication.getWidthPixels() / 4 - pp.getWidth() / 2;
                    tox = AppApplication.getWidthPixels() * 3 / 4 - pp.getWidth() / 2;
                } else {
                    return;
                }
                break;
            case R.id.tv_submit:
                fromx = 0f;
                tox = 0f;
                if (validateData(step)) {
                    // Cancels a save that may still be running before a new one starts, so at most
                    // one StepTask is held at a time.
                    AsyncTaskUtil.cancelTask(stepTask);
                    stepTask = new StepTask();
                    stepTask.execute(familyVo);
                    // The marker moves from three quarters to five quarters of the width. With a
                    // 1080 px screen and a 40 px marker, that is 790 to 1330.
                    fromx = AppApplication.getWidthPixels() * 3 / 4 - pp.getWidth() / 2;
                    tox = AppApplication.getWidthPixels() * 5 / 4 - pp.getWidth() / 2;
                } else {
                    return;
                }
                break;
            case R.id.rl_relation_choose:// 与本人关系
                // The "action" extra must equal the receiver's relation action, since that is the
                // action the receiver listens on for the result. The current selection is passed
                // in "result".
                intent = new Intent(baseContext, DicActivity.class);
                intent.putExtra("title", "关系选择");
                intent.putExtra("data", ModelCache.getInstance().getFamilyRelationList());
                intent.putExtra("result", relationShipResult);
                intent.putExtra("action", "com.dallavan.mhealthp.my.family.add.relation");
                startActivity(intent);
                break;
            case R.id.rl_personname:// 姓名
                // Index 1 matches the name case in the receiver's settings branch. The current
                // name is sent only when it is not empty.
                intent = new Intent(baseContext, MyInfoSettingActivity.class);
                intent.putExtra("index", 1);
                if (!StringUtil.isEmpty(familyVo.personName)) {
                    intent.putExtra("value", familyVo.personName);
                }
                startActivity(intent);
                break;
            case R.id.rl_phone_no:// 手机号
                // Index 5 matches the phone case in the receiver.
                intent = new Intent(baseContext, MyInfoSettingActivity.class);
                intent.putExtra("index", 5);
                if (!StringUtil.isEmpty(familyVo.phoneNo)) {
                    intent.putExtra("value", familyVo.phoneNo);
                }
                startActivity(intent);
                break;
            case R.id.rl_nationalitychoose:// 国籍/地区
                intent = new Intent(baseContext, DicActivity.class);
                intent.putExtra("title", "国籍/地区");
                intent.putExtra("data", ModelCache.getInstance().getNationalityList());
                intent.putExtra("result", nationalityResult);
                // Uses the same action string as the receiver's nationality branch.
                intent.putExtra("action", "com.dallavan.mhealthp.my.info.nationality");
                startActivity(intent);
                break;
            case R.id.rl_idcard_type:// 证件类型
                // Refuses while nationality still shows its placeholder. The list opens only when
                // the certificate source is "01"; other nationalities have a fixed card type, so
                // the click does nothing.
                if ("请选择".equals(tv_nationality.getText().toString())) {
                    Toast.makeText(baseContext, "请先选择国籍/地区!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (familyVo.certificate != null && "01".equals(familyVo.certificate.source)) {
                    intent = new Intent(baseContext, DicActivity.class);
                    intent.putExtra("title", "证件类型");
                    intent.putExtra("data", ModelCache.getInstance().getMyCardTypeList(familyVo.certificate.source));
                    intent.putExtra("result", cardTypeResult);
                    intent.putExtra("action", "com.dallavan.mhealthp.my.info.idcardtype");
                    startActivity(intent);
                }
                break;
            case R.id.rl_idcard_no:// 证件号码
                if ("请选择".equals(tv_nationality.getText().toString())) {
                    Toast.makeText(baseContext, "请先选择国籍/地区!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("请选择".equals(tv_idcard_type.getText().toString())) {
                    Toast.makeText(baseContext, "请先选择证件类型!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Index 2 matches the certificate-number case in the receiver. The nationality
                // code, card-type code and card-type label go with it, and the current number is
                // sent only when the label is not the placeholder.
                intent = new Intent(baseContext, MyInfoSettingActivity.class);
                intent.putExtra("index", 2);
                intent.putExtra("nationality", nationalityResult.index);
                intent.putExtra("cardtype", cardTypeResult.index);
                intent.putExtra("type", tv_idcard_type.getText().toString());
                if (!"请填写".equals(tv_idcard_no.getText().toString())) {
                    intent.putExtra("value", tv_idcard_no.getText().toString());
                }
                startActivity(intent);
                break;
            case R.id.rl_sexchoose:// 性别
                intent = new Intent(baseContext, MyInfoSexActivity.class);
                if (!StringUtil.isEmpty(familyVo.sex)) {
                    // The stored sex code is passed as an int, and 1 is the default when none is
                    // set. A non-numeric code would throw NumberFormatException.
                    intent.putExtra("sex", Integer.parseInt(familyVo.sex));
                } else {
                    intent.putExtra("sex", 1);
                }
                startActivity(intent);
                break;
            case R.id.rl_birthday_choose:// 生日
                showBirthdayPicker();
                break;
        }
    }


    private void showBirthdayPicker() {
        View timepickerview = mInflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, false);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        // If sTime is not a valid yyyy-MM-dd date, the calendar stays at now.
        if (JudgeDate.isDate(sTime, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(sTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        m_year = calendar.get(Calendar.YEAR);
        // A zero-based month, passed straight to DatePickerDialog.
        m_month = calendar.get(Calendar.MONTH);
        m_day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String mon = null, day = null;
                        // monthOfYear is zero-based, so values up to 8 are months 1 to 9 and get a
                        // leading zero. Year 2001, monthOfYear 2 and day 5 give "2001-03-05".
                        if (monthOfYear <= 8) {
                            mon = "0" + (monthOfYear + 1);
                        } else {
                            mon = String.valueOf(monthOfYear + 1);
                        }
                        if (dayOfMonth <= 9) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }
                        String time = year + "-" + mon + "-" + day;
                        // A date that fails DateUtil.check is dropped without a message, and the
                        // earlier birthday stays.
                        if (DateUtil.check(time)) {
                            tv_birthday.setText(year + "-" + mon + "-" + day);
                            sTime = tv_birthday.getText().toString();
                            familyVo.dob = sTime;
                            m_year = year;
                            m_month = monthOfYear;
                            m_day = dayOfMonth;
                        }
                    }
                }, m_year, m_month, m_day);
        // Today is the latest date the picker allows, so a birthday cannot be in the future.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * 校验并保存家庭成员
     */
    class StepTask extends AsyncTask<FamilyVo, Object, ResultModel<FamilyVo>> {
        /**
         * Creates the progress dialog only if there is none. StepTask0 shares the field, and
         * onPostExecute dismisses the dialog and sets the field to null, so each task shows a new
         * one.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(baseContext);
                progressDialog.message("处理中...");
            }
            progressDialog.show();
        }

        @Override
        protected ResultModel<FamilyVo> doInBackground(FamilyVo... params) {
            switch (step) {
                case 0:
                    ArrayList<Object> objs = new ArrayList<>();
                    objs.add(getCheckParams(familyVo));
                    return HttpApi.parserData(FamilyVo.class, "*.jsonRequest", "hcn.person", "checkFamilyMember", objs);
                case 1:
                    return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.person", "saveFamilyMember", getParms(params[0]));
            }
            return null;
        }

        /**
         * Builds two positional arguments: a map of member fields and then the relation code.
         * nationality is read from the outer familyVo rather than from params; in the only call
         * they are the same object.
         */
        private ArrayList<Object> getParms(FamilyVo params) {
            ArrayList<Object> objs = new ArrayList<>();
            HashMap<String, Object> o1 = new HashMap();
            o1.put("personName", params.personName);
            o1.put("mpiId", params.mpiId);
            o1.put("sex", params.sex);
            o1.put("dob", params.dob);
            o1.put("phoneNo", params.phoneNo);
            o1.put("avatar", params.avatar);
            o1.put("nationality", familyVo.nationality);
            if (params.certificate != null) {
                o1.put("certificate", getCheckParams(params));
            }
            objs.add(o1);
            objs.add(params.relation);
            return objs;
        }

        /**
         * Returns certificateNo, certificateType and source. When there is no certificate it
         * returns an empty map, not null.
         */
        private HashMap<String, String> getCheckParams(FamilyVo params) {
            HashMap<String, String> o = new HashMap<>();
            if (params.certificate != null) {
                o.put("certificateNo", params.certificate.certificateNo);
                o.put("certificateType", params.certificate.certificateType);
                o.put("source", params.certificate.source);
            }
            return o;
        }

        @Override
        protected void onPostExecute(ResultModel<FamilyVo> result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                // statue 1 means success. Any other status shows the server's message through
                // showToast, and a null result shows "操作失败".
                if (result.statue == 1) {
                    switch (step) {
                        case 0://验证身份证通过
                            if (result.data != null) {
                                // An existing member: the server's record replaces familyVo, so
                                // later edits and the save act on that object. With no data,
                                // setData2 clears the identity fields instead. Both paths then
                                // move on to step 1.
                                familyVo=result.data;
                                setData(result.data);
                            }else {
                                setData2(familyVo);
                            }
                            startAnimation();
                            break;
                        case 1://成功
                            // After saving, sends a normal broadcast so other screens can react,
                            // then closes.
                            Intent intent = new Intent("com.dallavan.mhealthp.my.family.add");
                            sendBroadcast(intent);
                            back();
                            break;
                    }

                } else {//失败
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "操作失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 身份证验证
     */
    class StepTask0 extends AsyncTask<Object, Object, ResultModel<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(baseContext);
                progressDialog.message("处理中...");
            }
            progressDialog.show();
        }

        @Override
        protected ResultModel<String> doInBackground(Object... params) {
            ArrayList<Object> objs = new ArrayList<>();
            HashMap<String, String> o1 = new HashMap();
            o1.put("certificateNo", familyVo.certificate.certificateNo);
            o1.put("certificateType", familyVo.certificate.certificateType);
            objs.add(o1);
            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.familyMemberApplyService", "validateIdCard", objs);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                if (result.statue == 1) {
                    // The data is a JSON string with keys "result" and "memberMpiId", plus
                    // "content" when result is "1". mpiId is stored before the branch, so both
                    // paths keep it. A missing key throws JSONException, which is printed; the
                    // form then stays on step 0 with no message, and null data likewise does
                    // nothing.
                    if (result.data != null) {
                        try {
                            JSONObject json = new JSONObject(result.data);
                            String s1 = json.getString("result");
                            familyVo.mpiId = json.getString("memberMpiId");
                            // A result of "1" shows the server's content in a dialog. Confirming
                            // fills the form and moves to step 1, while cancelling only closes the
                            // dialog and stays on step 0. Any other result moves on at once.
                            if ("1".equals(s1)) {
                                String content = json.getString("content");
                                showDialog("提示", content, "确定", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setData(familyVo);
                                        startAnimation();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                setData(familyVo);
                                startAnimation();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {//失败
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "操作失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the onPageEnd call in onPause so the analytics agent pairs the
        // start and end of the page.
        MobclickAgent.onPageStart("MyFamilyAddActivity");
        MobclickAgent.onResume(baseContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFamilyAddActivity");
        MobclickAgent.onPause(baseContext);
    }
}
