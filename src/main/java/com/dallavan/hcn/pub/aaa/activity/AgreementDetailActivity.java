/*
 * Shows a signing agreement between a resident and a family-doctor team. onCreate takes the
 * optional person from Key4, fills what it can and starts one background task. The task always
 * fetches the team by Key2, and fetches the person by Key1 and Key3 only when Key4 was absent.
 * onPostExecute fills party A from a fetched person, then party B from the team, and each half
 * fails with its own toast without blocking the other.
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.TeamModel;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.SignPersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 签约协议详情。Key1 居民 mpiId，Key2 签约团队，Key3 已签约时的签约 id，Key4 尚未签约时签约页填好的居民信息
 * （SignPersonBean），Key5 为 true 时协议已解约。甲方为居民，乙方为家医团队。
 */
public class AgreementDetailActivity extends BaseActivity {
    SignPersonBean personBean;
    GetAgreementTask getAgreementTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_agreement_detail);
        // Without Key4 the person fields stay blank until the task's lookup succeeds.
        personBean = (SignPersonBean) getIntent().getSerializableExtra("Key4");
        findView();
        getAgreementTask = new GetAgreementTask();
        getAgreementTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getAgreementTask);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("签约协议");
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
        // The terminated label appears only when Key5 is true; a missing extra counts as false.
        findViewById(R.id.tv_state).setVisibility(getIntent().getBooleanExtra("Key5", false) ? View.VISIBLE : View.GONE);
        setPerson();
    }

    private void setPerson() {
        // Runs from findView and again after a successful person fetch; with no person it leaves
        // the layout's text as it is.
        if (personBean == null) {
            return;
        }
        setText(R.id.tv_name, personBean.personName);
        setText(R.id.tv_cardtype, personBean.idCardType);
        setText(R.id.tv_cardnumber, personBean.idCard);
        setText(R.id.tv_phonenumber, personBean.phoneNo);
        setText(R.id.tv_address, personBean.address);
    }

    /** 乙方（团队），以及已签约时平台留存的甲方信息 */
    private class GetAgreementTask extends AsyncTask<Void, Void, ResultModel<TeamModel>> {
        /**
         * Stays null when Key4 supplied the person, which tells onPostExecute to skip the party A
         * branch entirely.
         */
        ResultModel<SignPersonBean> person;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<TeamModel> doInBackground(Void... params) {
            // The person lookup sends mpiId first and sign id second, on the same background
            // thread before the team request.
            if (personBean == null) {
                List<Object> list = new ArrayList<>();
                list.add(getIntent().getStringExtra("Key1"));
                list.add(getIntent().getStringExtra("Key3"));
                person = HttpApi2.parserData(SignPersonBean.class, "*.jsonRequest", "pcn.residentSignService", "getSignPersonInfo", list);
            }
            List<Object> list = new ArrayList<>();
            list.add(getIntent().getStringExtra("Key2"));
            // The team request runs in every case, so party B is filled whether or not Key4 was
            // given.
            return HttpApi2.parserData(TeamModel.class, "*.jsonRequest", "pcn.teamService", "getTeamById", list);
        }

        @Override
        protected void onPostExecute(ResultModel<TeamModel> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // A failed person lookup only toasts; the team fields below are still filled.
            if (person != null) {
                if (person.statue == 1 && person.data != null) {
                    personBean = person.data;
                    setPerson();
                } else {
                    person.showToast(baseContext);
                }
            }
            // Team name, leader and organization fill party B; a status other than 1 or missing
            // data shows the model's own message.
            if (result.statue == 1 && result.data != null) {
                setText(R.id.tv_team, result.data.getTeamName());
                setText(R.id.tv_doctor, result.data.getTeamLeaderName());
                setText(R.id.tv_organization, result.data.getOrgName());
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
