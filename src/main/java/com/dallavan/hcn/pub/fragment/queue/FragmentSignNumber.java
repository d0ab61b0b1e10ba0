/*
 * Lists the user's pending appointments at one hospital and lets them sign in to get a queue
 * number. One SignTakeNumberAdapter is built in onCreateView over the fragment's own list and
 * reports row actions back through the scan, sign and detail callbacks. GetSignListTask loads
 * hcn.queueService getSignList for the hospital's orgId and the user's mpiId, then refills that
 * same list in place and notifies the adapter. sign starts SignTask with the appointment id. On
 * success, SignTask shows a toast and calls refresh, which reloads the list for the current
 * hospital.
 */
package com.dallavan.hcn.pub.fragment.queue;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.sign.SignTakeNumberAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.model.app.payment.PMSelectHospitalVo;
import com.dallavan.hcn.pub.model.app.sign.SignOrderListVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 排队叫号：签到取号。我在所选医院（参数 "hosVo"）待就诊的预约，签到后取得排队号，可看挂号单。
 */
public class FragmentSignNumber extends BaseFragment implements SignTakeNumberAdapter.StartActivityForResultListener {
    // 当前选中的医院
    private PMSelectHospitalVo hospital;
    private ListView lv_queue;
    /**
     * This same list instance is handed to the adapter, so it must be cleared and refilled in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<SignOrderListVo> list = new ArrayList<>();
    private SignTakeNumberAdapter adapter;
    private GetSignListTask getSignListTask;
    /**
     * Kept so onDestroyView can cancel a sign-in that is still pending.
     */
    private SignTask signTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_queue_list, container, false);
        hospital = (PMSelectHospitalVo) getArguments().getSerializable("hosVo");
        lv_queue = $(R.id.lv_queue);
        lv_queue.setEmptyView($(R.id.tv_empty));
        // 本页在院内直接签到（不扫码）
        adapter = new SignTakeNumberAdapter(getActivity(), list, false, true);
        // Routes the adapter's row actions back to this fragment's scan, sign and detail methods.
        adapter.setStartActivityForResultListener(this);
        lv_queue.setAdapter(adapter);
        refresh(hospital);
        return mainView;
    }

    /**
     * 换了医院
     */
    public void refresh(PMSelectHospitalVo hospital) {
        this.hospital = hospital;
        // Without an inflated view there is nothing to load into, so only the hospital is stored.
        if (mainView == null) {
            return;
        }
        // Cancels the earlier list load before starting a new one for the current hospital.
        AsyncTaskUtil.cancelTask(getSignListTask);
        getSignListTask = new GetSignListTask();
        getSignListTask.execute();
    }

    /**
     * 扫码取号：本页不用（adapter 的 flagDis 为 false）
     */
    @Override
    public void scan(SignOrderListVo vo) {
    }

    @Override
    public void sign(SignOrderListVo vo) {
        // The appointment id is the task's only argument and is read back as ids[0].
        signTask = new SignTask();
        signTask.execute(vo.id);
    }

    /**
     * 挂号单
     */
    @Override
    public void detail(SignOrderListVo vo) {
        ((BaseActivity) getActivity()).showDialog("挂号单", vo.regDeptName + "（" + vo.doctorName + "）\n" + vo.name
                + "　" + vo.startDt + "\n排队号：" + vo.queueNo + "号", "确定", null, null, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AsyncTaskUtil.cancelTask(getSignListTask);
        // Both the list load and any pending sign-in are cancelled, since neither has a view to
        // update afterwards.
        AsyncTaskUtil.cancelTask(signTask);
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }

    class GetSignListTask extends AsyncTask<Void, Void, ResultModel<List<SignOrderListVo>>> {
        @Override
        protected ResultModel<List<SignOrderListVo>> doInBackground(Void... voids) {
            List<Object> params = new ArrayList<>();
            params.add(hospital.orgId);
            // When no user info is loaded, mpiId is sent as null.
            params.add(AppApplication.userInfoVo == null ? null : AppApplication.userInfoVo.mpiId);
            return HttpApi.parserArray(SignOrderListVo.class, "*.jsonRequest", "hcn.queueService", "getSignList", params);
        }

        @Override
        protected void onPostExecute(ResultModel<List<SignOrderListVo>> result) {
            // On a status other than 1, a toast is shown and the previous rows stay on screen.
            if (result.statue != 1) {
                result.showToast(baseContext);
                return;
            }
            // Clears the shared list first; a null result list then leaves it empty, so the empty
            // view shows.
            list.clear();
            if (result.list != null) {
                list.addAll(result.list);
            }
            // The adapter already holds this list, so a notify is enough to redraw it.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 签到：取得排队号后刷新列表
     */
    class SignTask extends AsyncTask<String, Void, ResultModel<String>> {
        @Override
        protected ResultModel<String> doInBackground(String... ids) {
            List<Object> params = new ArrayList<>();
            params.add(ids[0]);
            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.queueService", "signIn", params);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            // Status 1 means the sign-in went through; anything else shows the server's toast and
            // leaves the list as it is.
            if (result.statue == 1) {
                showToast("签到成功");
                // Reloads with the current hospital so the row picks up its new queue state.
                refresh(hospital);
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
