/*
 * Adds a family member from a scanned value and a chosen relationship. The relation picker
 * (DicActivity) is started with an action string. A receiver registered on that same action stores
 * the picked ChoiceItem and shows its name. Submitting requires a relationship; a SaveTask then
 * builds the person from type and card and posts it together with the relation's index. On success
 * it broadcasts the family-add action and leaves the screen.
 */
package com.dallavan.hcn.pub.activity.my.family;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.common.DicActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 扫码添加家庭成员：type 为 "1" 时 card 是二维码里的 mpiId，"502" 时是扫到的证件号。
 * 选好与本人的关系后提交（hcn.person.saveFamilyMember）；平台上已注册的人须对方同意后才加入。
 * 成功后发 com.dallavan.mhealthp.my.family.add，家庭列表据此刷新。
 */
public class MyFamilyScanAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both come from the launching intent and stay fixed afterwards; type decides whether card is
     * sent as an mpiId or as a certificate number.
     */
    private String type, card;
    private TextView tv_relationship;
    /**
     * Set only by the broadcast receiver; submit refuses to run while it is null.
     */
    private ChoiceItem relationShipResult;
    private SaveTask saveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfamily_scan_add);
        type = getIntent().getStringExtra("type");
        card = getIntent().getStringExtra("card");
        findView();
        // Registered before the picker can answer; the matching unregister is in onDestroy, so
        // each instance registers once and unregisters once.
        registerReceiver(broadcastReceiver, new IntentFilter("com.dallavan.mhealthp.my.family.add.relation"));
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("扫描添加");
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
        // Only type "1" is labelled as a member QR code; every other type, including null, is
        // labelled and later sent as a certificate number.
        setText(R.id.tv_scan_kind, "1".equals(type) ? "成员二维码" : "证件号码");
        setText(R.id.tv_scan_result, card);
        tv_relationship = $(R.id.tv_relationship);
        $(R.id.rl_relation_choose, this);
        $(R.id.tv_submit, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_relation_choose:
                Intent intent = new Intent(baseContext, DicActivity.class);
                intent.putExtra("title", "关系选择");
                intent.putExtra("data", ModelCache.getInstance().getFamilyRelationList());
                // The picker gets the action to broadcast on, and this activity's receiver listens
                // on that same string for the picked item in "result".
                intent.putExtra("result", relationShipResult);
                intent.putExtra("action", "com.dallavan.mhealthp.my.family.add.relation");
                startActivity(intent);
                break;
            case R.id.tv_submit:
                if (relationShipResult == null) {
                    Toast.makeText(baseContext, "请选择关系类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any earlier save is cancelled before a new one starts, so repeated taps leave a
                // single task referenced by saveTask.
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
            relationShipResult = (ChoiceItem) intent.getSerializableExtra("result");
            if (relationShipResult != null) {
                // The label changes only when a choice actually arrives.
                tv_relationship.setText(relationShipResult.itemName);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(saveTask);
        unregisterReceiver(broadcastReceiver);
    }

    class SaveTask extends AsyncTask<Void, Void, ResultModel<NullModel>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(Void... params) {
            ArrayList<Object> objs = new ArrayList<>();
            HashMap<String, Object> person = new HashMap<>();
            // The payload order is fixed: the person map first, then the relationship index. A QR
            // scan sends {"mpiId": card}. Otherwise card goes into a nested certificate map, with
            // certificateType and source both set to "01".
            if ("1".equals(type)) {
                person.put("mpiId", card);
            } else {
                HashMap<String, String> certificate = new HashMap<>();
                certificate.put("certificateNo", card);
                certificate.put("certificateType", "01");
                certificate.put("source", "01");
                person.put("certificate", certificate);
            }
            objs.add(person);
            objs.add(relationShipResult.index);
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.person", "saveFamilyMember", objs);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            closeLoadingDialog();
            // A statue of 1 is success. The add broadcast is sent before back(), so a listening
            // family list can reload; other statuses show the server's message through showToast.
            if (result.statue == 1) {
                Toast.makeText(baseContext, "提交成功", Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent("com.dallavan.mhealthp.my.family.add"));
                back();
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
