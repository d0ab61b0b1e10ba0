/*
 * Lists nearby hospitals and community health centres from the stored location, and opens
 * HospitalActivity for the tapped row. GetHosTask calls two hcn.organization queries in turn with
 * the same coordinate map, appends their lists, and sorts the combined list by distance before
 * returning it. If either query fails, the whole load fails. A tap turns the HomeHosVo row into
 * the HotHospitalVo that HospitalActivity expects, copying only the id, the local org code and the
 * name.
 */
package com.dallavan.hcn.pub.activity.app.map;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.appoint.HomeHosAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.HomeHosVo;
import com.dallavan.hcn.pub.model.app.map.HotHospitalVo;
import com.ralvomex.xlibs.core.cache.SessionData;
import com.ralvomex.xlibs.core.recycler.OnListItemPartClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 就医地图：我附近的医院和社区卫生服务中心，由近到远；选一家到医院主页
 */
public class NearHospitalsMapActivity extends BaseActivity {
    private HomeHosAdapter adapter;
    private GetHosTask getHosTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_hospitals);
        findView();
        // The empty-string defaults mean a missing location is caught by the isEmpty check below
        // instead of being sent.
        String longitude = SessionData.getObject(baseContext, "SP_LONGITUDE", "").toString();
        String latitude = SessionData.getObject(baseContext, "SP_LATITUDE", "").toString();
        // 按距离排，需要我的位置
        if (StringUtil.isEmpty(longitude) || StringUtil.isEmpty(latitude)) {
            Toast.makeText(baseContext, "未能获取您的位置", Toast.LENGTH_SHORT).show();
            return;
        }
        getHosTask = new GetHosTask();
        getHosTask.execute(longitude, latitude);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("就医地图");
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
        RecyclerView rv_hospitals = (RecyclerView) findViewById(R.id.rv_hospitals);
        rv_hospitals.setLayoutManager(new LinearLayoutManager(baseContext));
        adapter = new HomeHosAdapter(baseContext);
        // The adapter passes the tapped row's HomeHosVo as o.
        adapter.setItemClick(new OnListItemPartClickListener() {
            @Override
            public void onListItemPartClick(View v, Object o, int position) {
                HomeHosVo homeHosVo = (HomeHosVo) o;
                HotHospitalVo hotHospitalVo = new HotHospitalVo();
                hotHospitalVo.orgId = homeHosVo.orgId;
                // localOrgId is stored as hosOrgCode. HospitalActivity itself reads only orgId and
                // fullName, but it forwards the whole vo to in-hospital navigation.
                hotHospitalVo.hosOrgCode = homeHosVo.localOrgId;
                hotHospitalVo.fullName = homeHosVo.fullName;
                Intent intent = new Intent(baseContext, HospitalActivity.class);
                intent.putExtra("vo", hotHospitalVo);
                startActivity(intent);
            }
        });
        rv_hospitals.setAdapter(adapter);
    }

    /**
     * 医院与社区卫生服务中心两张表，合起来按距离排
     */
    private class GetHosTask extends AsyncTask<String, Void, List<HomeHosVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected List<HomeHosVo> doInBackground(String... params) {
            Map<String, Object> map = new HashMap<>();
            map.put("longitude", params[0]);
            map.put("latitude", params[1]);
            List<Object> list = new ArrayList<>();
            // One parameter list is reused for both calls because both queries take the same
            // coordinates.
            list.add(map);
            List<HomeHosVo> all = new ArrayList<>();
            // The order of the two calls only decides which items come first before sorting.
            // Collections.sort is stable, so at equal distances hospitals stay ahead of health
            // centres.
            for (String method : new String[]{"queryOrganizationBySequence", "querySocialHealthMapList"}) {
                ResultModel<ArrayList<HomeHosVo>> result = HttpApi.parserArray(HomeHosVo.class, "*.jsonRequest", "hcn.organization", method, list);
                // Any non-success status returns null and discards the items already gathered, so
                // the user sees a load failure rather than a partial list.
                if (result.statue != 1) {
                    return null;
                }
                if (result.list != null) {
                    all.addAll(result.list);
                }
            }
            // distance is a numeric string, so both sides are parsed as floats. For example, "900"
            // sorts before "1200", which a plain string comparison would reverse.
            Collections.sort(all, new Comparator<HomeHosVo>() {
                @Override
                public int compare(HomeHosVo o1, HomeHosVo o2) {
                    return Float.compare(Float.valueOf(o1.distance), Float.valueOf(o2.distance));
                }
            });
            return all;
        }

        @Override
        protected void onPostExecute(List<HomeHosVo> list) {
            super.onPostExecute(list);
            closeLoadingDialog();
            // null means a query failed. An empty list means both queries succeeded but found
            // nothing nearby.
            if (list == null) {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            } else if (list.isEmpty()) {
                Toast.makeText(baseContext, "附近暂无医疗机构", Toast.LENGTH_SHORT).show();
            } else {
                adapter.clear();
                adapter.addItems(list);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getHosTask);
    }
}
