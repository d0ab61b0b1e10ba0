/*
 * Collects a family member, an institution and an inpatient number, verifies them with the server,
 * then opens the payment screen. On start it reuses the first saved institution for service
 * "0103"; if there is none and the network is up, it takes one location fix and asks the server
 * for institutions near it, choosing the first. Family members load in parallel and the first is
 * selected. Submit checks every input, then VerifyTask sends the member, institution, inpatient
 * number and branch id; a validFlag of "1" opens RechargePayActivity, anything else shows an error
 * dialog. rechargeHospitalVo and familyVo are shared by the tasks, member taps and
 * onActivityResult.
 */
package com.dallavan.hcn.pub.activity.app.recharge;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.xlibs.utils.StringUtils;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointChangePatientActivity;
import com.dallavan.hcn.pub.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.payment.PMSelectHospitalVo;
import com.dallavan.hcn.pub.model.app.recharge.WanDaInPatientVo;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HospitalRechargeActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {

    /**
     * Null until a saved record, the location lookup or the institution picker supplies one.
     */
    private PMSelectHospitalVo rechargeHospitalVo;

    private LinearLayout ll_family;
    private LinearLayout ll_org;
    private TextView tv_org;
    public List<FamilyVo> familyVoList = new ArrayList<>();
    /**
     * The selected member; set by showFamily, avatar taps and the REQUEST_FAMILY result, and read
     * by submit, history and dealResult.
     */
    public FamilyVo familyVo;
    private Button btn_submit;
    // 加载家成员数据
    private GetDataTask getDataTask;
    private VerifyTask verifyTask;
    /**
     * Copied from et_hospital on submit; VerifyTask reads it in the background and dealResult
     * forwards it.
     */
    private String perNo;

    private EditText et_name;
    private EditText et_idcard;
    private EditText et_hospital;

    public static final int REQUEST_ORG = 1;
    public static final int REQUEST_FAMILY = 2;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findView must run before initData, because initData writes to tv_org.
        setContentView(R.layout.activity_hospital_recharge);
        findView();
        initData();

    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("住院预缴金");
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
        actionBar.setRefreshTextView("历史", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                // rechargeHospitalVo and familyVo are null until an institution and a member are
                // loaded, so pressing this too early only shows a hint.
                if (rechargeHospitalVo == null || familyVo == null) {
                    Toast.makeText(baseContext,"请选择机构和就诊人",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent(baseContext, RechargeHistoryActivity.class);
                i.putExtra("Key1", rechargeHospitalVo.orgId);
                i.putExtra("Key2", familyVo.personName);
                i.putExtra("Key3", familyVo.mpiId);
                startActivity(i);
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        et_name = (EditText) findViewById(R.id.et_name);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        et_hospital = (EditText) findViewById(R.id.et_hosptial);

        ll_family = (LinearLayout) findViewById(R.id.ll_family);
        ll_org = (LinearLayout) findViewById(R.id.ll_org);
        tv_org = (TextView) findViewById(R.id.tv_org);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(this);
        // ll_family gets no listener here; showFamily sets click handlers on each member slot.
        ll_org.setOnClickListener(this);
    }

    private void initData() {
        /**
         * 获取保存的就诊机构记录
         */
        List<PMSelectHospitalVo> list = LocalDataUtil.getInstance().getHasVisitHospital("0103");
        // When a saved institution exists, it is used directly and no location request is made.
        if(!StringUtils.isEmpty(list)){
            rechargeHospitalVo = list.get(0);
        }
        if (rechargeHospitalVo == null) {
            // Offline with no saved institution, rechargeHospitalVo stays null until the user
            // picks one through ll_org.
            if (CommonUtil.isNetworkAvailable(baseContext)) {
                showLoadView();
                initLocation();
                // The listener is registered before start so the first fix reaches
                // onReceiveLocation.
                mLocClient.registerLocationListener(this);
                mLocClient.start();
            }
        } else {
            tv_org.setText(rechargeHospitalVo.fullName);
        }
        // Runs whether or not a location lookup is pending; the two results update different
        // views.
        getDataTask = new GetDataTask();
        getDataTask.execute();


    }

    private PMSelectHospitalTask rechargeHospitalTask;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Inputs are checked in screen order and only the first missing one is reported.
                if (StringUtil.isEmpty(et_name.getText().toString())){
                    Toast.makeText(baseContext,"请输入姓名",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(et_idcard.getText().toString())){
                    Toast.makeText(baseContext,"请输入身份证号",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(et_hospital.getText().toString())){
                    Toast.makeText(baseContext,"请输入住院号",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(tv_org.getText().toString())){
                    Toast.makeText(baseContext,"请选择机构",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (familyVo == null){
                    Toast.makeText(baseContext,"请选择就诊人",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Captured on the UI thread before the task starts, since doInBackground reads
                // perNo.
                perNo = et_hospital.getText().toString();
                verifyTask  = new VerifyTask();
                // The first member is selected once members load. If none load, familyVo is null
                // and submit stops at the check above.
                verifyTask.execute(familyVo.mpiId,rechargeHospitalVo.orgId);
                break;
            case R.id.ll_org:
                // 选择机构
                Intent orgintent = new Intent(this, PMSelectHospitalActivity.class);
                // Same service code as the saved records and the location lookup; the choice
                // returns through onActivityResult with REQUEST_ORG.
                orgintent.putExtra("type", "0103");

                startActivityForResult(orgintent, REQUEST_ORG);
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The client stops after the first fix so only one institution lookup runs; the task reads
        // mBdLocation from its background thread.
        this.mBdLocation = bdLocation;
        mLocClient.stop();
        rechargeHospitalTask = new PMSelectHospitalTask();
        rechargeHospitalTask.execute();
    }

    /**
     * Executed with no arguments; the service code and coordinates come from fixed values and
     * mBdLocation.
     */
    class PMSelectHospitalTask extends AsyncTask<String, Void, ResultModel<List<PMSelectHospitalVo>>> {
        String key;
        @Override
        protected ResultModel<List<PMSelectHospitalVo>> doInBackground(String... params) {
            List<Object> list = new ArrayList<Object>();
            key = "0103";
            Map<String, Object> jsonParams = new HashMap<String, Object>();
            jsonParams.put("tenantId", "hcn.zhongshan");
            jsonParams.put("serviceCode", key);
             // Coordinates are sent as strings rounded to two decimals by parseDouble2String.
             jsonParams.put("longitude", parseDouble2String(mBdLocation.getLongitude()));
             jsonParams.put("latitude", parseDouble2String(mBdLocation.getLatitude()));
            list.add(jsonParams);
            return HttpApi.parserArray(PMSelectHospitalVo.class, "*.jsonRequest", "hcn.serviceOpen", "getOrgByServiceCodeAndAreaCode", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<PMSelectHospitalVo>> result) {
            closeLoadingDialog();
            if (result.statue == 1) {
                if (result.list != null && result.list.size() > 0) {
                    // 默认第一个
                    rechargeHospitalVo = result.list.get(0);

                    tv_org.setText(rechargeHospitalVo.fullName);

                } else {
                    Toast.makeText(baseContext, "暂无可选择的医院", Toast.LENGTH_SHORT).show();
                }
            } else {
                result.showToast(baseContext);
            }
        }
    }

    /**
     * Formats with at most two fraction digits and a '.' separator whatever the device locale,
     * then reparses so the text is in Double.toString form: 120.1789 gives "120.18", and 31.0
     * formats as "31" and returns "31.0".
     */
    private String parseDouble2String(double arg) {
        DecimalFormat f = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return String.valueOf(Double.parseDouble(f.format(arg)));
    }

    /**
     * Fills the pre-built slots of ll_family. Up to three members fill slots 0 to n-1; with more,
     * slots 0-2 show the first three and slot 3 becomes the "more members" button. The list must
     * be non-empty because the first member is always selected at the end.
     */
    private void showFamily(final List<FamilyVo> list) {
        // E.g. two members fill slots 0 and 1; the other slots keep their layout visibility.
        if (list.size() <= 3) {
            for (int i = 0; i < list.size(); i++) {
                View view = ll_family.getChildAt(i);
                TextView tvItem = (TextView) view.findViewById(R.id.name);
                ImageView img = (ImageView) view.findViewById(R.id.header);
                Picasso.with(baseContext)
                        .load(BitmapUtil.platformUrl("http://media.clinic.example/hcn-web/upload/" + list.get(i).avatar))
                        .placeholder(R.drawable.avatar_none).error(R.drawable.avatar_none)
                        .into(img);
                tvItem.setText(list.get(i).personName);
                final int position = i;
                // Tapping an avatar makes that member current and refreshes the marker, name and
                // certificate fields.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        familyVo = list.get(position);
                        setSelected(position);
                    }
                });

                view.setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                View view = ll_family.getChildAt(i);
                TextView tvItem = (TextView) view.findViewById(R.id.name);
                ImageView img = (ImageView) view.findViewById(R.id.header);
                if (i < 3) {
                    tvItem.setText(list.get(i).personName);
                    final int position = i;
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            familyVo = list.get(position);
                            setSelected(position);
                        }
                    });
                }
                if (i == 3) {
                    img.setImageResource(R.drawable.icon_family_more);
                    tvItem.setText("更多成员");
                    tvItem.setTextColor(getResources().getColor(R.color.actionbar_bg));
                    // Opens the full member picker with the current choice and whole list; its
                    // answer comes back as REQUEST_FAMILY with "data" and "position".
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(baseContext, AppointChangePatientActivity.class);
                            intent.putExtra("vo", familyVo);
                            intent.putExtra("familyList", (ArrayList) list);
                            intent.putExtra("type", 1);
                            startActivityForResult(intent, REQUEST_FAMILY);
                        }
                    });

                }
                view.setVisibility(View.VISIBLE);
            }
        }
        ll_family.setVisibility(View.VISIBLE);
        // Re-rendering always resets the choice to index 0, which is why onActivityResult moves a
        // picked member to the front before calling this.
        familyVo = list.get(0);
        setSelected(0);
    }

    /**
     * 设置成员选中状态
     *
     * @param position
     */
    private void setSelected(int position) {
        // Only slots 0-2 have a selection marker; a position of 3 or more, or -1, hides all three.
        for (int i = 0; i < 3; i++) {
            View view = ll_family.getChildAt(i);
            ImageView imgSelected = (ImageView) view.findViewById(R.id.headerImage);
            if (i == position)
                imgSelected.setVisibility(View.VISIBLE);
            else
                imgSelected.setVisibility(View.GONE);
        }
        et_name.setText(familyVo.personName);
        // Cleared first so a previous member's number does not remain when the new member's
        // certificate type is not "01".
        et_idcard.setText("");
        if (familyVo.certificate.certificateType.equals("01"))
            et_idcard.setText(familyVo.certificate.certificateNo);
    }

    /**
     * 加载家庭成员
     */
    class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<FamilyVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTitleRefresh();
        }

        @Override
        protected ResultModel<ArrayList<FamilyVo>> doInBackground(Void... params) {
            // The request carries no arguments (null list).
            return HttpApi.parserArray(FamilyVo.class, "*.jsonRequest", "hcn.person", "getFamilyMembers", null);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FamilyVo>> result) {
            super.onPostExecute(result);
            // A null result shows a generic failure toast; a non-success status shows the server's
            // own message.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {

                        if (result.list != null && result.list.size() >= 1) {
                            familyVoList = result.list;
                            // 显示家庭成员
                            showFamily(familyVoList);

                        }
                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
            // Runs on every path, ending the indicator started in onPreExecute.
            actionBar.endTitleRefresh();
        }
    }

    /**
     * true with a verified vo opens the payment screen with institution, member, inpatient number
     * and the vo; false shows a dialog whose only button closes it.
     */
    private void dealResult(Boolean validateFlag, WanDaInPatientVo vo) {
        if (validateFlag) {
            Intent intent = new Intent(baseContext, RechargePayActivity.class);
            intent.putExtra("Key1", rechargeHospitalVo.orgId);
            intent.putExtra("Key2", familyVo.mpiId);
            intent.putExtra("Key3", perNo);
            intent.putExtra("vo", vo);
            startActivity(intent);
        } else {
            showDialog("提示", "您填写的信息有误,验证不通过\n请核对修改后重新提交", "确定", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, null);
        }
    }

    class VerifyTask extends AsyncTask<String, Void, ResultModel<WanDaInPatientVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTitleRefresh();
        }

        @Override
        protected ResultModel<WanDaInPatientVo> doInBackground(String... params) {
            List<Object> list = new ArrayList<Object>();
            Map<String, Object> jsonParams = new HashMap<String, Object>();
            jsonParams.put("mpiId", params[0]);
            jsonParams.put("orgId", params[1]);
            jsonParams.put("hosCardNo", perNo);
            // A null branch id is sent as an empty string so the key is always present.
            if(rechargeHospitalVo.branchCourtsId!=null)
                jsonParams.put("branchCourtsId", rechargeHospitalVo.branchCourtsId);
            else
                jsonParams.put("branchCourtsId", "");
            list.add(jsonParams);
            return HttpApi.parserData(WanDaInPatientVo.class, "*.jsonRequest", "hcn.inpatientPayTrade", "verifyInpatientInfoByAreaCode", list);
        }

        @Override
        protected void onPostExecute(ResultModel<WanDaInPatientVo> result) {
            super.onPostExecute(result);
            // Stopped before branching so every outcome ends the indicator.
            actionBar.endTitleRefresh();
            if (result.statue == 1) {
                if (result.data != null) {
                    WanDaInPatientVo vo = result.data;
                    //获取验证状态,1标识通过,0标识不通过
                    if(vo.validFlag.equals("1"))
                        dealResult(true,vo);
                    else
                        dealResult(false,null);
                } else {
                    // A success status without data is treated the same as a failed verification.
                    dealResult(false,null);
                }
            } else
                Toast.makeText(baseContext, result.message, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the family-load and verify tasks to AsyncTaskUtil.cancelTask when the screen is
        // destroyed.
        AsyncTaskUtil.cancelTask(getDataTask);
        AsyncTaskUtil.cancelTask(verifyTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pickers closed without RESULT_OK leave the current institution and member unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ORG:
                    rechargeHospitalVo = (PMSelectHospitalVo) data.getSerializableExtra("vo");
                    tv_org.setText(rechargeHospitalVo.fullName);
                    break;

                case REQUEST_FAMILY:
                    familyVo = (FamilyVo) data.getSerializableExtra("data");
                    int position = data.getIntExtra("position", -1);
                    // Members at index 3 or above have no visible slot, so the chosen one is moved
                    // to the front and the row redrawn; e.g. picking index 5 of 6 puts that member
                    // at index 0.
                    if (position >= 3) {
                        familyVoList.add(0, familyVoList.remove(position));
                        showFamily(familyVoList);
                    }
                    // For positions 0-2 this marks that slot and refills the name and certificate
                    // fields from familyVo.
                    setSelected(position);
                    break;

                default:
                    break;
            }
        }

    }

}
