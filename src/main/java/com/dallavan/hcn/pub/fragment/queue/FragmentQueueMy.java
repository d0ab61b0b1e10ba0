/*
 * Shows the signed-in user's own queue positions at one hospital as a two-line list. onCreateView
 * inflates the shared queue layout, reads the hospital from the "hosVo" argument, then calls
 * refresh. refresh swaps any running GetMyQueueTask for a new one. That task sends the hospital's
 * orgId and the user's mpiId to hcn.queueService getMyQueue in the background, and on success
 * builds a fresh adapter from the rows. The hospital field is the only state passed from refresh
 * to the task, so the task always reads the hospital that was set last.
 */
package com.dallavan.hcn.pub.fragment.queue;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.model.app.payment.PMSelectHospitalVo;
import com.dallavan.hcn.pub.model.app.queue.QueueVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排队叫号：我在所选医院（参数 "hosVo"）的排队，我的号、正在叫的号与前面的人数。
 */
public class FragmentQueueMy extends BaseFragment {
    // 当前选中的医院
    private PMSelectHospitalVo hospital;
    private ListView lv_queue;
    /**
     * The latest fetch, kept so refresh and onDestroyView can cancel it before a stale result
     * reaches the list.
     */
    private GetMyQueueTask getMyQueueTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_queue_list, container, false);
        hospital = (PMSelectHospitalVo) getArguments().getSerializable("hosVo");
        lv_queue = $(R.id.lv_queue);
        lv_queue.setEmptyView($(R.id.tv_empty));
        refresh(hospital);
        return mainView;
    }

    /**
     * 换了医院
     */
    public void refresh(PMSelectHospitalVo hospital) {
        this.hospital = hospital;
        // Before the view is inflated there is no list to fill, so only the hospital is stored.
        if (mainView == null) {
            return;
        }
        // Drops the previous request before starting a new one, so only the latest hospital's
        // result is meant to reach the list.
        AsyncTaskUtil.cancelTask(getMyQueueTask);
        getMyQueueTask = new GetMyQueueTask();
        getMyQueueTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending fetch once the list view is gone.
        AsyncTaskUtil.cancelTask(getMyQueueTask);
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }

    class GetMyQueueTask extends AsyncTask<Void, Void, ResultModel<List<QueueVo>>> {
        @Override
        protected ResultModel<List<QueueVo>> doInBackground(Void... voids) {
            List<Object> params = new ArrayList<>();
            params.add(hospital.orgId);
            // With no user info loaded, the second parameter is sent as null.
            params.add(AppApplication.userInfoVo == null ? null : AppApplication.userInfoVo.mpiId);
            return HttpApi.parserArray(QueueVo.class, "*.jsonRequest", "hcn.queueService", "getMyQueue", params);
        }

        @Override
        protected void onPostExecute(ResultModel<List<QueueVo>> result) {
            // Any status other than 1 counts as failure: a toast is shown and the current adapter
            // stays in place.
            if (result.statue != 1) {
                result.showToast(baseContext);
                return;
            }
            List<Map<String, String>> rows = new ArrayList<>();
            // A null result list gives zero rows, so the empty view tv_empty is shown instead.
            for (int i = 0; result.list != null && i < result.list.size(); i++) {
                QueueVo vo = result.list.get(i);
                Map<String, String> row = new HashMap<>();
                row.put("dept", vo.deptName + "（" + vo.doctorName + "）　我的号：" + vo.myNo + "号");
                row.put("state", "当前叫号：" + vo.callingNo + "号　前面还有：" + vo.aheadCount + "人");
                rows.add(row);
            }
            // The keys "dept" and "state" map to text1 and text2 of the platform two-line item,
            // and each result replaces the whole adapter.
            lv_queue.setAdapter(new SimpleAdapter(baseContext, rows, android.R.layout.simple_list_item_2,
                    new String[]{"dept", "state"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }
}
