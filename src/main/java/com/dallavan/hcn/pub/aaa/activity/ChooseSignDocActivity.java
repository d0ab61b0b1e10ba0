/*
 * Shows the family-doctor teams of one organisation and returns the one the user picks. onCreate
 * reads the organisation, builds the list, then loads its teams with GetTeamsTask. A tap on a row
 * sends the team's organisation and doctor data in two local broadcasts and closes the screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.OrganizationVo;
import com.dallavan.hcn.pub.aaa.activity.model.TeamModel;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;

import java.util.ArrayList;
import java.util.List;

/**
 * 签约：选择签约医生。Key1 为签约机构（OrganizationVo），列出机构的家医团队；选中后以广播
 * com.dallavan.mhealthp.sign.choosedoctor 把团队与团队长（签约医生）交给签约页。
 */
public class ChooseSignDocActivity extends BaseActivity {
    /**
     * Null when the extra is missing; then no load runs, the list stays empty and the default
     * title remains.
     */
    OrganizationVo organizationVo;
    ListView listview;
    List<TeamModel> teams = new ArrayList<>();
    GetTeamsTask getTeamsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_choose_sign_doc);
        organizationVo = (OrganizationVo) getIntent().getSerializableExtra("Key1");
        findView();
        if (organizationVo != null) {
            // Set after findView, so the organisation name replaces the default title.
            actionBar.setTitle(organizationVo.getOrgName());
            getTeamsTask = new GetTeamsTask("queryTeamsByOrgId");
            // This organisation id becomes params[0] of the task.
            getTeamsTask.execute(organizationVo.getOrgId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getTeamsTask);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("选择家庭医生");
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
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any row click chooses immediately; there is no confirm step.
                chooseTeam(teams.get(position));
            }
        });
    }

    private void chooseTeam(TeamModel team) {
        // A fresh OrganizationVo with only id and name, both taken from the team rather than from
        // organizationVo.
        OrganizationVo org = new OrganizationVo();
        org.setOrgId(team.getOrgId());
        org.setOrgName(team.getOrgName());
        Intent orgIntent = new Intent("com.dallavan.mhealthp.sign.chooseorg");
        orgIntent.putExtra("org", org);
        // The organisation broadcast is sent before the doctor broadcast.
        LocalBroadcastManager.getInstance(ChooseSignDocActivity.this).sendBroadcast(orgIntent);
        Intent intent = new Intent("com.dallavan.mhealthp.sign.choosedoctor");
        intent.putExtra("orgid", team.getOrgId());
        intent.putExtra("orgname", team.getOrgName());
        // The team leader's name and id are sent as the doctor.
        intent.putExtra("doctorname", team.getTeamLeaderName());
        intent.putExtra("doctorid", team.getTeamLeaderId());
        intent.putExtra("teamname", team.getTeamName());
        intent.putExtra("teamid", team.getTeamId());
        LocalBroadcastManager.getInstance(ChooseSignDocActivity.this).sendBroadcast(intent);
        back();
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return teams.size();
        }

        @Override
        public Object getItem(int position) {
            return teams.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows get all three texts set again on every call.
                convertView = View.inflate(baseContext, R.layout.aaa_item_sign_team, null);
            }
            TeamModel team = teams.get(position);
            ((TextView) convertView.findViewById(R.id.tv_team)).setText(team.getTeamName());
            ((TextView) convertView.findViewById(R.id.tv_doctor)).setText("团队长：" + team.getTeamLeaderName());
            ((TextView) convertView.findViewById(R.id.tv_organization)).setText(team.getOrgName());
            return convertView;
        }
    };

    /** 按机构 (queryTeamsByOrgId) 或按医生姓名 (queryTeamsByDoctorName) 查询家医团队 */
    class GetTeamsTask extends AsyncTask<String, Void, ResultModel<List<TeamModel>>> {
        /**
         * The remote method name is chosen per instance; this screen only uses queryTeamsByOrgId.
         */
        private final String method;

        GetTeamsTask(String method) {
            this.method = method;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<TeamModel>> doInBackground(String... params) {
            List<Object> list = new ArrayList<>();
            // The single positional parameter, the organisation id here.
            list.add(params[0]);
            return HttpApi2.parserArray(TeamModel.class, "*.jsonRequest", "pcn.teamService", method, list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<TeamModel>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // statue 1 is success; any other value shows the server's message.
            if (result.statue == 1) {
                // A null list becomes an empty one, so the adapter never reads null.
                teams = result.list == null ? new ArrayList<TeamModel>() : result.list;
                adapter.notifyDataSetChanged();
                if (teams.size() == 0) {
                    showToast("暂无数据");
                }
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
