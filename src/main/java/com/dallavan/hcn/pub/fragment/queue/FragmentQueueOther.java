/*
 * Lists each department's waiting queue at one hospital, with no link to the signed-in user.
 * onCreateView reads the hospital from the "hosVo" argument and calls refresh. refresh cancels the
 * previous GetQueueTask and starts a new one. The task sends orgId to hcn.queueService
 * getDeptQueue in the background, and on success replaces the list adapter with one row per
 * department. The hospital field is the state shared between refresh and the task, so a later
 * refresh changes what the next task queries.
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
 * 排队叫号：所选医院（参数 "hosVo"）各科室的候诊队列，正在叫的号与候诊人数。
 */
public class FragmentQueueOther extends BaseFragment {
    // 当前选中的医院
    private PMSelectHospitalVo hospital;
    private ListView lv_queue;
    /**
     * The latest fetch, kept so it can be cancelled on refresh or when the view is destroyed.
     */
    private GetQueueTask getQueueTask;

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
        // If called before onCreateView, there is no view yet, so only the hospital is stored.
        if (mainView == null) {
            return;
        }
        // Stops the earlier request so a slow reply for a previously chosen hospital is not meant
        // to overwrite the new one.
        AsyncTaskUtil.cancelTask(getQueueTask);
        getQueueTask = new GetQueueTask();
        getQueueTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending fetch once the list view is gone.
        AsyncTaskUtil.cancelTask(getQueueTask);
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }

    class GetQueueTask extends AsyncTask<Void, Void, ResultModel<List<QueueVo>>> {
        @Override
        protected ResultModel<List<QueueVo>> doInBackground(Void... voids) {
            List<Object> params = new ArrayList<>();
            params.add(hospital.orgId);
            // The second parameter is always null here, so the query is not tied to any user.
            params.add(null);
            return HttpApi.parserArray(QueueVo.class, "*.jsonRequest", "hcn.queueService", "getDeptQueue", params);
        }

        @Override
        protected void onPostExecute(ResultModel<List<QueueVo>> result) {
            // Any status other than 1 is a failure: a toast is shown and the list is left
            // unchanged.
            if (result.statue != 1) {
                result.showToast(baseContext);
                return;
            }
            List<Map<String, String>> rows = new ArrayList<>();
            // A null list yields no rows, so the empty view shows.
            for (int i = 0; result.list != null && i < result.list.size(); i++) {
                QueueVo vo = result.list.get(i);
                Map<String, String> row = new HashMap<>();
                row.put("dept", vo.deptName + "（" + vo.doctorName + "）");
                row.put("state", "当前叫号：" + vo.callingNo + "号　候诊：" + vo.waitCount + "人");
                rows.add(row);
            }
            // Each result builds a new two-line adapter, with "dept" in text1 and "state" in
            // text2.
            lv_queue.setAdapter(new SimpleAdapter(baseContext, rows, android.R.layout.simple_list_item_2,
                    new String[]{"dept", "state"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }
}
