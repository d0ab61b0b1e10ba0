/*
 * Lists the user's family-doctor consultations in two tabs, ongoing and finished, and opens the
 * detail screen for a tapped one. all holds the last list fetched from queryThemeList, and shown
 * holds what the current tab displays. The one adapter reads only shown, so every change to shown
 * is followed by notifyDataSetChanged. The list reloads in each onResume, so returning from a
 * detail screen fetches fresh statuses. query and setList are package-level hooks that the history
 * screen overrides.
 */
package com.dallavan.hcn.pub.activity.consultation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.consultation.ConsultationBean;
import com.dalroro.healthy.utils.IntentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的咨询：本人发起的家医咨询，分“咨询中”与“已结束”两页，点开看咨询详情。
 */
public class ConsultationTabAct extends BaseActivity {
    List<ConsultationBean> all = new ArrayList<>();
    List<ConsultationBean> shown = new ArrayList<>();
    /**
     * false selects the ongoing tab, which is also the starting tab.
     */
    boolean showFinished;
    TextView tvGoing, tvFinished;
    ListView listview;
    GetConsultationsTask getConsultationsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_tab);
        findView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getConsultationsTask = new GetConsultationsTask();
        // A new task starts on every resume, including the first one right after onCreate.
        getConsultationsTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getConsultationsTask);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("我的咨询");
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
        tvGoing = (TextView) findViewById(R.id.tv_going);
        tvFinished = (TextView) findViewById(R.id.tv_finished);
        tvGoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        tvFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        listview = (ListView) findViewById(R.id.listview);
        // adapter is set by a field initializer, so it already exists when findView runs inside
        // onCreate.
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped position indexes shown, the filtered list, not all.
                bundle.putSerializable("consultionbean", shown.get(position));
                // The "family" and "docInfoBean" extras this screen received are passed on
                // unchanged, together with gotype 0.
                bundle.putSerializable("family", getIntent().getSerializableExtra("family"));
                bundle.putSerializable("docInfoBean", getIntent().getSerializableExtra("docInfoBean"));
                bundle.putInt("gotype", 0);
                IntentHelper.openClass(ConsultationTabAct.this, ConsultationInfoAct.class, bundle);
            }
        });
        // Called last because it needs tvGoing, tvFinished and the adapter in place; the screen
        // starts on the ongoing tab.
        showTab(false);
    }

    void showTab(boolean finished) {
        showFinished = finished;
        tvGoing.setSelected(!finished);
        tvFinished.setSelected(finished);
        setList();
    }

    void setList() {
        shown = new ArrayList<>();
        for (ConsultationBean bean : all) {
            // Status "01" counts as ongoing, and anything else, null included, counts as finished.
            // For statuses "01", "02", "01", the ongoing tab shows two rows and the finished tab
            // shows one.
            if ("01".equals(bean.status) != showFinished) {
                shown.add(bean);
            }
        }
        // shown is a fresh list on each call, so the list the adapter read before is never changed
        // in place.
        adapter.notifyDataSetChanged();
    }

    /** 查询条件：本人发起的咨询 */
    Map<String, Object> query() {
        // Only the user's mpiId is sent here; the history screen adds its member and doctor ids to
        // this same map.
        Map<String, Object> map = new HashMap<>();
        map.put("mpiId", AppApplication.userInfoVo.mpiId);
        return map;
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated without a parent and reused when the list passes back a
                // convertView. Every text is reset on each call.
                convertView = View.inflate(baseContext, R.layout.item_consultation, null);
            }
            ConsultationBean bean = shown.get(position);
            ((TextView) convertView.findViewById(R.id.tv_doctor)).setText(bean.doctorName);
            ((TextView) convertView.findViewById(R.id.tv_member)).setText(bean.personName);
            ((TextView) convertView.findViewById(R.id.tv_desc)).setText(bean.serviceDesc);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(bean.createDt);
            ((TextView) convertView.findViewById(R.id.tv_status)).setText("01".equals(bean.status) ? "咨询中" : "已结束");
            return convertView;
        }
    };

    private class GetConsultationsTask extends AsyncTask<Void, Void, ResultModel<List<ConsultationBean>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<ConsultationBean>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            // The whole query map is the single positional parameter.
            list.add(query());
            return HttpApi2.parserArray(ConsultationBean.class, "*.jsonRequest", "pcn.imChatService", "queryThemeList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<ConsultationBean>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result.statue == 1) {
                // A null list becomes empty, so setList and getCount never see null. On failure,
                // the previous list stays and the server's message is shown as a toast.
                all = result.list == null ? new ArrayList<ConsultationBean>() : result.list;
                setList();
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
