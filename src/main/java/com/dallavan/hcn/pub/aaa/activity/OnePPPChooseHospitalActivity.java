/*
 * Lets a resident pick one hospital to complete a signing that already has a community
 * organization and doctor. onCreate shows the organization and doctor from the extras and starts
 * GetHospitalTask, which loads the candidate hospitals for the community organization in Key3.
 * Tapping a row only records its index in chosen; the commit button then runs SaveTask, which
 * sends the application id and the chosen hospital's id. On success it broadcasts completion,
 * opens SignResultActivity with the doctor name and finishes. Both tasks are cancelled in
 * onDestroy.
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.content.Intent;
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
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.OrganizationVo;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.OnePPPBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签约：选择“1+1+1”组合的医院。Key1 签约申请 id，Key2 / Key3 签约的社区机构名称与 id，Key4 家庭医生。
 * 在社区机构之外再选一家医院，提交后签约完成。
 */
public class OnePPPChooseHospitalActivity extends BaseActivity {
    ListView listview;
    List<OrganizationVo> hospitals = new ArrayList<>();
    /**
     * Index into hospitals; -1 means nothing picked yet, and the value is kept when the list
     * reloads.
     */
    int chosen = -1;
    GetHospitalTask getHospitalTask;
    SaveTask saveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_oneppp_hospital);
        findView();
        getHospitalTask = new GetHospitalTask();
        getHospitalTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getHospitalTask);
        AsyncTaskUtil.cancelTask(saveTask);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("选择医院");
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
        ((TextView) findViewById(R.id.tv_organization)).setText(getIntent().getStringExtra("Key2"));
        ((TextView) findViewById(R.id.tv_doctor)).setText(getIntent().getStringExtra("Key4"));
        listview = (ListView) findViewById(R.id.listview);
        // The adapter field is initialized during construction, before onCreate, so it is already
        // non-null here although declared further down.
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the position and redraws the highlight; nothing is sent until
                // commit.
                chosen = position;
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.bt_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chosen starts at -1 and the list is empty until loading finishes, so an early
                // commit just shows this toast.
                if (chosen < 0) {
                    showToast("请选择医院");
                    return;
                }
                saveTask = new SaveTask();
                saveTask.execute();
            }
        });
    }

    /**
     * Reads the hospitals field on every call, so replacing that list and notifying is enough to
     * refresh the rows.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return hospitals.size();
        }

        @Override
        public Object getItem(int position) {
            return hospitals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(baseContext, R.layout.item_choose_sign_hos, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_org_name);
            name.setText(hospitals.get(position).getOrgName());
            // The background is set in both branches because rows are recycled; setting only the
            // highlight would leave it on a reused view.
            convertView.setBackgroundColor(position == chosen ? 0xFFD7F0E0 : 0x00000000);
            return convertView;
        }
    };

    private class GetHospitalTask extends AsyncTask<Void, Void, ResultModel<List<OrganizationVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<OrganizationVo>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            list.add(getIntent().getStringExtra("Key3"));
            // The community organization id from Key3 is the only argument.
            return HttpApi2.parserArray(OrganizationVo.class, "*.jsonRequest", "pcn.myResidentDoctorService", "queryNextStepOrgs", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<OrganizationVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result.statue == 1 && result.list != null) {
                // The whole list is replaced by the server's list rather than merged into the old
                // one.
                hospitals = result.list;
                adapter.notifyDataSetChanged();
            } else {
                result.showToast(baseContext);
            }
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, ResultModel<OnePPPBean>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<OnePPPBean> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            // Key1 must have been put as a long; a missing extra or one stored as another type
            // reads as 0.
            map.put("applyId", getIntent().getLongExtra("Key1", 0));
            // chosen was checked non-negative before this task started and indexes the list loaded
            // by GetHospitalTask.
            map.put("orgId", hospitals.get(chosen).getOrgId());
            // Both ids travel inside one map, which is the request's single argument.
            list.add(map);
            return HttpApi2.parserData(OnePPPBean.class, "*.jsonRequest", "pcn.myResidentDoctorService", "saveNextStep", list);
        }

        @Override
        protected void onPostExecute(ResultModel<OnePPPBean> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // Success is judged by statue == 1 alone.
            if (result.statue == 1) {
                // Completion is broadcast before opening the result screen, and finish removes
                // this screen from the back stack.
                sendBroadcast(new Intent("com.dallavan.mhealthp.sign.signcomplete"));
                Intent intent = new Intent(baseContext, SignResultActivity.class);
                intent.putExtra("doctorname", getIntent().getStringExtra("Key4"));
                startActivity(intent);
                finish();
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
