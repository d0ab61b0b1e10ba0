/*
 * Fetches the hospitals offering the service code in the "type" extra and lists their names in a
 * plain list. Tapping one stores it through LocalDataUtil under that code and returns it as the
 * activity result. The request sends the tenant id, service code and stored coordinates as a
 * single map to hcn.serviceOpen.
 */
package com.dallavan.hcn.pub.activity.app.payment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.payment.PMSelectHospitalVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.ralvomex.xlibs.core.cache.SessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择医院："type" 为服务代码（0102 排队叫号、0103 住院预缴、0108 诊间缴费、0111 日清单），
 * 列出开通了该服务的医院（离定位近的在前）；选中后记为该服务看过的医院，以 "vo" 返回（RESULT_OK）。
 */
public class PMSelectHospitalActivity extends BaseActivity {
    private ListView listView;
    private String type;
    /**
     * Replaced wholesale by the server list. The list view has no rows until the adapter is set,
     * so a tap cannot read this before then.
     */
    private List<PMSelectHospitalVo> hospitals = new ArrayList<>();
    private GetHospitalTask getHospitalTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dic);
        type = getIntent().getStringExtra("type");
        findView();
        getHospitalTask = new GetHospitalTask();
        getHospitalTask.execute();
    }

    @Override
    public void findView() {
        setTitle("选择医院", true);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes hospitals directly because the adapter's names were built from
                // it in the same order.
                PMSelectHospitalVo vo = hospitals.get(position);
                // Saved under type before returning, so screens that read the stored hospitals for
                // this code, such as PMPayTypeActivity with 0108, can find it later.
                LocalDataUtil.getInstance().saveVisitHos(vo, type);
                // The "vo" extra is what PMPayTypeActivity.onActivityResult reads.
                setResult(RESULT_OK, new Intent().putExtra("vo", vo));
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getHospitalTask);
    }

    class GetHospitalTask extends AsyncTask<Void, Void, ResultModel<List<PMSelectHospitalVo>>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<PMSelectHospitalVo>> doInBackground(Void... voids) {
            List<Object> list = new ArrayList<>();
            HashMap<String, Object> param = new HashMap<>();
            param.put("tenantId", "hcn.zhongshan");
            param.put("serviceCode", type);
            // When no location is stored, the coordinates are sent as empty strings rather than
            // the request being skipped.
            param.put("longitude", SessionData.getObject(baseContext, "SP_LONGITUDE", "").toString());
            param.put("latitude", SessionData.getObject(baseContext, "SP_LATITUDE", "").toString());
            list.add(param);
            return HttpApi.parserArray(PMSelectHospitalVo.class, "*.jsonRequest", "hcn.serviceOpen", "getOrgByServiceCodeAndAreaCode", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<PMSelectHospitalVo>> result) {
            closeLoadingDialog();
            // A failed status shows the server's message and leaves the list empty, and an empty
            // list gets its own toast. Only a non-empty list replaces hospitals and fills the
            // view.
            if (result.statue != 1) {
                result.showToast(baseContext);
                return;
            }
            if (result.list == null || result.list.isEmpty()) {
                Toast.makeText(baseContext, "暂无可选择的医院", Toast.LENGTH_SHORT).show();
                return;
            }
            hospitals = result.list;
            List<String> names = new ArrayList<>();
            for (PMSelectHospitalVo vo : hospitals) {
                names.add(vo.fullName);
            }
            listView.setAdapter(new ArrayAdapter<>(baseContext, android.R.layout.simple_list_item_1, names));
        }
    }
}
