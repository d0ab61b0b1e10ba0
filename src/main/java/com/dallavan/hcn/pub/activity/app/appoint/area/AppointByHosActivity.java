/*
 * Lists the hospitals returned by getHospitalListByDistance for the user's stored location, and
 * lets the user open one to browse its departments. onCreate starts GetHosTask, which reads
 * longitude and latitude from SessionData, shows a loading dialog while the request runs, and
 * fills the adapter only when the reply succeeds with at least one hospital. Clicking a hospital
 * opens DeptInHosActivity only when its openFlag is the string "1". call shows a list dialog of
 * phone numbers and opens the dialer for the number chosen.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.appoint.AppointHosAdater;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.HosVo;
import com.ralvomex.xlibs.core.cache.SessionData;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约挂号：按医院预约。开通预约挂号的医院（按离我远近），选一家到它的科室
 */
public class AppointByHosActivity extends BaseActivity {
    private ListView lv_hospitals;
    private AppointHosAdater adapter;
    private GetHosTask getHosTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_by_hos);
        findView();
        getHosTask = new GetHosTask();
        getHosTask.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("按医院预约");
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
        lv_hospitals = (ListView) findViewById(R.id.lv_hospitals);
        adapter = new AppointHosAdater(baseContext, null, 0);
        lv_hospitals.setAdapter(adapter);
        lv_hospitals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HosVo hosVo = adapter.getItem(position);
                // Any openFlag other than "1", null included, means the hospital takes no
                // appointments, so only a toast is shown and nothing is opened.
                if (!"1".equals(hosVo.openFlag)) {
                    Toast.makeText(baseContext, "该医院暂未开通预约挂号", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(baseContext, DeptInHosActivity.class);
                intent.putExtra("hosVo", hosVo);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * 医院的挂号电话（可能有几个）：选一个拨打
     */
    public void call(final List<String> phoneNO) {
        showListDialog("拨打挂号电话", phoneNO, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog hands back the clicked row's view, and its text is the chosen number;
                // it becomes a tel: URI, so ACTION_DIAL opens the dialer with the number filled in
                // without placing the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((TextView) v).getText())));
            }
        });
    }

    private class GetHosTask extends AsyncTask<Void, Void, ResultModel<ArrayList<HosVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<HosVo>> doInBackground(Void... params) {
            // Each coordinate is read with an empty default and turned into text with toString,
            // whatever type was stored.
            String longitude = SessionData.getObject(baseContext, "SP_LONGITUDE", "").toString();
            String latitude = SessionData.getObject(baseContext, "SP_LATITUDE", "").toString();
            List<Object> list = new ArrayList<>();
            // A missing coordinate is sent as the integer 0 rather than an empty string; for
            // example, no stored location gives the parameters [0, 0], while a stored one is sent
            // as its text. The (Object) cast lets the conditional mix an Integer and a String.
            list.add(StringUtil.isEmpty(longitude) ? (Object) 0 : longitude);
            list.add(StringUtil.isEmpty(latitude) ? (Object) 0 : latitude);
            return HttpApi.parserArray(HosVo.class, "*.jsonRequest", "hcn.registration", "getHospitalListByDistance", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HosVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // An empty list is handled like a failed call: both give the same toast and leave the
            // adapter unchanged.
            if (result != null && result.statue == 1 && result.list != null && result.list.size() > 0) {
                adapter.addData(result.list);
            } else {
                Toast.makeText(baseContext, "暂无开通预约挂号的医院", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the hospital request when the screen is destroyed, since its callback closes the
        // dialog and writes to the adapter.
        AsyncTaskUtil.cancelTask(getHosTask);
    }
}
