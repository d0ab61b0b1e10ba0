/*
 * Shows one hospital's in-hospital navigation pictures and lets the user switch hospitals. If "vo"
 * was passed, onCreate starts showing that hospital at once. It always starts GetHosTask with the
 * stored location to load the hospitals offered in the switch dialog. When no "vo" was given, the
 * first hospital in that reply is shown. showHospital is the single path for changing hospital: it
 * sets the name, cancels any running picture fetch and starts a new GetPicTask. That task's result
 * replaces the shared pictures list rendered by NavigationAdapter.
 */
package com.dallavan.hcn.pub.activity.app.map;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.map.NavigationAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.HomeHosVo;
import com.dallavan.hcn.pub.model.app.map.HotHospitalVo;
import com.dallavan.hcn.pub.model.app.map.PicListVo;
import com.ralvomex.xlibs.core.cache.SessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 院内导航：一家医院的导航图（楼层、科室分布）；可切换医院。从医院主页进来时就是那家医院，否则是最近的一家
 */
public class MapServiceActivity extends BaseActivity {
    private TextView tv_hospital;
    private ListView lv_navigation;
    /**
     * Backing list owned by this activity and handed to NavigationAdapter once. It is cleared and
     * refilled in place, so the adapter must be notified after each change rather than recreated.
     */
    private final List<PicListVo> pictures = new ArrayList<>();
    private NavigationAdapter adapter;
    /**
     * Choices for the switch dialog, filled by GetHosTask. It stays empty until that task
     * succeeds, which is when chooseHospital shows its no-hospital toast.
     */
    private final List<HomeHosVo> hospitals = new ArrayList<>();
    private GetHosTask getHosTask;
    /**
     * Only the latest picture fetch is kept, so showHospital can cancel it before starting
     * another.
     */
    private GetPicTask getPicTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_service);
        findView();
        HotHospitalVo vo = (HotHospitalVo) getIntent().getSerializableExtra("vo");
        if (vo != null) {
            showHospital(vo.orgId, vo.fullName);
        }
        // first is true only when no hospital was passed, so a hospital chosen by the caller is
        // never replaced by the first one in the list.
        getHosTask = new GetHosTask(vo == null);
        getHosTask.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("院内导航");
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
        actionBar.setRefreshTextView("切换医院", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                chooseHospital();
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        lv_navigation = (ListView) findViewById(R.id.lv_navigation);
        adapter = new NavigationAdapter(baseContext, pictures);
        lv_navigation.setAdapter(adapter);
    }

    private void chooseHospital() {
        if (hospitals.isEmpty()) {
            Toast.makeText(baseContext, "暂无医院", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> names = new ArrayList<>();
        for (HomeHosVo vo : hospitals) {
            names.add(vo.fullName);
        }
        showListDialog("选择医院", names, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects the row's tag to hold its position in names. That position lines up with
                // hospitals because names was built from it in the same order.
                HomeHosVo vo = hospitals.get((Integer) v.getTag());
                showHospital(vo.orgId, vo.fullName);
            }
        });
    }

    private void showHospital(String orgId, String name) {
        tv_hospital.setText(name);
        // Cancelling the earlier fetch before starting a new one keeps two replies from racing to
        // fill pictures.
        AsyncTaskUtil.cancelTask(getPicTask);
        getPicTask = new GetPicTask();
        getPicTask.execute(orgId);
    }

    /**
     * 可选的医院（按离我远近）；first 为 true 时显示最近一家的导航
     */
    private class GetHosTask extends AsyncTask<Void, Void, ResultModel<ArrayList<HomeHosVo>>> {
        private final boolean first;

        GetHosTask(boolean first) {
            this.first = first;
        }

        @Override
        protected ResultModel<ArrayList<HomeHosVo>> doInBackground(Void... params) {
            Map<String, Object> map = new HashMap<>();
            map.put("longitude", SessionData.getObject(baseContext, "SP_LONGITUDE", "").toString());
            map.put("latitude", SessionData.getObject(baseContext, "SP_LATITUDE", "").toString());
            List<Object> list = new ArrayList<>();
            list.add(map);
            return HttpApi.parserArray(HomeHosVo.class, "*.jsonRequest", "hcn.organization", "queryOrganizationBySequence", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HomeHosVo>> result) {
            super.onPostExecute(result);
            // A failed reply or a null list silently leaves the previous hospital list in place. A
            // successful empty list clears it, and the chooser then reports no hospitals.
            if (result != null && result.statue == 1 && result.list != null) {
                hospitals.clear();
                hospitals.addAll(result.list);
                if (first && !hospitals.isEmpty()) {
                    showHospital(hospitals.get(0).orgId, hospitals.get(0).fullName);
                }
            }
        }
    }

    private class GetPicTask extends AsyncTask<String, Void, ResultModel<ArrayList<PicListVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<PicListVo>> doInBackground(String... params) {
            List<Object> list = new ArrayList<>();
            // The org id is the only positional parameter sent to getNavigatorPicList.
            list.add(params[0]);
            return HttpApi.parserArray(PicListVo.class, "*.jsonRequest", "hcn.organization", "getNavigatorPicList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<PicListVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // Cleared before the reply is checked, so a failed fetch for a newly chosen hospital
            // never leaves the previous hospital's pictures on screen.
            pictures.clear();
            if (result != null && result.statue == 1) {
                if (result.list != null) {
                    pictures.addAll(result.list);
                }
                // A successful reply with no pictures is reported to the user. A failed reply
                // shows the server's message instead, and a null reply just leaves the list empty.
                if (pictures.isEmpty()) {
                    Toast.makeText(baseContext, "该医院暂无导航图", Toast.LENGTH_SHORT).show();
                }
            } else if (result != null) {
                result.showToast(baseContext);
            }
            // Notified in every branch because pictures was cleared above.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getHosTask);
        AsyncTaskUtil.cancelTask(getPicTask);
    }
}
