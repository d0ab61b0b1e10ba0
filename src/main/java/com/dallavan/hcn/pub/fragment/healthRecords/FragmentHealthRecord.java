/*
 * Shows one category of health records as plain text rows. onCreateView reads "type", builds an
 * ArrayAdapter over item_health_record and starts GetDataTask, which sends mpiId and the type as a
 * string to hcn.healthRecord getHealthRecords. On the main thread the rows are rebuilt, and
 * tv_empty appears when there are none. The task is handed to cancelTask in onDestroyView.
 */
package com.dallavan.hcn.pub.fragment.healthRecords;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.model.my.HealthRecordVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的档案的一页：参数 "type" 0 门诊，1 住院，2 体检（MyRecordsActivity.TYPE_*）
 */
public class FragmentHealthRecord extends BaseFragment {
    private int type;
    private ArrayAdapter<String> adapter;
    private TextView tv_empty;
    private GetDataTask task;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_record, container, false);
        // getArguments must be non-null; if the "type" key is missing, it reads as 0.
        type = getArguments().getInt("type");
        ListView listView = (ListView) view.findViewById(R.id.list);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        // Each row's string is placed in tv_record inside item_health_record.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_health_record, R.id.tv_record);
        listView.setAdapter(adapter);
        task = new GetDataTask();
        task.execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AsyncTaskUtil.cancelTask(task);
    }

    class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<HealthRecordVo>>> {
        @Override
        protected ResultModel<ArrayList<HealthRecordVo>> doInBackground(Void... params) {
            List<Object> pars = new ArrayList<>();
            pars.add(AppApplication.userInfoVo.mpiId);
            // The type is sent as text, so type 1 becomes "1".
            pars.add(String.valueOf(type));
            return HttpApi.parserArray(HealthRecordVo.class, "*.jsonRequest",
                    "hcn.healthRecord", "getHealthRecords", pars);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HealthRecordVo>> result) {
            // Clearing first means a repeated result replaces the rows instead of adding to them.
            adapter.clear();
            if (result.statue == 1 && result.list != null) {
                for (HealthRecordVo vo : result.list) {
                    // A row is the date, two spaces, the organization, a space and the department,
                    // with the diagnosis on a second line.
                    adapter.add(vo.visitDate + "  " + vo.orgName + " " + vo.deptName + "\n" + vo.diagnosis);
                }
            }
            // A failed request is not reported separately; it just leaves the list empty, so
            // tv_empty shows.
            tv_empty.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }
}
