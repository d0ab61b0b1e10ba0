/*
 * Shows the resident's signed family doctor above the rest of that doctor's team. onCreate reads
 * the doctor and team extras and starts one background query for the team's members. onPostExecute
 * clears both containers and sorts each member into the doctor area or the team list by matching
 * docId, then writes the team count into the header. The query task is cancelled in onDestroy.
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.DoctorModel;
import com.dallavan.hcn.pub.aaa.activity.model.TeamMenberVo;
import com.dallavan.hcn.pub.aaa.activity.model.TeamModel;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭医生详情。extras "doctor"（DoctorModel，签约医生）与 "team"（TeamModel）：签约医生在上，团队成员在下。
 */
public class DoctorDetailActivity extends BaseActivity {
    DoctorModel doctor;
    TeamModel team;
    LinearLayout llTeam;
    GetTeamInfoTask getTeamInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_doctordetail);
        doctor = (DoctorModel) getIntent().getSerializableExtra("doctor");
        // Both extras are required: the task reads team and doctor in the background without null
        // checks.
        team = (TeamModel) getIntent().getSerializableExtra("team");
        findView();
        getTeamInfoTask = new GetTeamInfoTask();
        getTeamInfoTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getTeamInfoTask);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("医生详情");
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
        llTeam = (LinearLayout) findViewById(R.id.ll_team);
    }

    private View menberView(TeamMenberVo menber) {
        // Each call inflates a fresh row with no parent, so rows are never reused and each fetch
        // rebuilds them all.
        View view = View.inflate(baseContext, R.layout.aaa_item_doctordetail_team, null);
        BitmapUtil.showNetWorkImage(baseContext, (RoundImageView) view.findViewById(R.id.riv_head),
                Constants.getHcnUrl() + "upload/" + menber.getAvatarFileId(), R.drawable.avatar_none_doctor);
        ((TextView) view.findViewById(R.id.tv_name)).setText(menber.getName());
        ((TextView) view.findViewById(R.id.tv_type)).setText(menber.typeName);
        ((TextView) view.findViewById(R.id.tv_desc)).setText(menber.getIntroduce());
        return view;
    }

    private class GetTeamInfoTask extends AsyncTask<Void, Void, ResultModel<List<TeamMenberVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<TeamMenberVo>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            list.add(team.getTeamId());
            list.add(doctor.docId);
            // Arguments go in the order team id, then doctor id.
            return HttpApi2.parserArray(TeamMenberVo.class, "*.jsonRequest", "pcn.residentSignService", "querySignDoctor", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<TeamMenberVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result.statue == 1 && result.list != null) {
                LinearLayout llDoctor = (LinearLayout) findViewById(R.id.ll_doctor);
                // Both containers are emptied first so each result replaces rather than appends
                // rows.
                llDoctor.removeAllViews();
                llTeam.removeAllViews();
                for (TeamMenberVo menber : result.list) {
                    // A member whose docId equals the signed doctor's goes on top, while a null
                    // docId always lands in the team list; three members with one match produce
                    // the header 团队成员(2).
                    if (menber.docId != null && menber.docId.equals(doctor.docId)) {
                        llDoctor.addView(menberView(menber));
                    } else {
                        llTeam.addView(menberView(menber));
                    }
                }
                ((TextView) findViewById(R.id.tv_team)).setText("团队成员(" + llTeam.getChildCount() + ")");
            } else {
                // Any failure status or missing list shows one fixed message and leaves earlier
                // rows untouched.
                showToast("查询团队信息失败,请稍后再试");
            }
        }
    }
}
