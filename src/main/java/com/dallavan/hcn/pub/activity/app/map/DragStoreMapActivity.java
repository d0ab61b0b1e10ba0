package com.dallavan.hcn.pub.activity.app.map;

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
import com.ralvomex.xlibs.core.cache.SessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 便民地图：我附近的便民药店，由近到远（与就医地图同样按我的位置排）
 */
public class DragStoreMapActivity extends BaseActivity {
    private HomeHosAdapter adapter;
    private GetPlaceTask getPlaceTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_hospitals);
        findView();
        String longitude = SessionData.getObject(baseContext, "SP_LONGITUDE", "").toString();
        String latitude = SessionData.getObject(baseContext, "SP_LATITUDE", "").toString();
        if (StringUtil.isEmpty(longitude) || StringUtil.isEmpty(latitude)) {
            Toast.makeText(baseContext, "未能获取您的位置", Toast.LENGTH_SHORT).show();
            return;
        }
        getPlaceTask = new GetPlaceTask();
        getPlaceTask.execute(longitude, latitude);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("便民地图");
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
        RecyclerView rv_places = (RecyclerView) findViewById(R.id.rv_hospitals);
        rv_places.setLayoutManager(new LinearLayoutManager(baseContext));
        adapter = new HomeHosAdapter(baseContext);
        rv_places.setAdapter(adapter);
    }

    private class GetPlaceTask extends AsyncTask<String, Void, ResultModel<ArrayList<HomeHosVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<HomeHosVo>> doInBackground(String... params) {
            Map<String, Object> map = new HashMap<>();
            map.put("longitude", params[0]);
            map.put("latitude", params[1]);
            List<Object> list = new ArrayList<>();
            list.add(map);
            return HttpApi.parserArray(HomeHosVo.class, "*.jsonRequest", "hcn.organization", "queryDragStoreMapList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HomeHosVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result == null || result.statue != 1) {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            } else if (result.list == null || result.list.isEmpty()) {
                Toast.makeText(baseContext, "附近暂无药店", Toast.LENGTH_SHORT).show();
            } else {
                adapter.clear();
                adapter.addItems(result.list);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getPlaceTask);
    }
}
