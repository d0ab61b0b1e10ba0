/*
 * Shows the medication reminder history as one flat list in which each person's name row is
 * followed by that person's drug rows. HistoryRecordTask loads the list from the drug remind
 * service, and initData flattens it. Tapping a drug row opens the reminder editor, the row's
 * checkbox calls the show or hide endpoint through ChangeItemVisTask, and the swipe menu's right
 * view deletes the reminder through DeleteItemTask. ParentAdapter sends all three row actions to
 * the one onItemClickListener, which picks the action by the id of the clicked view. After a
 * visibility change or a delete succeeds, an UpdateHistoryRemindEvent is posted on EventBus, and
 * an UpdateTodyRemindEvent received here reloads the history.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.AddMedicationReminderActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.CommonAdapter;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.DrugNameVo;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.DrugRemindTimes;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.MedRemindViewHolder;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.MultiItemTypeAdapter;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.TodyRemindVo;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.UpdateHistoryRemindEvent;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.UpdateTodyRemindEvent;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.util.EffectUtil;
import com.dallavan.hcn.pub.util.RecyclerViewUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentMedicationRecord extends BaseFragment {
    /**
     * Found by findViewById in onCreateView and given its adapter in onActivityCreated, so it can
     * only be used after both have run.
     */
    SwipeMenuRecyclerView parentRecyclerview;

    /**
     * Mixed rows: a Map holds a header's mpiId and personName, and a DrugNameVo is a drug row. Row
     * positions from the adapter index straight into this list; deleting finds the row by its
     * drugRemindId.
     */
    private List<Object> todyRemindVoList;
    /**
     * Each task field holds the most recently started task of its kind; a new call replaces the
     * reference and does not touch an older task.
     */
    private ChangeItemVisTask changeItemVisTask;
    private HistoryRecordTask historyRecordTask;
    private DeleteItemTask deleteItemTask;
    private ParentAdapter parentAdapter;
    /**
     * Reload gate read by onResume and startHint; it starts false.
     */
    private boolean update = false;

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_medication_report, container, false);
        unbinder = ButterKnife.bind(this, mainView);
        parentRecyclerview = mainView.findViewById(R.id.parentRecyclerview);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerViewUtil.initLinearV(baseContext, parentRecyclerview, R.color.white, R.dimen.dp0, R.dimen.dp0, R.dimen.dp0);
        parentAdapter = new ParentAdapter();
        parentAdapter.setOnItemClickListener(onItemClickListener);
        parentRecyclerview.setAdapter(parentAdapter);
        // The adapter starts with the null data passed in its constructor and gets this list only
        // when initData calls setDatas.
        todyRemindVoList = new ArrayList<>();
    }

    /**
     * Rebuilds the row list in place: for each person, a header Map with mpiId and personName,
     * then that person's drugs. For example, two people with two drugs and one drug give five rows
     * (header, drug, drug, header, drug), so the second person's drug sits at position 4. The same
     * list instance is cleared and refilled rather than replaced, which lets DeleteItemTask later
     * remove rows from it directly.
     */
    private void initData(List<TodyRemindVo> list) {
        todyRemindVoList.clear();
        for (TodyRemindVo vo : list) {
            Map<String, String> map = new HashMap<>();
            map.put("mpiId", vo.mpiId);
            map.put("personName", vo.personName);
            todyRemindVoList.add(map);
            for (DrugNameVo drugNameVo : vo.drugList) {
                // The owner's name is copied onto each drug, so a drug row carries it on its own,
                // including in the DrugNameVo passed to the editor screen.
                drugNameVo.personName = vo.personName;
            }
            todyRemindVoList.addAll(vo.drugList);
        }
        parentAdapter.setDatas(todyRemindVoList);
    }

    @Override
    public void startHint() {
        if (update) {
            // Cleared before loading, so this flag-driven reload runs once until onResume sets the
            // flag again.
            update = false;
            historyRecordTask();
        }
    }

    @Override
    public void endHint() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume because update is still false; from then on each resume
        // reloads, unless startHint has just reset the flag.
        if (update) {
            historyRecordTask();
        }
        update = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    /**
     * Binds both row kinds with one layout: a Map row shows only the name block, and a DrugNameVo
     * row shows only the swipe layout with the drug details. Clicks are not handled here; they are
     * forwarded to mOnItemClickListener with the bound DrugNameVo and position.
     */
    static class ParentAdapter extends CommonAdapter<Object> {

        public ParentAdapter() {
            super(R.layout.item_medication_reminder, null);
        }

        @Override
        protected void convert(final MedRemindViewHolder holder, Object model, final int position) {
            View vTop = holder.getView(R.id.vTop);
            final TextView tvName = holder.getView(R.id.tvName);
            final TextView tvMedicineName = holder.getView(R.id.tvMedicineName);
            final TextView tvTimeTotal = holder.getView(R.id.tvTimeTotal);
            final TextView tvDaySecond = holder.getView(R.id.tvDaySecond);
            final TextView tvSecondAmount = holder.getView(R.id.tvSecondAmount);
            final TextView tvUnit = holder.getView(R.id.tvUnit);
            final RelativeLayout rlTv = holder.getView(R.id.rlTv);
            final RelativeLayout contentView = holder.getView(R.id.content_view);
            final ImageView ivRemind = holder.getView(R.id.ivRemind);
            final LinearLayout llName = holder.getView(R.id.llName);
            final CheckBox cbSwitch = holder.getView(R.id.cbSwitch);
            final SwipeMenuLayout swipemenulayout = holder.getView(R.id.swipemenulayout);
            final LinearLayout rightView = holder.getView(R.id.right_view);
            if (model instanceof Map) {
                Map<String, String> map = ((Map<String, String>) model);
                llName.setVisibility(View.VISIBLE);
                swipemenulayout.setVisibility(View.GONE);
                tvName.setText(map.get("personName"));
            } else if (model instanceof DrugNameVo) {
                final DrugNameVo vo = (DrugNameVo) model;
                llName.setVisibility(View.GONE);
                swipemenulayout.setVisibility(View.VISIBLE);
                tvMedicineName.setText(vo.drugName);
                tvDaySecond.setText(vo.everyDayFrequency);
                tvSecondAmount.setText(vo.quantityEveryTime);
                tvUnit.setText(ModelCache.getInstance().getEatMedicineUnit(vo.quantityUnitEveryTime));
                // Both flags are compared with "1", so any other value, null included, hides the
                // remind icon or unchecks the switch.
                if ("1".equals(vo.remindFlag)) {
                    ivRemind.setVisibility(View.VISIBLE);
                } else {
                    ivRemind.setVisibility(View.INVISIBLE);
                }
                if ("1".equals(vo.canSeeFlag)) {
                    cbSwitch.setChecked(true);
                    // The tag mirrors canSeeFlag; onItemViewClick reads it to decide whether to
                    // call the hide or the show endpoint.
                    cbSwitch.setTag("1");
                } else {
                    cbSwitch.setChecked(false);
                    cbSwitch.setTag("0");
                }
                // Joins all remind times with a space after each one, e.g. times 08:00 and 12:00
                // give "08:00 12:00 ".
                StringBuilder stringBuilder = new StringBuilder();
                for (DrugRemindTimes times : vo.drugremindTimesList) {
                    stringBuilder.append(times.remindTime)
                            .append(" ");
                }
                tvTimeTotal.setText(stringBuilder.toString());
                EffectUtil.addClickEffect(contentView);
                // All three listeners pass requestCode 0, so the listener tells the actions apart
                // only by v.getId().
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The swipe menu is closed before the click is forwarded, so the row does
                        // not stay open behind the editor screen.
                        swipemenulayout.smoothCloseMenu();
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemViewClick(v, holder, vo, position, 0);
                        }
                    }
                });
                cbSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemViewClick(v, holder, vo, position, 0);
                        }
                    }
                });
                EffectUtil.addClickEffect(rightView);
                // The right view sits in the swipe menu and starts the delete path.
                rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipemenulayout.smoothCloseMenu();
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemViewClick(v, holder, vo, position, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Single dispatcher for row actions; only onItemViewClick does any work, keyed by the id of
     * the clicked view.
     */
    MultiItemTypeAdapter.OnItemClickListener onItemClickListener = new MultiItemTypeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(ViewGroup parent, View view, MedRemindViewHolder holder, List list, int position) {

        }

        @Override
        public boolean onItemLongClick(ViewGroup parent, View view, MedRemindViewHolder holder, List list, int position) {
            return false;
        }

        @Override
        public void onItemViewClick(View v, MedRemindViewHolder holder, Object object, int position, int requestCode) {
            final int i = v.getId();
            switch (i) {
                case R.id.cbSwitch:
                    // The tag, not the server, decides the new state: tag "1" means visible, so it
                    // flips to "0" and calls the hide endpoint, and the other way round. The tag
                    // is flipped before the request runs.
                    if ("1".equals(v.getTag())) {
                        v.setTag("0");
                        changeItemVisible(((DrugNameVo) object).drugRemindId, false);
                    } else {
                        v.setTag("1");
                        changeItemVisible(((DrugNameVo) object).drugRemindId, true);
                    }
                    break;
                case R.id.content_view:
                    // Opens the editor with the row's DrugNameVo as the "drugNameVo" extra.
                    startActivity(new Intent(baseContext, AddMedicationReminderActivity.class)
                            .putExtra("drugNameVo", (DrugNameVo) object));
                    break;
                case R.id.right_view:
                    // The position is the flat list index that includes header rows.
                    // DeleteItemTask removes the row with this drugRemindId after the server succeeds.
                    deleteItem(((DrugNameVo) object).drugRemindId, position);
                    break;
            }

        }
    };

    /**
     * A new task is made for each load, since an AsyncTask instance can execute only once.
     */
    private void historyRecordTask() {
        historyRecordTask = new HistoryRecordTask();
        historyRecordTask.execute();
    }

    /**
     * Loads findHistoryDrugRemindTime with an empty parameter list and shows the loading view
     * while it runs.
     */
    class HistoryRecordTask extends AsyncTask<Void, Void, ResultModel<List<TodyRemindVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<List<TodyRemindVo>> doInBackground(Void... params) {
            return HttpApi.parserArray(TodyRemindVo.class,
                    "*.jsonRequest", "hcn.drugRemindService", "findHistoryDrugRemindTime", new ArrayList<>());
        }

        @Override
        protected void onPostExecute(ResultModel<List<TodyRemindVo>> model) {
            // statue 1 is success. A successful but empty result shows the empty view and leaves
            // the earlier rows in the list; a failure shows the error view and the result's own
            // toast.
            if (model.statue == 1) {
                if (model.list != null && model.list.size() > 0) {
                    initData(model.list);
                } else {
                    showEmptyView();
                }
            } else {
                showErrorView();
                model.showToast(baseContext);
            }
        }
    }

    /**
     * 修改项目可见性
     *
     * @param drugRemindId
     */
    private void changeItemVisible(String drugRemindId, boolean isVisible) {
        // The boolean only picks the service method name; the id is the single request parameter.
        String api = isVisible ? "showDrugRemind" : "hideDrugRemind";
        changeItemVisTask = new ChangeItemVisTask();
        changeItemVisTask.execute(drugRemindId, api);
    }

    /**
     * params[0] is the drugRemindId and params[1] is the service method name chosen by
     * changeItemVisible.
     */
    class ChangeItemVisTask extends AsyncTask<String, Void, ResultModel<List<TodyRemindVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<List<TodyRemindVo>> doInBackground(String... params) {
            List<Object> requestParams = new ArrayList<>();
            requestParams.add(params[0]);
            return HttpApi.parserData(TodyRemindVo.class,
                    "*.jsonRequest", "hcn.drugRemindService", params[1], requestParams);
        }

        @Override
        protected void onPostExecute(ResultModel<List<TodyRemindVo>> model) {
            // On success the row's canSeeFlag and the list are left as they are, since the
            // checkbox state and tag already show the new value; the posted event makes
            // FragmentTodyRemind mark itself for a reload.
            if (model.statue == 1) {
                showToast("更改成功");
                EventBus.getDefault().post(new UpdateHistoryRemindEvent());
            } else {
                showErrorView();
            }
        }
    }

    /**
     * The position is passed as a string because the task's parameter type is String;
     * DeleteItemTask parses it back to an int.
     */
    private void deleteItem(String drugRemindId, int position) {
        deleteItemTask = new DeleteItemTask();
        deleteItemTask.execute(drugRemindId, position+"");
    }

    /**
     * Sends deleteDrugRemind for one id, then on success removes that drug row locally instead of
     * reloading the whole list.
     */
    class DeleteItemTask extends AsyncTask<String, Void, ResultModel<List<TodyRemindVo>>> {
        int position;
        String drugRemindId;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<List<TodyRemindVo>> doInBackground(String... params) {
            List<Object> requestParams = new ArrayList<>();
            requestParams.add(params[0]);
            // Set on the worker thread and read in onPostExecute. AsyncTask makes the write
            // visible to the main thread. The row is found again by drugRemindId when removed.
            drugRemindId = params[0];
            position = new Integer(params[1]);
            return HttpApi.parserData(TodyRemindVo.class,
                    "*.jsonRequest", "hcn.drugRemindService", "deleteDrugRemind", requestParams);
        }

        @Override
        protected void onPostExecute(ResultModel<List<TodyRemindVo>> model) {
            if (model.statue == 1) {
                showToast("删除成功");
                // Only the first DrugNameVo with a matching id is removed, and the instanceof test
                // skips header Maps. A person's header row stays even after their last drug is
                // removed.
                for (int j = 0; j < todyRemindVoList.size(); j++) {
                    Object row = todyRemindVoList.get(j);
                    if (row instanceof DrugNameVo && drugRemindId != null
                            && drugRemindId.equals(((DrugNameVo) row).drugRemindId)) {
                        todyRemindVoList.remove(j);
                        break;
                    }
                }
                // notifyDataSetChanged rebinds every row, so the rows below the removed one get
                // their shifted positions for later clicks.
                parentAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new UpdateHistoryRemindEvent());
            } else {
                showErrorView();
            }
        }
    }

    /**
     * Reloads the history each time an UpdateTodyRemindEvent is delivered, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpdate(UpdateTodyRemindEvent event) {
        historyRecordTask();
    }
}
