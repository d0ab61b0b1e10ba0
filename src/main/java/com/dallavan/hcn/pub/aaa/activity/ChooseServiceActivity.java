/*
 * Lists service packages fetched once at start and, in choosing mode, lets the user tick several
 * and send them back. onCreate reads the mode extras, builds the action bar and list, then starts
 * GetServiceTask. Its onPostExecute replaces packages and refreshes the adapter, which reads that
 * field on every call. Item clicks flip the check flag on the bean itself, and confirm collects
 * the ticked beans into the broadcast.
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.SignHistoryDetailVo;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.ServicePackageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签约服务包。whereyoufrom：1 选择团队（teamid）提供的服务包，确定后以广播
 * com.dallavan.mhelthp.sign.chooseservice 把选中的包（servicelist）交给签约页；
 * 2 查看签约申请（applyId）的服务包；3 查看居民（Key1 为 mpiId）已签约的服务包。showchoose 为 false 时只查看。
 */
public class ChooseServiceActivity extends BaseActivity {
    ListView listview;
    /**
     * Replaced wholesale when loading finishes; because the adapter reads this field, the new list
     * shows after notifyDataSetChanged.
     */
    List<ServicePackageBean> packages = new ArrayList<>();
    /**
     * False unless the extra says otherwise, so the screen defaults to view-only.
     */
    boolean showchoose;
    int whereyoufrom;
    GetServiceTask getServiceTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_choose_service);
        showchoose = getIntent().getBooleanExtra("showchoose", false);
        // A missing extra means mode 1, the team's packages.
        whereyoufrom = getIntent().getIntExtra("whereyoufrom", 1);
        findView();
        getServiceTask = new GetServiceTask();
        getServiceTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getServiceTask);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle(showchoose ? "选择服务包" : "签约服务包");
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
        // The confirm button exists only in choosing mode.
        if (showchoose) {
            actionBar.setRefreshTextView("确定", new BsoftActionBar.Action() {
                @Override
                public void performAction(View view) {
                    confirm();
                }

                @Override
                public int getDrawable() {
                    return 0;
                }
            });
        }
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showchoose) {
                    // Toggling changes the bean in place, so the check state lasts only until
                    // packages is reloaded.
                    packages.get(position).setCheck(!packages.get(position).isCheck());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void confirm() {
        ArrayList<ServicePackageBean> chosen = new ArrayList<>();
        for (ServicePackageBean bean : packages) {
            if (bean.isCheck()) {
                chosen.add(bean);
            }
        }
        // With nothing ticked, warn and stay on the screen.
        if (chosen.size() == 0) {
            showToast("请选择服务包");
            return;
        }
        Intent intent = new Intent("com.dallavan.mhelthp.sign.chooseservice");
        // The ArrayList goes in as a Serializable extra, keeping the order of packages.
        intent.putExtra("servicelist", chosen);
        // LocalBroadcastManager delivers only within this app process; the screen closes right
        // after sending.
        LocalBroadcastManager.getInstance(ChooseServiceActivity.this).sendBroadcast(intent);
        back();
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public Object getItem(int position) {
            return packages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so every field, including the check icon, is set again on
                // each call and a reused row shows no stale values.
                convertView = View.inflate(baseContext, R.layout.aaa_item_choose_service, null);
            }
            ServicePackageBean bean = packages.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getSpPackName());
            ((TextView) convertView.findViewById(R.id.tv_price)).setText(StringUtil.isEmpty(bean.price) ? "" : "¥" + bean.price);
            ((TextView) convertView.findViewById(R.id.tv_object)).setText(bean.getSuitableObject());
            ((TextView) convertView.findViewById(R.id.tv_desc)).setText(bean.getPackDesc());
            ImageView check = (ImageView) convertView.findViewById(R.id.iv_check);
            // The check icon is hidden in view-only mode.
            check.setVisibility(showchoose ? View.VISIBLE : View.GONE);
            check.setImageResource(bean.isCheck() ? R.drawable.btn_checked_n : R.drawable.btn_checked_p);
            return convertView;
        }
    };

    private class GetServiceTask extends AsyncTask<Void, Void, ResultModel<List<ServicePackageBean>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<ServicePackageBean>> doInBackground(Void... params) {
            // Each remote service takes its parameters as a positional list.
            List<Object> list = new ArrayList<>();
            if (whereyoufrom == 2) { // 签约申请中的服务包
                list.add(getIntent().getStringExtra("applyId"));
                // Mode 2 fetches the whole apply record and keeps only its package list.
                ResultModel<SignHistoryDetailVo> detail = HttpApi2.parserData(SignHistoryDetailVo.class, "*.jsonRequest",
                        "pcn.residentSignService", "getSignRecordDetail", list);
                ResultModel<List<ServicePackageBean>> result = new ResultModel<>();
                // Status and message are copied over, so onPostExecute handles success and errors
                // the same way in every mode.
                result.statue = detail.statue;
                result.message = detail.message;
                if (detail.data != null) {
                    // With no detail data, the list stays null and is shown as empty.
                    result.list = detail.data.getApplyPackageInfo();
                }
                return result;
            } else if (whereyoufrom == 3) { // 居民已签约的服务包
                list.add(getIntent().getStringExtra("Key1"));
                return HttpApi2.parserArray(ServicePackageBean.class, "*.jsonRequest",
                        "pcn.pcnSignResidentPackService", "getSignResidentPack", list);
            }
            // Any mode other than 2 or 3 falls through to the team query, which takes a single map
            // holding teamId.
            Map<String, Object> map = new HashMap<>();
            map.put("teamId", getIntent().getStringExtra("teamid"));
            list.add(map);
            return HttpApi2.parserArray(ServicePackageBean.class, "*.jsonRequest",
                    "pcn.teamService", "getTeamSpPack", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<ServicePackageBean>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // statue 1 means success; any other value shows the server's message through
            // result.showToast.
            if (result.statue == 1) {
                // A null list becomes an empty one, so the adapter never reads null.
                packages = result.list == null ? new ArrayList<ServicePackageBean>() : result.list;
                adapter.notifyDataSetChanged();
                if (packages.size() == 0) {
                    showToast("暂无服务包");
                }
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
