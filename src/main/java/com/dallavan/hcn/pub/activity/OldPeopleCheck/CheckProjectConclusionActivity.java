/*
 * Loads and shows the conclusion and advice for one checkup record. onCreate reads the record
 * passed in the intent and starts GetDataTask. The task sends the record's ID card number and
 * checkup number to the server. On success it stores the parsed result and calls setData, which
 * fills the name, institution, result and advice text views. A failed or empty reply leaves the
 * layout as it was.
 */
package com.dallavan.hcn.pub.activity.OldPeopleCheck;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.OldPeopleCheckConclusionVo;
import com.dallavan.hcn.pub.model.PeopleCheckListVo;
import com.app.tanklib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckProjectConclusionActivity extends BaseActivity {
    PeopleCheckListVo mPeopleCheckListVo;
    OldPeopleCheckConclusionVo mOldPeopleCheckConclusionVo;


    TextView tv_name;
    TextView tv_org;
    TextView tv_tips;
    TextView tv_proposal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkconclusion);
        // The record must be read before the task starts, because doInBackground reads its idCard
        // and centerTjid on the worker thread.
        mPeopleCheckListVo = (PeopleCheckListVo) getIntent().getSerializableExtra("PeopleCheckListVo");
        findView();
        new GetDataTask().execute();
        setClick();
    }

    @Override
    public void findView() {
        findActionBar();

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_org = (TextView) findViewById(R.id.tv_org);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_proposal = (TextView) findViewById(R.id.tv_proposal);

    }

    private void setData() {
        if (mOldPeopleCheckConclusionVo != null) {
            // Each field is written only when it is non-empty, so a blank server value keeps
            // whatever text the layout already holds instead of clearing it.
            if (!StringUtil.isEmpty(mOldPeopleCheckConclusionVo.tjResult)) {
                tv_tips.setText(mOldPeopleCheckConclusionVo.tjResult);
            }
            if (!StringUtil.isEmpty(mOldPeopleCheckConclusionVo.tjSuggest)) {
                tv_proposal.setText(mOldPeopleCheckConclusionVo.tjSuggest);
            }

            if (!StringUtil.isEmpty(mOldPeopleCheckConclusionVo.personName)) {
                tv_name.setText(mOldPeopleCheckConclusionVo.personName);
            }


            if (!StringUtil.isEmpty(mOldPeopleCheckConclusionVo.checkUnitName)) {
                // The institution label is prefixed directly to the name with no separator. For
                // example, a unit name "X" is shown as "体检机构X".
                tv_org.setText("体检机构" + mOldPeopleCheckConclusionVo.checkUnitName);
            }


        }
    }


    private void setClick() {
        actionBar.setTitle("结论和建议");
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

    }



    private class GetDataTask extends AsyncTask<Object, Void, ResultModel<OldPeopleCheckConclusionVo>> {
        @Override
        protected ResultModel<OldPeopleCheckConclusionVo> doInBackground(Object... params) {
            List<Object> list = new ArrayList<>();
            // The argument order matters: the server method receives the ID card number first,
            // then the checkup number.
            list.add(mPeopleCheckListVo.idCard);
            list.add(mPeopleCheckListVo.centerTjid);//体检编号
            return HttpApi.parserData(OldPeopleCheckConclusionVo.class, "*.jsonRequest", "hcn.payTradeSynService", "getPeopleHealthCheckJGJY",
                    list);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(ResultModel<OldPeopleCheckConclusionVo> result) {
            // The dialog is closed before the result checks, so it is dismissed on failure as well
            // as success.
            closeLoadingDialog();
            // Only a reply with statue equal to 1 and non-null data is used. Any other reply
            // returns silently without a message to the user.
            if (null == result || result.statue != 1 || null == result.data) {
                return;
            }

            mOldPeopleCheckConclusionVo = result.data;
            setData();




        }
    }


}
