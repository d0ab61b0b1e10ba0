/*
 * Presents a grid of disease-prevention tiles and sends the user to a page for each one. Six tiles
 * open WebActivity with a title, a fixed "old_man" value of "later_service" and a page address,
 * some taken from Constants and some written inline. The inoculation tile instead runs
 * GetDataTask. That task asks the server for the vaccination records of the signed-in user's
 * mpiId. On success it opens BabyListActivity when records exist or AddBabyActivity when none do.
 * onCreate must inflate the layout before findView looks up views, and findView calls
 * findActionBar before setClick touches actionBar.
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
 * 预防接种
 */
public class CenterOfDiseaseActivity extends BaseActivity {

    /**
     * The order matters: findViewById in findView only finds the tiles after setContentView has
     * inflated the layout, and setClick configures the action bar that findView has already looked
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centerofdisease);
        findView();
        setClick();
    }

    /**
     * Each tile gets its own anonymous listener; a tap either starts a network lookup or launches
     * WebActivity directly, and no listener depends on another having run.
     */
    @Override
    public void findView() {
        findActionBar();

        // 预防接种门诊
        ImageView iv_inoculation = (ImageView) findViewById(R.id.iv_inoculation);
        iv_inoculation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task is created on every tap because an AsyncTask instance can be executed
                // only once; repeated taps start independent lookups.
                new GetDataTask().execute();
            }
        });
        // 儿童疫苗注射时间表
        ImageView iv_children_vaccin = (ImageView) findViewById(R.id.iv_children_vaccin_time);
        iv_children_vaccin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every web tile passes the same three extras: the heading to show, the constant
                // "later_service" under "old_man", and the page to load; only title and url change
                // between tiles.
                Intent intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "儿童疫苗注射时间");
                intent.putExtra("old_man", "later_service");
                intent.putExtra("url", Constants.disease_child_time);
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
                intent.putExtra("url", Constants.disease_child_plan);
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
                intent.putExtra("url", Constants.disease_inoculation_url);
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
                // From this tile on, the page address is written inline rather than read from
                // Constants, so changing it means editing the string here.
                intent.putExtra("url", "http://weixin.cdc.example/index.php?s=/addon/Dianli/Doghurt/cacelist.html");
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
                intent.putExtra("url", "http://weixin.cdc.example/index.php?s=/addon/Dianli/Dianli/catelists/cate_id/10.html");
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
                intent.putExtra("url", "http://weixin.cdc.example/index.php?s=/addon/Dianli/Dianli/catelists/cate_id/16.html");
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
                intent.putExtra("url", "http://weixin.cdc.example/index.php?s=/addon/Dianli/Xue/cacelist.html");
                startActivity(intent);
            }
        });

    }

    /**
     * Sets the screen title and the back button; it needs actionBar to have been found already,
     * which is why onCreate calls it after findView.
     */
    private void setClick() {
        actionBar.setTitle("预防接种");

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
     * Runs the vaccination-record lookup off the main thread: onPreExecute shows the loading
     * dialog, doInBackground performs the blocking request, and onPostExecute, back on the main
     * thread, hides the dialog and picks the next screen.
     */
    private class GetDataTask extends AsyncTask<Object, Void, ResultModel<ArrayList<AddBabyVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<AddBabyVo>> doInBackground(Object... params) {
            // The request arguments are a one-element list holding a map with the single key
            // "mpiId"; parserArray reads the reply of method findVaccinateByMpiId on service
            // hcn.payTradeSynService as a list of AddBabyVo.
            List<Object> paramList = new ArrayList<>();
            HashMap<String, String> paramMap = new HashMap<>();
            // Requires a signed-in user, since AppApplication.userInfoVo is dereferenced here on
            // the worker thread.
            paramMap.put("mpiId", AppApplication.userInfoVo.mpiId);
            paramList.add(paramMap);
            return HttpApi.parserArray(AddBabyVo.class, "*.jsonRequest", "hcn.payTradeSynService",
                    "findVaccinateByMpiId", paramList);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<AddBabyVo>> result) {
            // The dialog is closed before any check, so it disappears for every outcome, including
            // a null result.
            closeLoadingDialog();
            // A null result or any statue other than 1 leaves the user on this screen with no
            // message. With statue 1, a list of two records opens BabyListActivity, while a null
            // or empty list opens AddBabyActivity; neither intent carries the records.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        Intent intent = new Intent(CenterOfDiseaseActivity.this, BabyListActivity.class);
                        startActivity(intent);
                    } else {

                        Intent intent = new Intent(CenterOfDiseaseActivity.this, AddBabyActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    }
}
