/*
 * Shows one hospital's detail page. The HotHospitalVo passed as "vo" supplies the id and name
 * shown at once. GetDataTask then fetches the full HosVo with getOrganization, sending the org id
 * plus the stored longitude and latitude. On success, setView fills in level, nature, address,
 * phone and distance, and uses openFlag to decide whether booking is enabled. Booking and dialling
 * read the fetched hosVo, while in-hospital navigation forwards the original vo, so navigation
 * works even before the fetch returns.
 */
package com.dallavan.hcn.pub.activity.app.map;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.DeptInHosActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.app.map.HotHospitalVo;
import com.ralvomex.xlibs.core.cache.SessionData;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院主页：医院的等级、性质、地址、电话、离我多远；去预约挂号、看院内导航、打电话
 */
public class HospitalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Summary from the caller. Only orgId and fullName are read here, and it is forwarded
     * unchanged to MapServiceActivity.
     */
    private HotHospitalVo vo;
    /**
     * Stays null until GetDataTask succeeds. Until then the booking button stays disabled and the
     * phone click checks for null.
     */
    private HosVo hosVo;
    private TextView tv_hospital, tv_level, tv_address, tv_phone, tv_distance, tv_appoint;
    private GetDataTask getDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital);
        vo = (HotHospitalVo) getIntent().getSerializableExtra("vo");
        findView();
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        // The action bar gets the name passed through getTextLimit with 10, while tv_hospital
        // below shows the full name.
        actionBar.setTitle(StringUtil.getTextLimit(vo.fullName, 10));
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
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_appoint = (TextView) findViewById(R.id.tv_appoint);
        // Shows the passed-in name right away so the page is not blank while loading; setView
        // later replaces it with the server's name.
        tv_hospital.setText(vo.fullName);
        // 取到医院后才能去预约
        tv_appoint.setEnabled(false);
        tv_appoint.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        findViewById(R.id.tv_navigation).setOnClickListener(this);
    }

    private void setView() {
        tv_hospital.setText(hosVo.fullName);
        // Level and nature codes are turned into text by the shared ModelCache lookups and joined
        // with two spaces.
        tv_level.setText(ModelCache.getInstance().getHosFullLevelStr(hosVo.level) + "  "
                + ModelCache.getInstance().getHosNatureStr(hosVo.nature));
        tv_address.setText(hosVo.address);
        tv_phone.setText(hosVo.contactNo);
        // Distance is optional. When present it is a numeric string treated as metres and shown in
        // km with two decimals: "1534" becomes 1.534 and prints as "1.53km".
        if (!TextUtils.isEmpty(hosVo.distance)) {
            tv_distance.setText(String.format("%.2f", Float.valueOf(hosVo.distance) / 1000) + "km");
        }
        // Only openFlag "1" enables booking. Any other value, including null, keeps the button
        // disabled and shows the not-yet-open label.
        tv_appoint.setEnabled("1".equals(hosVo.openFlag));
        tv_appoint.setText("1".equals(hosVo.openFlag) ? "预约挂号" : "暂未开通预约挂号");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_appoint:
                // Booking continues in DeptInHosActivity with the fetched HosVo, plus the app-wide
                // isArea value as "type".
                Intent intent = new Intent(baseContext, DeptInHosActivity.class);
                intent.putExtra("hosVo", hosVo);
                intent.putExtra("type", AppApplication.isArea);
                startActivity(intent);
                break;
            case R.id.tv_navigation:
                Intent navigation = new Intent(baseContext, MapServiceActivity.class);
                navigation.putExtra("vo", vo);
                startActivity(navigation);
                break;
            case R.id.tv_phone:
                // ACTION_DIAL only opens the dialler with the number filled in, which needs no
                // call permission. Nothing happens before the fetch completes or when the hospital
                // has no number.
                if (hosVo != null && !TextUtils.isEmpty(hosVo.contactNo)) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hosVo.contactNo)));
                }
                break;
            default:
                break;
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<HosVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<HosVo> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            list.add(vo.orgId);
            // Coordinates come from the session store and default to empty strings when no
            // location was saved. They are sent positionally after the org id.
            list.add(SessionData.getObject(baseContext, "SP_LONGITUDE", "").toString());
            list.add(SessionData.getObject(baseContext, "SP_LATITUDE", "").toString());
            return HttpApi.parserData(HosVo.class, "*.jsonRequest", "hcn.organization", "getOrganization", list);
        }

        @Override
        protected void onPostExecute(ResultModel<HosVo> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // There are three outcomes. Success with data fills the page. A reply that failed or
            // carried no data shows the reply's own message. No reply at all shows a generic
            // load-failed toast.
            if (result != null && result.statue == 1 && result.data != null) {
                hosVo = result.data;
                setView();
            } else if (result != null) {
                result.showToast(baseContext);
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending fetch when the page closes, since the task belongs to this activity
        // and updates its views.
        AsyncTaskUtil.cancelTask(getDataTask);
    }
}
