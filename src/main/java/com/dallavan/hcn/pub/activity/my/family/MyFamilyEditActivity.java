/*
 * Edits the family member passed in as "vo". The fixed identity fields are shown read-only, while
 * the phone number and the relation are changed on other screens whose answers come back as
 * broadcasts. onCreate registers one receiver twice: locally for the personal-info setting action
 * and globally for the relation action. onReceive tells the two apart by action, and onDestroy
 * removes both registrations. Each answer is written straight into vo. SaveTask sends all of vo
 * together with the relation; on success it sends a global edit broadcast and closes the screen.
 */
package com.dallavan.hcn.pub.activity.my.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.common.DicActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoSettingActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 编辑家庭成员（"vo"）：姓名、证件、性别、生日按证件不可改，可改手机号和与本人的关系。
 * 保存（hcn.person.saveFamilyMember，参数同添加）后发 com.dallavan.mhealthp.my.family.edit，家庭列表与详情据此刷新。
 */
public class MyFamilyEditActivity extends BaseActivity implements View.OnClickListener {
    private FamilyVo vo;
    private TextView tv_phone, tv_relationship;
    /**
     * The last relation picked in DicActivity. It is null until the first pick and is sent back to
     * DicActivity as the current choice.
     */
    private ChoiceItem relationShipResult;
    private SaveTask saveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfamily_edit);
        vo = (FamilyVo) getIntent().getSerializableExtra("vo");
        findView();
        IntentFilter filter = new IntentFilter();
        // The setting action is registered through LocalBroadcastManager and the relation action
        // through the global registerReceiver. filter gets its action before that registration, so
        // the order is sound.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.dallavan.hcn.pub.info.setting.action"));
        filter.addAction("com.dallavan.mhealthp.my.family.add.relation");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("编辑家庭成员");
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
        setText(R.id.tv_personname, vo.personName);
        // A missing certificate leaves the card number row blank.
        setText(R.id.tv_idcard_no, vo.certificate == null ? "" : CommonUtil.getCardStr(vo.certificate.certificateNo));
        setText(R.id.tv_sex, vo.getSexValue());
        setText(R.id.tv_birthday, vo.dob);
        tv_phone = $(R.id.tv_phone);
        // An empty phone number shows a placeholder; onReceive applies the same rule when a new
        // number arrives.
        tv_phone.setText(StringUtil.isEmpty(vo.phoneNo) ? "请填写" : vo.phoneNo);
        tv_relationship = $(R.id.tv_relationship);
        tv_relationship.setText(ModelCache.getInstance().getFamilyRelationName(vo.relation));
        $(R.id.rl_phone_no, this);
        $(R.id.rl_relation_choose, this);
        $(R.id.tv_submit, this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_phone_no:
                intent = new Intent(baseContext, MyInfoSettingActivity.class);
                // Index 5 selects the phone field, and onReceive accepts only setting answers
                // carrying that same index.
                intent.putExtra("index", 5);
                intent.putExtra("value", vo.phoneNo);
                startActivity(intent);
                break;
            case R.id.rl_relation_choose:
                intent = new Intent(baseContext, DicActivity.class);
                intent.putExtra("title", "关系选择");
                intent.putExtra("data", ModelCache.getInstance().getFamilyRelationList());
                intent.putExtra("result", relationShipResult);
                // Names the action for DicActivity's answer, the same action registered globally
                // in onCreate.
                intent.putExtra("action", "com.dallavan.mhealthp.my.family.add.relation");
                startActivity(intent);
                break;
            case R.id.tv_submit:
                // A phone number is required before saving.
                if (StringUtil.isEmpty(vo.phoneNo)) {
                    Toast.makeText(baseContext, "请填写手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any earlier save is handed to cancelTask, so only one request is tracked.
                AsyncTaskUtil.cancelTask(saveTask);
                saveTask = new SaveTask();
                saveTask.execute();
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dallavan.hcn.pub.info.setting.action".equals(intent.getAction())) {
                // Setting answers with any index other than 5 are ignored.
                if (intent.getIntExtra("index", 0) == 5) {
                    vo.phoneNo = intent.getStringExtra("value");
                    tv_phone.setText(StringUtil.isEmpty(vo.phoneNo) ? "请填写" : vo.phoneNo);
                }
            } else {
                // Any other action is treated as a relation answer; a null result leaves the
                // relation unchanged.
                relationShipResult = (ChoiceItem) intent.getSerializableExtra("result");
                if (relationShipResult != null) {
                    // The chosen item's index becomes vo.relation, which is what SaveTask sends.
                    vo.relation = relationShipResult.index;
                    tv_relationship.setText(relationShipResult.itemName);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(saveTask);
        // Undoes both registrations made in onCreate.
        unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    class SaveTask extends AsyncTask<Void, Void, ResultModel<NullModel>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(Void... params) {
            ArrayList<Object> objs = new ArrayList<>();
            // Sends the identity fields from vo unchanged along with the edited phone number, so
            // the server gets a full person record.
            HashMap<String, Object> person = new HashMap<>();
            person.put("personName", vo.personName);
            person.put("mpiId", vo.mpiId);
            person.put("sex", vo.sex);
            person.put("dob", vo.dob);
            person.put("phoneNo", vo.phoneNo);
            person.put("avatar", vo.avatar);
            person.put("nationality", vo.nationality);
            // The certificate is included only when vo has one.
            if (vo.certificate != null) {
                HashMap<String, String> certificate = new HashMap<>();
                certificate.put("certificateNo", vo.certificate.certificateNo);
                certificate.put("certificateType", vo.certificate.certificateType);
                certificate.put("source", vo.certificate.source);
                person.put("certificate", certificate);
            }
            objs.add(person);
            // The relation is sent as the second argument, after the person map.
            objs.add(vo.relation);
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.person", "saveFamilyMember", objs);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            closeLoadingDialog();
            if (result.statue == 1) {
                Toast.makeText(baseContext, "保存成功", Toast.LENGTH_SHORT).show();
                // Sent with the global sendBroadcast, not through LocalBroadcastManager.
                sendBroadcast(new Intent("com.dallavan.mhealthp.my.family.edit"));
                back();
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
