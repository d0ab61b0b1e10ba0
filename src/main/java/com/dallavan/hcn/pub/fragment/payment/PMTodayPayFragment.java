/*
 * Shows today's paid bills for the hospital passed in the argument "hosVo". onCreateView builds a
 * PMTodayListViewAdapter over the fragment's own list, connects its barcode callback to a preview
 * dialog and starts GetAlreadyPayTask. The task posts one map of mpiId, orgId and branchCourtsId
 * to hcn.diagnosisPayTrade getPayedRecordsByAreaCode. The result refills list in place and the
 * adapter is notified, and the task is handed to cancelTask in onDestroyView.
 */
package com.dallavan.hcn.pub.fragment.payment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.my.card.CardCodePreViewDialog;
import com.dallavan.hcn.pub.adapter.payment.PMTodayListViewAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.app.payment.PMGetAlreadyPayListVo;
import com.dallavan.hcn.pub.util.GenerateBarcodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 今日缴费清单：所选医院今天已缴的单据（点开为支付明细，条形码可放大）
 */
public class PMTodayPayFragment extends BaseFragment {
    private View mView;
    private ListView lv_listview;
    private TextView tv_empty;
    private HosVo hosVo;
    private PMTodayListViewAdapter adapter;
    /**
     * This same instance is given to the adapter's constructor and is never replaced, only cleared
     * and refilled, so the adapter is notified rather than rebuilt.
     */
    private final List<PMGetAlreadyPayListVo> list = new ArrayList<>();
    private GetAlreadyPayTask task;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_pm_today, container, false);
        if (getArguments() != null) {
            // Without arguments hosVo stays null, and the request then sends empty orgId and
            // branchCourtsId.
            hosVo = (HosVo) getArguments().getSerializable("hosVo");
        }
        lv_listview = (ListView) mView.findViewById(R.id.lv_listview);
        tv_empty = (TextView) mView.findViewById(R.id.tv_empty);
        adapter = new PMTodayListViewAdapter(getActivity(), list, "0", hosVo, lv_listview);
        adapter.setOnClickShowDialog(new PMTodayListViewAdapter.OnClickShowDialog() {
            @Override
            public void onClickShowDialog(String barCode, String patientName, String sex, String age) {
                // The barcode is drawn at 600 by 200 from the tapped bill's code and shown
                // together with the patient's name, sex and age.
                new CardCodePreViewDialog(getActivity(), barCode,
                        GenerateBarcodes.creatBarcode(getActivity(), barCode, 600, 200, false),
                        null, null, patientName, sex, age).show();
            }
        });
        lv_listview.setAdapter(adapter);
        task = new GetAlreadyPayTask();
        task.execute();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AsyncTaskUtil.cancelTask(task);
    }

    class GetAlreadyPayTask extends AsyncTask<Void, Void, ResultModel<List<PMGetAlreadyPayListVo>>> {
        @Override
        protected ResultModel<List<PMGetAlreadyPayListVo>> doInBackground(Void... params) {
            List<Object> postData = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            // The selected family member takes precedence over the logged-in user; when neither is
            // set, the map has no mpiId key.
            if (AppApplication.selectFamilyVo != null) {
                map.put("mpiId", AppApplication.selectFamilyVo.mpiId);
            } else if (AppApplication.userInfoVo != null) {
                map.put("mpiId", AppApplication.userInfoVo.mpiId);
            }
            // Missing values become empty strings: with no hosVo, or with no branchCourtsId, "" is
            // sent. orgId is sent as it is whenever hosVo exists.
            map.put("orgId", hosVo == null ? "" : hosVo.orgId);
            map.put("branchCourtsId", hosVo == null || hosVo.branchCourtsId == null ? "" : hosVo.branchCourtsId);
            // The service takes one map argument, not positional values.
            postData.add(map);
            return HttpApi.parserArray(PMGetAlreadyPayListVo.class, "*.jsonRequest",
                    "hcn.diagnosisPayTrade", "getPayedRecordsByAreaCode", postData);
        }

        @Override
        protected void onPostExecute(ResultModel<List<PMGetAlreadyPayListVo>> result) {
            list.clear();
            // A null result, a failure or a null list all end with an empty list and tv_empty
            // shown, and no toast.
            if (result != null && result.statue == 1 && result.list != null) {
                list.addAll(result.list);
            }
            tv_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            // The adapter is notified only after the list is refilled, so it redraws from the new
            // contents.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }
}
