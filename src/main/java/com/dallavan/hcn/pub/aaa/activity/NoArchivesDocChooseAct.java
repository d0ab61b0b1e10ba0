/*
 * Lets the user pick one doctor from a signing team and reports the choice back by local
 * broadcast. onCreate reads a SignApplyVo from extra Key1, and initUI sets up the action bar and
 * views and then starts GetTeamInfoTask. That task queries the team with the application's team id
 * and doctor id. On success it shows the member count and one row per member. Tapping a row
 * broadcasts that doctor's name and id and closes the screen. The task is kept in a field so that
 * onDestroy can cancel it.
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.SignApplyVo;
import com.dallavan.hcn.pub.aaa.activity.model.TeamMenberVo;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;

public class NoArchivesDocChooseAct extends BaseActivity {
    private LinearLayout llTeam;
    private TextView tvTeam;
    private SignApplyVo signApplyVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_act_noarchives_chooosedoc);
        // The extras must carry the application under Key1. The background task later reads the
        // team id and doctor id from it.
        signApplyVo = (SignApplyVo) getIntent().getExtras().getSerializable("Key1");
        initUI();
    }

    private void initUI() {
        findActionBar();
        actionBar.setTitle("选择医生");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }
        });

        tvTeam = (TextView) findViewById(R.id.tv_team);
        llTeam = (LinearLayout) findViewById(R.id.ll_team);
        // Started only after tvTeam and llTeam are found, because onPostExecute writes to both.
        getTeamInfoTask = new GetTeamInfoTask();
        getTeamInfoTask.execute();
    }

    private GetTeamInfoTask getTeamInfoTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getTeamInfoTask);
    }

    private void setTeammenber(ArrayList<TeamMenberVo> teammenberVos) {
        if (llTeam != null) {
            if (llTeam.getChildCount() >= 0) {
                // Clears earlier rows so that repeated calls do not stack duplicate members.
                llTeam.removeAllViews();
            }
        }
        for (final TeamMenberVo menber : teammenberVos) {
            View view = View.inflate(baseContext, R.layout.aaa_item_doctordetail_team, null);
            RoundImageView rivHead = (RoundImageView) view.findViewById(R.id.riv_head);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvType = (TextView) view.findViewById(R.id.tv_type);
            TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            // The avatar address is the upload path, then the file id, a comma and
            // Md5Utils.encryptPhoto of that id. A doctor placeholder is shown otherwise.
            BitmapUtil.showNetWorkImage(baseContext, rivHead, "http://app.portal.example/hcn-web/upload/" + menber.getAvatarFileId() + "," + Md5Utils.encryptPhoto(menber.getAvatarFileId()), R.drawable.avatar_none_doctor);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Receivers of this action get the name under "doctorname" and the id under
                    // "doctorId". back() then closes this screen.
                    Intent intent = new Intent("com.dallavan.mhealthp.sign.choosedoctor.noarchives");
                    intent.putExtra("doctorname", menber.getName());
                    intent.putExtra("doctorId", menber.docId);
                    LocalBroadcastManager.getInstance(NoArchivesDocChooseAct.this).sendBroadcast(intent);
                    NoArchivesDocChooseAct.this.back();
                }
            });

            tvName.setText(menber.getName());
            tvType.setText(menber.typeName);
            tvDesc.setText(menber.getIntroduce());
            llTeam.addView(view);
        }
    }

    @Override
    public void findView() {

    }

    private class GetTeamInfoTask extends AsyncTask<Void, Void, ResultModel<ArrayList<TeamMenberVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected ResultModel<ArrayList<TeamMenberVo>> doInBackground(Void... params) {
            List<Object> parmars = new ArrayList<>();
            // The parameter order is team id first, then doctor id.
            parmars.add(signApplyVo.getSignApply().getTeamId());
            parmars.add(signApplyVo.getSignApply().getDoctorId());
            return HttpApi2.parserArray(TeamMenberVo.class, "*.jsonRequest", "pcn.residentSignService", "querySignDoctor", parmars);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<TeamMenberVo>> result) {
            super.onPostExecute(result);
            // A successful but empty reply changes nothing and shows no toast. With three members
            // the heading reads "团队成员(3)".
            if (result.statue == 1 && result.list != null) {
                if (result.list.size() > 0) {
                    tvTeam.setText("团队成员(" + result.list.size() + ")");
                    setTeammenber(result.list);
                }
            } else {
                Toast.makeText(baseContext, "查询团队信息失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
