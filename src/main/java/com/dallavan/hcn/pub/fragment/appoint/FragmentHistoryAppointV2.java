/*
 * Shows the user's appointment history as a pull-to-refresh list, and the "type" argument picks
 * which tab this instance fills. GetDataTask fetches the whole history and sorts it. Type 0 shows
 * every item, while the other types pass the list to dealwithData, which keeps only this tab's
 * group. When binding a pending time-limited payment, the adapter starts a CountDownTimer measured
 * from loadTime; these timers are kept in countDownMap and cancelled on each successful reload and
 * in onDestroy. Tapping the pay button runs GetMolianVoTask to fetch payment parameters and open
 * the payment page, and tapping the item body opens its detail screen.
 */
package com.dallavan.hcn.pub.fragment.appoint;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.xlibs.utils.StringUtils;
import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.core.recycler.BaseHolder;
import com.ralvomex.ylibs.utils.ViewHolder;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.AppointDetailActivity;
import com.dallavan.hcn.pub.activity.app.payment.PaymentTomolianWebActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.base.MyBaseRecycleFragment;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.app.appoint.AppointHistoryVo;
import com.dallavan.hcn.pub.model.app.payment.MoLianPayVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentHistoryAppointV2 extends MyBaseRecycleFragment {

    /**
     * Each payment countdown started during binding is stored here, keyed by the hashCode of the
     * item's leftLockTime, so cancelAllTimers can reach it later.
     */
    private SparseArray<CountDownTimer> countDownMap = new SparseArray<>();

    /**
     * Holds SystemClock.elapsedRealtime from the last successful load. leftLockTime is fixed when
     * the data is fetched, so each countdown subtracts the time passed since this moment.
     */
    private long loadTime;

    @Override
    protected void initUI() {

        // The fragment must be created with an arguments bundle. Type 0 shows all items, and types
        // 1, 2 and 3 show the groups built in dealwithData.
        type = getArguments().getInt("type");
        GONE($(R.id.title_bar_layout));
    }

    /**
     * Cancels each stored timer but leaves its entry in the map. A null entry is skipped.
     */
    public void cancelAllTimers() {
        if (countDownMap == null) {
            return;
        }
        int size = countDownMap.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer cdt = countDownMap.get(countDownMap.keyAt(i));
            if (cdt != null) {
                cdt.cancel();
            }
        }
    }

    @Override
    protected BaseAdapter initAdapter() {
        return new BaseAdapter<AppointHistoryVo>(mContext) {
            @Override
            public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);

                return new ViewHolder1(view);
            }

            // Set in onBindViewHolder just before super is called, so bindView, which only
            // receives the item view, can reach the holder's countdown.
            private ViewHolder1 holder1;

            @Override
            public void onBindViewHolder(BaseHolder holder, int pos) {
                holder1 = (ViewHolder1) holder;
                // Must come after the assignment above, because super dispatches to bindView,
                // which reads holder1.
                super.onBindViewHolder(holder, pos);
            }

            @Override
            public void bindView(View v, int position, AppointHistoryVo vo) {
                setText(v, R.id.tv_createdatefmt, "提交时间：" + DateUtil.formatDateStr(vo.regDt, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
                setText(v, R.id.tv_hospname, vo.organizationName);
                String deptname = vo.deptRegName;
                GONE(ViewHolder.get(v, R.id.apppoint_pay));
                GONE(ViewHolder.get(v, R.id.appoint_pay_end_time));
                if (!StringUtil.isEmpty(vo.doctorName)) {
                    setText(v, R.id.tv_docname, vo.doctorName);
                    setText(v, R.id.tv_deptname, !TextUtils.isEmpty(vo.doctorLevel) ? (ModelCache.getInstance().getDoctorTitleStr(vo.doctorLevel) + "  " + deptname) : deptname);
                } else {
                    setText(v, R.id.tv_docname, deptname);
                }
                ImageView ivAppointOrg = (ImageView) ViewHolder.get(v, R.id.iv_appoint_org);
                ImageView ivAppointRegtime = (ImageView) ViewHolder.get(v, R.id.iv_appoint_regtime);
                ivAppointOrg.setEnabled(true);
                ivAppointRegtime.setEnabled(true);

                // Builds the registrant label from the identity document. It stays empty when
                // identityType is empty, and it is used only when cardNo or cardType is missing.
                String myselfStr = "";
                if (!StringUtil.isEmpty(vo.identityType)) {
                    myselfStr = vo.regName + "(" + ModelCache.getInstance().getMyCardTypeStr1(vo.identityType) + "-" + CommonUtil.getCardStr(vo.identityNo) + ")";
                }
                // A medical card, when both its number and type are present, takes priority over
                // the identity document for the registrant label.
                setText(v, R.id.tv_regname, (!StringUtil.isEmpty(vo.cardNo) && !StringUtil.isEmpty(vo.cardType)) ? vo.regName + "(" + ModelCache.getInstance().getCardTypeStr(vo.cardType) + "-" + CommonUtil.getCardStr(vo.cardNo) + ")" : myselfStr);
                // Shows the day of startDt, then the start and end clock times, all parsed from
                // the full "yyyy-MM-dd HH:mm:ss" form.
                setText(v, R.id.tv_timeperiod, DateUtil.formatDateStr(vo.startDt, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + " " + DateUtil.formatDateStr(vo.startDt, "yyyy-MM-dd HH:mm:ss", "HH:mm") + " - " + DateUtil.formatDateStr(vo.endDt, "yyyy-MM-dd HH:mm:ss", "HH:mm"));

                // 根据 预约状态 以及 支付状态 显示预约描述及操作按钮
                GONE(ViewHolder.get(v, R.id.iv_evaluate));
                final TextView tv_regpwd = (TextView) ViewHolder.get(v, R.id.tv_regpwd);
                // a recycled holder may still run the countdown of another item
                if (holder1.countDownTimer != null) {
                    holder1.countDownTimer.cancel();
                }
                // clinicFlag "1" is checked before failFlag "1", and both are checked before
                // status. As a result, only status "1" can reach the payment controls.
                if ("1".equals(vo.clinicFlag)) {
                    if (vo.evaluationFlag) {
                        VISIBLE(ViewHolder.get(v, R.id.iv_evaluate));
                        setTextView(tv_regpwd, "已评价", R.color.black_text);
                    } else {
                        setTextView(tv_regpwd, "已就诊", R.color.black_text);
                    }
                } else if ("1".equals(vo.failFlag)) {
                    setTextView(tv_regpwd, "预约未就诊", R.color.red_text);
                    ivAppointOrg.setEnabled(false);
                    ivAppointRegtime.setEnabled(false);
                } else if ("6".equals(vo.status)) {
                    setTextView(tv_regpwd, "取消预约失败", R.color.red_text);
                } else if ("2".equals(vo.status)) {
                    setTextView(tv_regpwd, "预约成功", R.color.money_color);
                } else if ("10".equals(vo.status)) {
                    setTextView(tv_regpwd, "已过时", R.color.red_text);
                } else if ("7".equals(vo.status)) {
                    setTextView(tv_regpwd, "已就诊", R.color.money_color);
                } else if ("8".equals(vo.status)) {
                    setTextView(tv_regpwd, "预约未就诊", R.color.red_text);
                } else if ("9".equals(vo.status)) {
                    setTextView(tv_regpwd, "已评价", R.color.money_color);
                } else if ("4".equals(vo.status)) {
                    setTextView(tv_regpwd, "取消预约中", R.color.money_color);
                } else if ("3".equals(vo.status)) {
                    setTextView(tv_regpwd, "预约失败", R.color.red_text);
                } else if ("5".equals(vo.status)) {
                    setTextView(tv_regpwd, "取消预约成功", R.color.red_text);
                    ivAppointOrg.setEnabled(false);
                    ivAppointRegtime.setEnabled(false);
                } else if ("1".equals(vo.status)) {
                    setTextView(tv_regpwd, "预约中", R.color.money_color);
                    // 待支付时显示支付按钮，限时支付时显示剩余时间倒计时
                    if ("01".equals(vo.payStatus)) {
                        if ("02".equals(vo.payWay)) {
                            if ("1".equals(vo.payTimeLimitStatus)) {

                                // If payShowTime is empty or leftLockTime is not positive, both
                                // payment views stay hidden, as set at the top of bindView.
                                if (!TextUtils.isEmpty(vo.payShowTime) && vo.leftLockTime > 0) {

                                    VISIBLE(ViewHolder.get(v, R.id.apppoint_pay));
                                    VISIBLE(ViewHolder.get(v, R.id.appoint_pay_end_time));

                                    // Example: with leftLockTime 900000 ms and a bind 30000 ms
                                    // after loadTime, the timer runs for 870000 ms and ticks every
                                    // 1 ms. If the elapsed time already exceeds leftLockTime, the
                                    // duration is negative and start runs onFinish at once.
                                    holder1.countDownTimer = new CountDownTimer(vo.leftLockTime - (SystemClock.elapsedRealtime() - loadTime), 1) {

                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // DateUtil.formatDuring turns the remaining
                                            // milliseconds into the text shown in the item.
                                            setText(v, R.id.appoint_pay_end_time, "支付剩余时间 " + DateUtil.formatDuring((millisUntilFinished)) + ",超时自动失效");
                                        }

                                        @Override
                                        public void onFinish() {
                                            // Only the views change here, not the item. A later
                                            // rebind recomputes the remaining time from loadTime,
                                            // which finishes immediately and shows the expired
                                            // state again.
                                            GONE(ViewHolder.get(v, R.id.apppoint_pay));
                                            GONE(ViewHolder.get(v, R.id.appoint_pay_end_time));
                                            setTextView(tv_regpwd, "已过时", R.color.red_text);
                                        }

                                    };

                                    holder1.countDownTimer.start();
                                    countDownMap.put(vo.leftLockTime.hashCode(), holder1.countDownTimer);
                                }
                            } else {     //不限时支付，显示立即支付
                                VISIBLE(ViewHolder.get(v, R.id.apppoint_pay));
                            }
                        }
                    }
                }
                // Click listeners are attached on every bind, even when the pay button is hidden.
                setOnClick(ViewHolder.get(v, R.id.apppoint_pay), vo, position);
                setOnClick(ViewHolder.get(v, R.id.content), vo, position);

            }

            private void setTextView(TextView view, String str, int color) {
                view.setText(str);
                view.setTextColor(mContext.getResources().getColor(color));
            }

            @Override
            public int getLayoutId() {
                return R.layout.layout_appoint_history_item2;
            }
        };
    }

    FragmentHistoryAppointV2.GetDataTask task;
    int type;

    public int getType() {
        return type;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onListItemPartClick(View v, Object data, int position) {
        Bundle bundle = new Bundle();
        // The bundle is filled before the id check, but only the detail branch uses it.
        final AppointHistoryVo vo = (AppointHistoryVo) data;
        bundle.putSerializable("vo", vo);
        int id = v.getId();
        if (id == R.id.apppoint_pay) {
            getMolianVoTask = new GetMolianVoTask();
            // The item id becomes params[0] of GetMolianVoTask.doInBackground.
            getMolianVoTask.execute(vo.id);
        } else if (id == R.id.content) {
            IntentHelper.openClass(mContext, AppointDetailActivity.class, bundle);
        }
    }

    private GetMolianVoTask getMolianVoTask;

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        LoadData();
    }

    public void LoadData() {

        // Loading is skipped while the tab is hidden, but only until the first load completes.
        // After hasFirstLoad is true, every call fetches again.
        if (!getUserVisibleHint() && !hasFirstLoad)
            return;
        // Cancels any fetch still running, so only the newest result updates the list and timers.
        AsyncTaskUtil.cancelTask(task);
        task = new FragmentHistoryAppointV2.GetDataTask();
        task.execute();
    }


    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<AppointHistoryVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view started here is closed when onPostExecute calls onRefreshComplete,
            // whatever the outcome.
            showLoadView();
        }

        @Override
        protected ResultModel<ArrayList<AppointHistoryVo>> doInBackground(Void... params) {
            ArrayList<Object> aList = new ArrayList<Object>();
            // The request sends an empty parameter list and returns the full history. All per-tab
            // filtering happens on the client.
            return HttpApi2.parserArray(AppointHistoryVo.class,
                    "*.jsonRequest", "hcn.registration", "getHistoryRegprepare", aList);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<AppointHistoryVo>> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    // Old timers are cancelled before loadTime is reset, so none keep counting
                    // into views that are about to be rebound with new data.
                    cancelAllTimers();
                    loadTime = SystemClock.elapsedRealtime();
                    if (result != null && result.list != null && result.list.size() > 0) {
                        result.list = sort(result.list);
                        if (type == 0) {
                            getAdapter().clear();
                            getAdapter().addItems(result.list);
                            List<AppointHistoryVo> list = new ArrayList<>();
                            for (AppointHistoryVo vo : result.list) {
                                // Counts visited items that are not yet evaluated and have a
                                // doctor name. This is the same rule dealwithData uses for the tab
                                // 2 group, and the parent receives the count.
                                if (!StringUtil.isEmpty(vo.clinicFlag) && "1".equals(vo.clinicFlag) && vo.evaluationFlag == false && !StringUtils.isEmpty(vo.doctorName)) {
                                    list.add(vo);
                                }
                            }
                            if (getParentFragment() instanceof FragmentHosHistory) {
                                ((FragmentHosHistory) getParentFragment()).refreshEvaluateCount(list.size());
                            }
                        } else {
                            // dealwithData clears and refills the adapter for this tab and ends
                            // the refresh itself.
                            dealwithData(result.list);
                        }
                    } else {
                        getAdapter().clear();
                        // The "暂无记录" text is replaced by showEmptyView whenever type is 0 to 3.
                        getRecyclerView().setEmptyView(showEmptyView("暂无记录"));
                    }
                } else {
                    // For types 0 to 3 the server message is replaced by the tab's fixed text, so
                    // it is shown only for other type values.
                    getRecyclerView().setEmptyView(showEmptyView(result.message));
                }
            } else {
                getRecyclerView().setEmptyView(showEmptyView("请求失败"));
            }
            getRecyclerView().onRefreshComplete();
            // This is set whatever the outcome, including a failed request. After it, LoadData no
            // longer checks visibility.
            hasFirstLoad = true;
        }
    }

    @Override
    public View showEmptyView(String msg) {
        // Types 0 to 3 each replace msg with a fixed text, and any other type keeps the message
        // passed in.
        switch (type) {
            case 0:
                msg = "暂无预约记录";
                break;
            case 1:
                msg = "暂无待就诊记录";
                break;
            case 2:
                msg = "暂无待评价记录";
                break;
            case 3:
                msg = "暂无已完结记录";
                break;
        }
        return super.showEmptyView(msg);
    }

    /**
     * Sorts in place, newest registration time first. Items whose workDate is empty are placed
     * after the dated items; workDate must be non-null or this throws.
     */
    private ArrayList<AppointHistoryVo> sort(ArrayList<AppointHistoryVo> data) {
        Collections.sort(data, new Comparator<AppointHistoryVo>() {

            @Override
            public int compare(final AppointHistoryVo treatHistoryExItemVo1, final AppointHistoryVo treatHistoryExItemVo2) {
                // When both items have a workDate, the later regDt comes first. For example, if
                // regDt gives 2000 for one item and 1000 for the other, compare returns -1 and the
                // 2000 item is placed first.
                if (!treatHistoryExItemVo1.workDate.equals("") && !treatHistoryExItemVo2.workDate.equals("")) {
                    long date1 = DateUtil.getDateTime(treatHistoryExItemVo1.regDt);
                    long date2 = DateUtil.getDateTime(treatHistoryExItemVo2.regDt);
                    if (date1 > date2) {
                        return -1;
                    } else if (date1 < date2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (treatHistoryExItemVo1.workDate.equals("") != treatHistoryExItemVo2.workDate.equals("")) {
                    // Exactly one workDate is empty here, and that item sorts after the other.
                    return treatHistoryExItemVo1.workDate.equals("") ? 1 : -1;
                } else
                    return 0;
            }
        });
        return data;
    }

    /**
     * Items with neither clinicFlag nor failFlag equal to "1" must have a non-null status, or
     * equals throws. Statuses other than "2", "3", "5" and "6" fall into no group and appear on no
     * tab except type 0.
     */
    private void dealwithData(List<AppointHistoryVo> list) {
        List<AppointHistoryVo> cur = new ArrayList<>();
        List<AppointHistoryVo> wait = new ArrayList<>();
        List<AppointHistoryVo> done = new ArrayList<>();
        for (AppointHistoryVo vo : list) {
            // A visited item goes to the waiting group only when it is unevaluated and has a
            // doctor name. Every other visited item, and each failFlag "1" item, goes to done.
            if (!StringUtil.isEmpty(vo.clinicFlag) && "1".equals(vo.clinicFlag)) {
                if (vo.evaluationFlag) {
                    done.add(vo);
                } else if (vo.doctorName != null && !vo.doctorName.equals("")) {
                    wait.add(vo);
                } else {
                    done.add(vo);
                }
            } else if (!StringUtil.isEmpty(vo.failFlag) && "1".equals(vo.failFlag)) {
                done.add(vo);
            } else {
                if (vo.status.equals("2") || vo.status.equals("6")) {
                    cur.add(vo);
                } else if (vo.status.equals("3") || vo.status.equals("5")) {
                    done.add(vo);
                }
            }
        }

        switch (type) {
            case 1:
                // On an empty group the adapter is cleared, so no items from an earlier load stay
                // listed.
                if (cur.size() == 0) {
                    getAdapter().clear();
                    getRecyclerView().setEmptyView(showEmptyView(""));
                } else {
                    getAdapter().clear();
                    getAdapter().addItems(cur);
                }
                break;
            case 2:
                if (wait.size() == 0) {
                    getAdapter().clear();
                    getRecyclerView().setEmptyView(showEmptyView(""));
                } else {
                    getAdapter().clear();
                    getAdapter().addItems(wait);
                }
                // The parent's evaluation count is reset to 0 whenever tab 2 shows its list, even
                // when that list is not empty.
                if (getParentFragment() instanceof FragmentHosHistory) {
                    ((FragmentHosHistory) getParentFragment()).refreshEvaluateCount(0);
                }
                break;
            case 3:
                if (done.size() == 0) {
                    getAdapter().clear();
                    getRecyclerView().setEmptyView(showEmptyView(""));
                } else {
                    getAdapter().clear();
                    getAdapter().addItems(done);
                }
                break;
        }
        // GetDataTask.onPostExecute also calls onRefreshComplete right after this returns.
        getRecyclerView().onRefreshComplete();
    }

    /**
     * Each holder keeps the countdown currently writing into its views, so a rebind can cancel
     * that countdown first.
     */
    public class ViewHolder1 extends BaseHolder {

        public ViewHolder1(View itemView) {
            super(itemView);

        }

        public CountDownTimer countDownTimer;


    }

    /**
     * 获取要调用的支付的参数
     *
     */
    private class GetMolianVoTask extends AsyncTask<String, Void, ResultModel<MoLianPayVo>> {

        @Override
        protected void onPreExecute() {
            // The host activity must be a BaseActivity, or this cast throws.
            super.onPreExecute();
            ((BaseActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<MoLianPayVo> doInBackground(String... params) {
            ArrayList<Object> data = new ArrayList<Object>();
            data.add(params[0]);
            // The request parameters are the appointment id followed by "1".
            data.add("1");
            return HttpApi.parserData(MoLianPayVo.class, "*.jsonRequest", "hcn.registration", "getRegPayTrade", data);
        }

        @Override
        protected void onPostExecute(ResultModel<MoLianPayVo> result) {
            super.onPostExecute(result);
            // The result can arrive after the fragment has detached. In that case the dialog,
            // toast and navigation are all skipped.
            if (getActivity() == null) {
                return;
            }
            ((BaseActivity) getActivity()).closeLoadingDialog();
            if (result != null) {
                if (result.statue == 1) {// 请求成功
                    // A successful result with null data closes the dialog and shows nothing else.
                    if (result.data != null) {

                        // 到要支付的页面上
                        Intent intent = new Intent(getActivity(), PaymentTomolianWebActivity.class);
                        intent.putExtra("url", result.data.ServerPayUrl);
                        intent.putExtra("title", "在线支付");
                        intent.putExtra("data", result.data.getData());
                        Log.i("hcn", result.data.getData());
                        intent.putExtra("Key1", 3);
                        startActivity(intent);
                    }

                } else {// 请求不成功，提示
                    result.showToast(getActivity());
                }
            } else {
                Toast.makeText(getActivity(), "获取支付方式失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected boolean autoRefresh() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the countdowns would keep ticking and writing into views after the
        // fragment is destroyed.
        cancelAllTimers();
    }
}
