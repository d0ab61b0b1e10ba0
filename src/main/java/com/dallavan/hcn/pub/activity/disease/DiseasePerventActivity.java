/*
 * Shows the disease-control menu, where each image tile leads to its own page. Six tiles start
 * WebActivity with a heading, "later_service" under "old_man" and a page address. The first three
 * of these addresses are inline strings, and the rest come from Constants. The inoculation tile
 * runs GetDataTask, which looks up the signed-in user's vaccination records by mpiId. On a
 * successful reply it opens BabyListActivity if any records came back, otherwise AddBabyActivity.
 * Layout inflation, view lookup and action-bar setup must happen in that order, as onCreate does
 * them.
 */
package com.dallavan.hcn.pub.activity.disease;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.AddBabyVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 疾病防控
 */
public class DiseasePerventActivity extends BaseActivity {

    /**
     * setContentView has to come first so findView can resolve the tile ids, and setClick follows
     * findView because it uses the action bar looked up there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_prevent);
        findView();
        setClick();
    }

    /**
     * Binds a separate click listener to each tile; the tiles share no state, so their listeners
     * are independent of one another.
     */
    @Override
    public void findView() {
        findActionBar();

        // 预防接种门诊
        ImageView iv_inoculation = (ImageView) findViewById(R.id.iv_inoculation);
        iv_inoculation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh task per tap is needed because an AsyncTask can only be executed once;
                // tapping twice launches two separate lookups.
                new GetDataTask().execute();
            }
        });
        // 儿童疫苗注射时间表
        ImageView iv_children_vaccin = (ImageView) findViewById(R.id.iv_children_vaccin_time);
        iv_children_vaccin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The web tiles all hand WebActivity the same keys: "title" for the heading,
                // "old_man" fixed at "later_service", and "url" for the page; tiles differ only in
                // title and url.
                Intent intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "儿童疫苗注射时间");
                intent.putExtra("old_man", "later_service");
                intent.putExtra("url", "http://weixin.cdc.example/index.php?s=/addon/Dianli/Dianli/times.html");
                startActivity(intent);
            }
        });
        // 儿童免疫规划疫苗
        ImageView iv_children_project = (ImageView) findViewById(R.id.iv_children_project_time);
        iv_children_project.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "儿童免疫规划疫苗");
                intent.putExtra("old_man", "later_service");
                intent.putExtra("url", "https://mp.weixin.qq.com/s?__biz=MzIxMjAyMTY3NQ==&mid=208389002&idx=1&sn=b125e7ea1e6425039e7f827efc3ca8e9#rd");
                startActivity(intent);
            }
        });
        // 免疫接种门诊
        ImageView iv_immunity = (ImageView) findViewById(R.id.iv_immunity_time);
        iv_immunity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "免疫接种门诊");
                intent.putExtra("old_man", "later_service");
                intent.putExtra("url", "http://weixin.cdc.example/index.php?s=/addon/Dianli/Immenu/cacelist.html");
                startActivity(intent);
            }
        });
        // 狂犬病接种门诊
        ImageView iv_rabies = (ImageView) findViewById(R.id.iv_rabies_time);
        iv_rabies.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "狂犬病接种门诊");
                intent.putExtra("old_man", "later_service");
                // From here on the page address is read from a Constants field, so editing that
                // field changes what this tile opens.
                intent.putExtra("url", Constants.disease_dog_url);
                startActivity(intent);
            }
        });
        // 艾滋病防控指南
        ImageView iv_aids_control = (ImageView) findViewById(R.id.iv_ai_control);
        iv_aids_control.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "艾滋病防治指南");
                intent.putExtra("old_man", "later_service");
                intent.putExtra("url", Constants.disease_hiv_tips);
                startActivity(intent);
            }
        });
        // 全市消毒除害公司
        ImageView iv_disinfect = (ImageView) findViewById(R.id.iv_city_disinfect_com);
        iv_disinfect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "全市消毒除害公司");
                intent.putExtra("old_man", "later_service");
                intent.putExtra("url", Constants.disease_kill_company);
                startActivity(intent);
            }
        });
        // 血吸虫病咨询等
        ImageView iv_schis_con = (ImageView) findViewById(R.id.iv_Schistosome_Consultation);
        iv_schis_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "血吸虫病咨询");
                intent.putExtra("old_man", "later_service");
                intent.putExtra("url", Constants.disease_blood_con);
                startActivity(intent);
            }
        });
    }

    /**
     * Gives the action bar its title and a back action; it relies on findView having already
     * located the action bar.
     */
    private void setClick() {
        actionBar.setTitle("疾病防控");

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

    /**
     * Performs the vaccination lookup in the background. The loading dialog is shown before the
     * request and closed once the reply reaches the main thread, where the destination screen is
     * chosen.
     */
    private class GetDataTask extends AsyncTask<Object, Void, ResultModel<ArrayList<AddBabyVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<AddBabyVo>> doInBackground(Object... params) {
            // The server receives a list with one map whose only key is "mpiId"; the reply of
            // findVaccinateByMpiId on hcn.payTradeSynService is parsed into a list of AddBabyVo.
            List<Object> paramList = new ArrayList<>();
            HashMap<String, String> paramMap = new HashMap<>();
            // A signed-in user is a precondition, because AppApplication.userInfoVo is read here
            // on the worker thread.
            paramMap.put("mpiId", AppApplication.userInfoVo.mpiId);
            paramList.add(paramMap);
            return HttpApi.parserArray(AddBabyVo.class, "*.jsonRequest", "hcn.payTradeSynService",
                    "findVaccinateByMpiId", paramList);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<AddBabyVo>> result) {
            // Closing the dialog first ensures it goes away for every outcome, even a null result.
            closeLoadingDialog();
            // Nothing happens for a null result or a statue other than 1, so the user simply stays
            // here. With statue 1, three returned records lead to BabyListActivity, and a null or
            // empty list leads to AddBabyActivity; the records themselves are not passed on.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        Intent intent = new Intent(DiseasePerventActivity.this, BabyListActivity.class);
                        startActivity(intent);
                    } else {

                        Intent intent = new Intent(DiseasePerventActivity.this, AddBabyActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    }
}
