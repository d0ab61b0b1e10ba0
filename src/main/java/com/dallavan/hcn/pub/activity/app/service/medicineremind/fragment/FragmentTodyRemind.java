/*
 * Shows today's medication reminders as a flat list of person name rows, each followed by that
 * person's drug rows. TodayRemondTask loads the list from the drug remind service, and initData
 * flattens it. The list loads once in onActivityCreated and again on each UpdateTodyRemindEvent.
 * An UpdateHistoryRemindEvent, which FragmentMedicationRecord posts after a visibility change or a
 * delete, only sets the update flag, and the reload waits until startHint runs. Rows here are
 * display only: the adapter gets no click listener.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.CommonAdapter;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.DrugNameVo;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.MedRemindViewHolder;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.TodyRemindVo;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.UpdateHistoryRemindEvent;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.UpdateTodyRemindEvent;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.util.RecyclerViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentTodyRemind extends BaseFragment {
    RecyclerView parentRecyclerview;

    private List<Object> todyRemindVoList;
    private ParentAdapter parentAdapter;
    private TodayRemondTask todayRemondTask;

    /**
     * Set by UpdateHistoryRemindEvent and cleared by startHint, which reloads once for each time
     * the flag is set.
     */
    private boolean update = false;

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_tody_remind, container, false);
        unbinder = ButterKnife.bind(this, mainView);
        parentRecyclerview = mainView.findViewById(R.id.parentRecyclerview);
        return mainView;
    }

    /**
     * Unlike the history event handled below, this event reloads right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpdate(UpdateTodyRemindEvent event) {
        todyRemindTask();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpdate(UpdateHistoryRemindEvent event) {
        update = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerViewUtil.initLinearV(baseContext, parentRecyclerview, R.color.white, R.dimen.dp0, R.dimen.dp0, R.dimen.dp0);
        parentAdapter = new ParentAdapter();
        parentRecyclerview.setAdapter(parentAdapter);
        todyRemindVoList = new ArrayList<>();
        todyRemindTask();
    }

    /**
     * Uses one layout for both row kinds: a Map row shows only the name block, and a DrugNameVo
     * row shows only the remind block with the drug details, without the full time list or
     * visibility switch of the history screen.
     */
    static class ParentAdapter extends CommonAdapter<Object> {

        public ParentAdapter() {
            super(R.layout.item_tody_remind, null);
        }

        @Override
        protected void convert(final MedRemindViewHolder holder, Object model, final int position) {
            View vTop = holder.getView(R.id.vTop);
            final TextView tvName = holder.getView(R.id.tvName);
            final TextView tvMedicineName = holder.getView(R.id.tvMedicineName);
            final TextView tvDaySecond = holder.getView(R.id.tvDaySecond);
            final TextView tvSecondAmount = holder.getView(R.id.tvSecondAmount);
            final TextView tvUnit = holder.getView(R.id.tvUnit);
            final TextView tvTime = holder.getView(R.id.tvTime);
            View vLeft = holder.getView(R.id.vLeft);
            final RelativeLayout rlTv = holder.getView(R.id.rlTv);
            final RelativeLayout rlRemind = holder.getView(R.id.rlRemind);
            final ImageView ivRemind = holder.getView(R.id.ivRemind);
            final LinearLayout llName = holder.getView(R.id.llName);
            if (model instanceof Map) {
                Map<String, String> map = ((Map<String, String>) model);
                llName.setVisibility(View.VISIBLE);
                rlRemind.setVisibility(View.GONE);
                tvName.setText(map.get("personName"));
            } else if (model instanceof DrugNameVo) {
                final DrugNameVo vo = (DrugNameVo) model;
                llName.setVisibility(View.GONE);
                rlRemind.setVisibility(View.VISIBLE);
                tvMedicineName.setText(vo.drugName);
                tvDaySecond.setText(vo.everyDayFrequency);
                tvSecondAmount.setText(vo.quantityEveryTime);
                // Shows only the first remind time. With an empty or null list, tvTime is cleared.
                if (vo.drugremindTimesList != null && vo.drugremindTimesList.size() > 0) {
                    tvTime.setText(vo.drugremindTimesList.get(0).remindTime);
                } else {
                    tvTime.setText("");
                }
                tvUnit.setText(ModelCache.getInstance().getEatMedicineUnit(vo.quantityUnitEveryTime));
                // Only a remindFlag of "1" shows the icon; INVISIBLE still keeps the icon's space
                // in the layout.
                if ("1".equals(vo.remindFlag)) {
                    ivRemind.setVisibility(View.VISIBLE);
                } else {
                    ivRemind.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Clears and refills the same list: for each person, a header Map with mpiId and personName,
     * then that person's drugs, each given the person's name. For example, two people with one and
     * three drugs give six rows, with headers at positions 0 and 2.
     */
    private void initData(List<TodyRemindVo> list) {
        todyRemindVoList.clear();
        for (TodyRemindVo vo : list) {
            Map<String, String> map = new HashMap<>();
            map.put("mpiId", vo.mpiId);
            map.put("personName", vo.personName);
            todyRemindVoList.add(map);
            for (DrugNameVo drugNameVo : vo.drugList) {
                drugNameVo.personName = vo.personName;
            }
            todyRemindVoList.addAll(vo.drugList);
        }
        parentAdapter.setDatas(todyRemindVoList);
    }

    @Override
    public void startHint() {
        if (update) {
            update = false;
            todyRemindTask();
        }
    }

    @Override
    public void endHint() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * A new task is made for each call, since an AsyncTask instance can execute only once.
     */
    private void todyRemindTask() {
        todayRemondTask = new TodayRemondTask();
        todayRemondTask.execute();
    }

    /**
     * Loads queryToDayDrugRemind with no parameters and shows the loading view while the request
     * runs.
     */
    class TodayRemondTask extends AsyncTask<Void, Void, ResultModel<List<TodyRemindVo>>> {
        int position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<List<TodyRemindVo>> doInBackground(Void... params) {
            return HttpApi.parserArray(TodyRemindVo.class,
                    "*.jsonRequest", "hcn.drugRemindService", "queryToDayDrugRemind", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(ResultModel<List<TodyRemindVo>> model) {
            // Unlike the history screen, an empty success also clears the rows and resets the
            // adapter before showing the empty view, so no stale reminders remain; a failure shows
            // only the error view, with no toast.
            if (model.statue == 1) {
                if (model.list != null && model.list.size() > 0) {
                    initData(model.list);
                } else {
                    todyRemindVoList.clear();
                    parentAdapter.setDatas(todyRemindVoList);
                    showEmptyView();
                }
            } else {
                showErrorView();
            }
        }
    }
}
