/*
 * Lists community health centres that offer vaccination, nearest to the position stored in the
 * session. onCreate builds the views and reads the stored latitude and longitude. It starts
 * GetDataTask only when both are non-empty; otherwise it shows the empty text with a location
 * message. The task posts the coordinates to the organization service on a background thread.
 * onPostExecute fills HomeHosAdapter and sets the empty text from the adapter's row count, and
 * onDestroy cancels the task.
 */
package com.dallavan.hcn.pub.activity.service.cyclopedia.tools;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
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

/**
 * 接种点：提供预防接种的社区卫生服务中心，按离当前位置（SP_LATITUDE / SP_LONGITUDE）的距离排列。
 * 地图是宿主的，这里用列表给出地址和距离；没有位置时不查。
 */
public class VaccineAddressActivity extends BaseActivity {
    private HomeHosAdapter adapter;
    private TextView tv_empty;
    private GetDataTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_address);
        // findView must run first: both branches below use tv_empty, and the task later fills the
        // adapter that findView creates.
        findView();
        // A missing key yields the empty-string default, so an absent value and a blank stored
        // value are treated alike.
        String latitude = SessionData.getObject(this, "SP_LATITUDE", "").toString();
        String longitude = SessionData.getObject(this, "SP_LONGITUDE", "").toString();
        if (latitude.isEmpty() || longitude.isEmpty()) {
            tv_empty.setText("未能获取您的位置");
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            task = new GetDataTask();
            // Argument order matters: doInBackground reads index 0 as longitude and index 1 as
            // latitude.
            task.execute(longitude, latitude);
        }
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("接种点查询");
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
        tv_empty = $(R.id.tv_empty);
        RecyclerView rv_address = $(R.id.rv_address);
        rv_address.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HomeHosAdapter(this);
        rv_address.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(task);
    }

    private class GetDataTask extends AsyncTask<String, Void, ResultModel<List<HomeHosVo>>> {
        @Override
        protected ResultModel<List<HomeHosVo>> doInBackground(String... location) {
            // The service takes a one-element parameter list holding a single map with both
            // coordinates.
            List<Object> list = new ArrayList<>();
            HashMap<String, Object> item = new HashMap<>();
            item.put("longitude", location[0]);
            item.put("latitude", location[1]);
            list.add(item);
            return HttpApi.parserArray(HomeHosVo.class, "*.jsonRequest", "hcn.organization", "querySocialHealthMapList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<HomeHosVo>> result) {
            // Rows are appended only when statue is 1 and the list is non-null; any other result
            // shows the result's own toast instead.
            if (result.statue == 1 && result.list != null) {
                adapter.addItems(result.list);
            } else {
                result.showToast(baseContext);
            }
            // Runs on both paths, so a failed or empty query leaves the empty text visible.
            tv_empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
