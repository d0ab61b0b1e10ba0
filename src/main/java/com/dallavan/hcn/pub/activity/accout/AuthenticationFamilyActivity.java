/*
 * Collects and submits a family member's real-name verification: name, nationality/region, card
 * type and number, and certificate type and number, prefilled from the FamilyVo passed as the "vo"
 * extra. initUI fills the form from that object and wires the clicks. Picker dialogs and
 * nationality broadcasts from DicActivity update the selections and clear the numbers that depend
 * on them. Commit runs validate, which copies the visible text into the fields, and then
 * CommitTask turns the labels back into codes and posts them. The String fields and the two enable
 * flags are the state all these paths share.
 */
package com.dallavan.hcn.pub.activity.accout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.common.DicActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.CommitResultBean;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.util.XDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AuthenticationFamilyActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * cardType and cardType2 hold display labels such as "健康卡" or "居民身份证", not codes; cardNum is
     * the card number and cardNum2 the certificate number, both filled by validate or cleared when
     * a type changes.
     */
    String name, cardType, cardNum, cardType2, cardNum2;
    /**
     * nationNum holds the region code ("01" to "04") sent to the server as nationality; nation
     * holds its display label.
     */
    String nationNum, nation;
    /**
     * Current nationality choice handed to DicActivity as "result"; initUI resets it to "01"/"中国"
     * and the nationality broadcast replaces it with the picked item.
     */
    ChoiceItem nationalityResult = new ChoiceItem();
    /**
     * Kept so onDestroy can cancel a submission still in flight and the retry dialog can replace
     * it.
     */
    CommitTask commitTask;
    private FamilyVo vo;
    // 是否能选择卡类型 false则禁用
    boolean cardTypeEnable = true;
    /**
     * Gates the certificate-type dialog. It is cleared when the card type is 社保卡 or the region is
     * 02 to 04, because the certificate type is then fixed.
     */
    boolean cardType2Enable = true;

    /**
     * vo may be missing, and initUI then skips the prefill. One receiver is registered twice: with
     * LocalBroadcastManager for a settings action, and with the system for the nationality, id
     * card type and relation actions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_auth);
        vo = (FamilyVo) getIntent().getSerializableExtra("vo");
        initUI();
        IntentFilter intentFilter = new IntentFilter();
        // The local registration uses its own IntentFilter; intentFilter is still empty at this
        // point and only gets its actions for the system registration below.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.dallavan.hcn.pub.info.setting.action"));
        intentFilter.addAction("com.dallavan.mhealthp.my.info.nationality");
        intentFilter.addAction("com.dallavan.mhealthp.my.info.idcardtype");
        intentFilter.addAction("com.dallavan.mhealthp.my.family.add.relation");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Hides the soft keyboard after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hidekybroad();
    }

    @Override
    public void findView() {

    }

    /**
     * Undoes both registrations made in onCreate and cancels any running commit through
     * AsyncTaskUtil.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        AsyncTaskUtil.cancelTask(commitTask);
    }

    /**
     * Prefill mapping, e.g. source "03" with certificateType "07" gives nation 中国台湾, card type 健康卡
     * with its picker disabled, and certificate type 台湾居民来往内地居住证 with image3 hidden.
     * cardType2Enable is not touched here, so it stays true.
     */
    private void initUI() {
        addActionBar("身份认证");
        if (vo != null) {
            if (!StringUtil.isEmpty(vo.personName)) {
                setText(R.id.name, vo.personName);
            }
            if (vo.certificate != null) {
                nationNum = vo.certificate.source;
                // For mainland entries, only certificateType "01" sets the card type to the "请选择"
                // placeholder, which forces the user to choose a card type before submitting.
                if ("01".equals(vo.certificate.source)) {
                    nation = "中国";
                    if ("01".equals(vo.certificate.certificateType)) {
                        cardType = "请选择";
                    }
                    cardTypeEnable = true;//正常选择卡类型
                }
                if ("02".equals(vo.certificate.source)) {
                    nation = "中国香港/澳门";
                    cardType = "健康卡";
                    cardTypeEnable = false;//只有健康卡
                }
                if ("03".equals(vo.certificate.source)) {
                    nation = "中国台湾";
                    cardType = "健康卡";
                    cardTypeEnable = false;//只有健康卡
                }
                if ("04".equals(vo.certificate.source)) {
                    nation = "海外";
                    cardType = "健康卡";
                    cardTypeEnable = false;//只有健康卡
                }
                setText(R.id.nation, nation);
                setText(R.id.card_type, cardType);
                // image2 is hidden whenever the card type is fixed to 健康卡, matching the disabled
                // card-type picker.
                if ("健康卡".equals(cardType)) {
                    $(R.id.image2).setVisibility(View.INVISIBLE);
                }

                // certificateType codes map to labels; getCardType in CommitTask maps the labels
                // back, though only six of them.
                if ("01".equals(vo.certificate.certificateType)) {
                    cardType2 = "居民身份证";
                }
                if ("02".equals(vo.certificate.certificateType)) {
                    cardType2 = "居民户口本";
                }
                if ("03".equals(vo.certificate.certificateType)) {
                    cardType2 = "护照";
                }
                if ("04".equals(vo.certificate.certificateType)) {
                    cardType2 = "军官证";
                }
                if ("05".equals(vo.certificate.certificateType)) {
                    cardType2 = "驾驶证";
                }
                if ("06".equals(vo.certificate.certificateType)) {
                    cardType2 = "港澳居民来往内地居住证";
                }
                if ("07".equals(vo.certificate.certificateType)) {
                    cardType2 = "台湾居民来往内地居住证";
                }
                if ("11".equals(vo.certificate.certificateType)) {
                    cardType2 = "出生证明";
                }
                if ("99".equals(vo.certificate.certificateType)) {
                    cardType2 = "其他法定有效证件";
                }
                setText(R.id.card_type2, cardType2);
                // These three document types are the ones a region choice fixes, so image3 is
                // hidden for them.
                if ("护照".equals(cardType2) || "港澳居民来往内地居住证".equals(cardType2) || "台湾居民来往内地居住证".equals(cardType2)) {
                    $(R.id.image3).setVisibility(View.INVISIBLE);
                }
                if (!StringUtil.isEmpty(vo.certificate.certificateNo)) {
                    setText(R.id.card_num2, vo.certificate.certificateNo);
                }
            }
        }
        $(R.id.nation).setOnClickListener(this);
        $(R.id.card_type).setOnClickListener(this);
        $(R.id.card_type2).setOnClickListener(this);
        $(R.id.commit).setOnClickListener(this);
        // Runs after the prefill, so the picker always opens with 中国 preselected even when vo
        // carries another source; nationNum itself keeps the prefilled code.
        nationalityResult.index = "01";
        nationalityResult.itemName = "中国";
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // DicActivity gets the action string to answer with, and the broadcastReceiver below
            // handles that action.
            case R.id.nation:
                Intent intent = new Intent(baseContext, DicActivity.class);
                intent.putExtra("title", "国籍/地区");
                intent.putExtra("data", ModelCache.getInstance().getNationalityList());
                intent.putExtra("result", nationalityResult);
                intent.putExtra("action", "com.dallavan.mhealthp.my.info.nationality");
                startActivity(intent);
                break;
            case R.id.card_type:
                // Returns without feedback when the region has locked the card type to 健康卡.
                if (!cardTypeEnable) return;
                if (StringUtil.isEmpty(getTextString(R.id.nation))) {
                    showToast("请先选择国籍");
                    return;
                }

                // Picking the label already selected only rewrites the text and keeps both
                // numbers. Otherwise 健康卡 reopens the certificate-type choice, while 社保卡 fixes it
                // to 居民身份证 and disables it. Either change clears both numbers, since they belong
                // to the old card type.
                XDialog.showListDialog(mContext, "请选择卡类型", new String[]{"社保卡", "健康卡"}, "#35b46f", new XDialog.DialogItemClickListener() {
                    @Override
                    public void confirm(String value) {
                        setText(R.id.card_type, value);
                        if (value.equals(cardType)) {
                            return;
                        }
                        cardType = value;
                        if (cardType.equals("健康卡")) {
                            cardType2Enable = true;
                            setText(R.id.card_type2, "");
                            setHintText(R.id.card_type2, "请选择");
                            $(R.id.image3).setVisibility(View.VISIBLE);
                            cardType2 = "";
                        } else {
                            cardType2Enable = false;
                            setText(R.id.card_type2, "居民身份证");
                            $(R.id.image3).setVisibility(View.INVISIBLE);
                            cardType2 = "居民身份证";
                        }
                        setText(R.id.card_num, "");
                        setHintText(R.id.card_num, "请输入");
                        cardNum = "";
                        setText(R.id.card_num2, "");
                        setHintText(R.id.card_num2, "请输入");
                        cardNum2 = "";

                    }
                });
                break;
            case R.id.card_type2:
                // Requires a region and a real card type first; "请选择" counts as none.
                if (!cardType2Enable) return;
                if (StringUtil.isEmpty(getTextString(R.id.nation))) {
                    showToast("请先选择国籍");
                    return;
                }
                if (StringUtil.isEmpty(getTextString(R.id.card_type)) || getTextString(R.id.card_type).equals("请选择")) {
                    showToast("请先选择卡类型");
                    return;
                }
                // Changing the certificate type clears only the certificate number; the card
                // number stays.
                XDialog.showListDialog(mContext, "请选证件类型", new String[]{"居民身份证", "军官证", "出生证明"}, "#35b46f", new XDialog.DialogItemClickListener() {
                    @Override
                    public void confirm(String value) {
                        setText(R.id.card_type2, value);
                        if (value.equals(cardType2)) {
                            return;
                        }
                        cardType2 = value;
                        setText(R.id.card_num2, "");
                        setHintText(R.id.card_num2, "请输入");
                        cardNum2 = "";
                    }
                });
                break;
            case R.id.commit:
                // validate must succeed first, because it is what copies the entered text into the
                // fields that CommitTask reads.
                if (validate()) {
                    commitTask = new CommitTask();
                    commitTask.execute();
                }
                break;
        }
    }

    /**
     * Sends the verification and branches on the returned status. The retry path re-executes with
     * the field values already stored, without calling validate again.
     */
    class CommitTask extends AsyncTask<String, Object, ResultModel<CommitResultBean>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected ResultModel<CommitResultBean> doInBackground(String... params) {
            List<Object> objects = new ArrayList<Object>();
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("cardNo", cardNum);
            params1.put("cardType", cardType.equals("健康卡") ? "0" : "1");
            params1.put("idOrNo", cardNum2);
            params1.put("idType", getCardType(cardType2));
            params1.put("mpiId", vo.mpiId);
            params1.put("nationality", nationNum);
            params1.put("personName", name);
            objects.add(params1);
            return HttpApi.parserData(CommitResultBean.class, "*.jsonRequest", "hcn.pcnRealnameVerifyService", "realname", objects);
        }

        /**
         * Reverse of the label table in initUI, e.g. "军官证" gives "04" and "护照" gives "03". Labels
         * outside the six listed, such as 居民户口本 or 驾驶证, give an empty string.
         */
        private String getCardType(String cardType2) {
            if ("居民身份证".equals(cardType2))
                return "01";
            else if ("军官证".equals(cardType2))
                return "04";
            else if ("出生证明".equals(cardType2))
                return "11";
            else if ("港澳居民来往内地居住证".equals(cardType2))
                return "06";
            else if ("台湾居民来往内地居住证".equals(cardType2))
                return "07";
            else if ("护照".equals(cardType2))
                return "03";
            else
                return "";
        }

        @Override
        protected void onPostExecute(ResultModel<CommitResultBean> o) {
            // statue 1 means the request went through and data.status says how verification went.
            // Other statue values close the loading dialog and show the result's own message.
            if (o.statue == 1) {
                if (o.data != null) {
                    // Status "1" (verified) shows the picture dialog, then after 500 ms sends the
                    // global "family.edit" broadcast and closes the screen. The loading dialog is
                    // not closed on this path.
                    if ("1".equals(o.data.status)) {
                        XDialog.ShowPicDialog(AuthenticationFamilyActivity.this, new XDialog.DialogClickListener() {
                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void confirm() {

                            }
                        });
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                sendBroadcast(new Intent("com.dallavan.mhealthp.my.family.edit"));
                                finish();
                            }
                        }, 500);
                    } else if ("0".equals(o.data.status)) {
                        closeLoadingDialog();
                        showToast("申请中");
                    } else if ("2".equals(o.data.status)) {
                        closeLoadingDialog();
                        showDialog("", "#333333",
                                "您的信息有误，请重新认证", "#FBB25A",
                                "重新认证", "#25AE64",
                                "取消", "#666666", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        commitTask = new CommitTask();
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
                closeLoadingDialog();
                o.showToast(baseContext);

            }
        }
    }

    /**
     * Checks in a fixed order: name, certificate number, card number, region, certificate type,
     * card type. It stops at the first empty one with its toast. For the three picker views the
     * placeholder "请选择" counts as empty. Each value is copied into its field only once its own
     * check passes.
     */
    private boolean validate() {
        if (StringUtil.isEmpty(getTextString(R.id.name))) {
            showToast("请输入姓名");
            return false;
        }
        name = getTextString(R.id.name);

        if (StringUtil.isEmpty(getTextString(R.id.card_num2))) {
            showToast("请输入证件号码");
            return false;
        }
        cardNum2 = getTextString(R.id.card_num2);
        if (StringUtil.isEmpty(getTextString(R.id.card_num))) {
            showToast("卡号码");
            return false;
        }
        cardNum = getTextString(R.id.card_num);
        if (StringUtil.isEmpty(getTextString(R.id.nation)) || getTextString(R.id.nation).equals("请选择")) {
            showToast("请选择国籍");
            return false;
        }
        nation = getTextString(R.id.nation);
        if (StringUtil.isEmpty(getTextString(R.id.card_type2)) || getTextString(R.id.card_type2).equals("请选择")) {
            showToast("请选择证件类型");
            return false;
        }
        cardType2 = getTextString(R.id.card_type2);
        if (StringUtil.isEmpty(getTextString(R.id.card_type)) || getTextString(R.id.card_type).equals("请选择")) {
            showToast("请选择卡类型");
            return false;
        }
        cardType = getTextString(R.id.card_type);
        return true;
    }


    /**
     * Only the nationality action does anything here; the id card type branch is empty and other
     * actions fall through.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dallavan.mhealthp.my.info.nationality".equals(intent.getAction())) {
                // If the picked index equals nationNum, only the label is refreshed and the form
                // is left as it is. A new region rewrites nationNum and resets the dependent
                // fields.
                nationalityResult = (ChoiceItem) intent.getSerializableExtra("result");
                if (nationalityResult != null) {
                    setText(R.id.nation, nationalityResult.itemName);
                    if (nationalityResult.index.equals(nationNum)) {
                        return;
                    } else {
                        nationNum = nationalityResult.index;
                    }
                    // Mainland ("01") clears every card and certificate field and re-enables both
                    // pickers, so the user chooses everything again.
                    if ("01".equals(nationNum)) {
                        cardType = "";
                        cardType2 = "";
                        cardTypeEnable = true;
                        cardType2Enable = true;

                        setText(R.id.card_type, "");
                        setHintText(R.id.card_type, "请选择");
                        $(R.id.image2).setVisibility(View.VISIBLE);

                        setText(R.id.card_num, "");
                        setHintText(R.id.card_num, "请输入");
                        cardNum = "";

                        setText(R.id.card_type2, "");
                        setHintText(R.id.card_type2, "请选择");
                        $(R.id.image3).setVisibility(View.VISIBLE);

                        setText(R.id.card_num2, "");
                        setHintText(R.id.card_num2, "请输入");
                        cardNum2 = "";
                    } else if ("02".equals(nationalityResult.index)) {
                        cardTypeEnable = false;
                        cardType2Enable = false;

                        setText(R.id.card_type, "健康卡");
                        $(R.id.image2).setVisibility(View.INVISIBLE);
                        cardType = "健康卡";
                        setText(R.id.card_num, "");
                        setHintText(R.id.card_num, "请输入");
                        cardNum = "";

                        setText(R.id.card_type2, "港澳居民来往内地居住证");
                        $(R.id.image3).setVisibility(View.INVISIBLE);
                        cardType2 = "港澳居民来往内地居住证";
                        setText(R.id.card_num2, "");
                        setHintText(R.id.card_num2, "请输入");
                        cardNum2 = "";
                    } else if ("03".equals(nationalityResult.index)) {
                        cardTypeEnable = false;
                        cardType2Enable = false;

                        setText(R.id.card_type, "健康卡");
                        $(R.id.image2).setVisibility(View.INVISIBLE);
                        cardType = "健康卡";
                        setText(R.id.card_num, "");
                        setHintText(R.id.card_num, "请输入");
                        cardNum = "";
                        setText(R.id.card_type2, "台湾居民来往内地居住证");
                        $(R.id.image3).setVisibility(View.INVISIBLE);
                        cardType2 = "台湾居民来往内地居住证";
                        setText(R.id.card_num2, "");
                        setHintText(R.id.card_num2, "请输入");
                        cardNum2 = "";
                    } else if ("04".equals(nationalityResult.index)) {
                        cardTypeEnable = false;
                        cardType2Enable = false;

                        setText(R.id.card_type, "健康卡");
                        $(R.id.image2).setVisibility(View.INVISIBLE);
                        cardType = "健康卡";
                        setText(R.id.card_num, "");
                        setHintText(R.id.card_num, "请输入");
                        cardNum = "";

                        // 护照 later maps to idType "03" in getCardType.
                        setText(R.id.card_type2, "护照");
                        $(R.id.image3).setVisibility(View.INVISIBLE);
                        cardType2 = "护照";
                        setText(R.id.card_num2, "");
                        setHintText(R.id.card_num2, "请输入");
                        cardNum2 = "";
                    }

                }
            } else if ("com.dallavan.mhealthp.my.info.idcardtype".equals(intent.getAction())) {

            }
        }
    };
}
