/*
 * Lets the user pick a street and enter a detailed address, then broadcasts the result inside this
 * app and closes. The screen has two steps: step 1 shows the address form, and step 2 shows a
 * server-loaded street list. Tapping the street row moves to step 2 and starts GetDataTask.
 * Picking a list item fills the street and returns to step 1. The step field, setView() and the
 * action-bar confirm handler work together: setView() must run after every step change so the
 * visible panel and the confirm action match the current step.
 */
package com.dallavan.hcn.pub.activity.my.card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.my.CDRegionAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.my.card.CardRegionRequestVo;
import com.dallavan.hcn.pub.model.my.card.CardRegionReturnVo;
import com.dallavan.hcn.pub.util.StringUtils;

import java.util.ArrayList;

/**
 * 居住地区申请
 */
public class CDRegionActivity extends BaseActivity {
    /**
     * Holds the running street lookup so that the back action can cancel it when it leaves step 2.
     */
    private GetDataTask getDataTask;
    private ListView lv_1;
    private TextView tv_street;
    private RelativeLayout rl_1, rl_2;
    private EditText et_detail;
    private CardRegionRequestVo vo;
    private CDRegionAdapter adapter;
    /**
     * region ends up as "level:code:name" after a list pick, and the step-1 confirm installed by
     * setView() sends it. street is only a scratch buffer and is cleared right after each pick.
     */
    private String street = "", region = "";
    /**
     * step is 1 for the form and 2 for the street list. haveNot comes from the intent and is -1
     * when the extra is absent.
     */
    private int step = 1, haveNot;
    private String towncode;
    private ScrollView sv_1;
    private LinearLayout ll_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdregion);
        // With the default of -1, neither branch of the switch at the end of findView() runs, so
        // tv_street keeps the text from the layout.
        haveNot = getIntent().getIntExtra("HaveNot", -1);
        towncode = getIntent().getStringExtra("towncode");
        vo = new CardRegionRequestVo();
        // The request object is built once and sent unchanged by every lookup, so each visit to
        // step 2 asks for the same fixed code.
        vo.code = "4420";
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("居住地址");
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                // In step 2 the back arrow returns to the form instead of leaving. It cancels any
                // lookup still running and stops the title refresh before redrawing step 1.
                switch (step) {
                    case 1:
                        back();
                        break;
                    case 2:
                        step--;
                        AsyncTaskUtil.cancelTask(getDataTask);
                        actionBar.endTitleRefresh();
                        setView();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }
        });
        // This first confirm action stays active until setView() runs. It checks the visible
        // street text, treating the placeholder "街道" as not chosen, and builds region from the
        // towncode extra and that text. For example, towncode "T1" and street "S" give
        // "zhongfu:T1:S".
        actionBar.setRefreshTextView("确定", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                String street = tv_street.getText().toString();
                String detail = et_detail.getText().toString();
                if (TextUtils.isEmpty(street) || "街道".equals(street)) {
                    Toast.makeText(CDRegionActivity.this, "请选择街道", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(detail)) {
                    Toast.makeText(CDRegionActivity.this, "请填写详细地址", Toast.LENGTH_SHORT).show();
                } else {
                    region = "zhongfu" + ":" + towncode
                            + ":" + street;
                    if (!StringUtil.isEmpty(region)) {
                        // setPackage limits the broadcast to this app's own receivers. It carries
                        // region and the raw detail text, and back() then closes the screen.
                        Intent intent = new Intent("com.dallavan.mhealthp.my.card.applycard.cardaddress");
                        intent.setPackage(getPackageName());
                        intent.putExtra("region", region);
                        intent.putExtra("detail", et_detail.getText().toString());
                        sendBroadcast(intent);
                        back();
                    } else {
                        Toast.makeText(CDRegionActivity.this, "信息有误，请您核对", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        sv_1 = (ScrollView) findViewById(R.id.sv_1);
        lv_1 = (ListView) findViewById(R.id.lv_1);
        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        et_detail = (EditText) findViewById(R.id.et_detail);
        tv_street = (TextView) findViewById(R.id.tv_street);
        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is switched before the lookup starts. A new task is created on every
                // tap because an AsyncTask instance can be executed only once.
                step++;
                setView();
                getDataTask = new GetDataTask();
                getDataTask.execute();

            }
        });
        lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This local vo is the tapped list item and hides the request field of the same
                // name.
                CardRegionReturnVo vo = (CardRegionReturnVo) adapter.getItem(position);
                // Because street is emptied after every pick, tv_street shows only the latest
                // item's name. region is replaced by that item's level, code and name joined with
                // ":".
                street += vo.name;
                region = vo.level + ":" + vo.code + ":" + vo.name;
                tv_street.setText(street);
                street = "";
                // Going back to step 1 through setView() replaces the confirm action with the
                // region-based one.
                step--;
                setView();
            }
        });
        // haveNot 1 pre-fills the street and detail from the "townname" and "address" extras.
        // haveNot 0 shows the placeholder "街道", which the first confirm rejects.
        switch (haveNot) {
            case 0:
                tv_street.setText("街道");
                break;
            case 1:
                tv_street.setText(getIntent().getStringExtra("townname"));//原住地址街道
                et_detail.setText(getIntent().getStringExtra("address"));//原住地址详细地址
                break;
        }
    }

    /**
     * Switches the visible panel and the action-bar confirm to match step. Values other than 1 and
     * 2 change nothing.
     */
    void setView() {
        switch (step) {
            case 1:
                actionBar.setRefreshTextView("确定", new BsoftActionBar.Action() {
                    @Override
                    public void performAction(View view) {
                        // Unlike the first confirm, this one checks region, which only a list pick
                        // sets. Backing out of the list without picking leaves it empty, so the
                        // "请选择街道" toast appears.
                        if (!StringUtil.isEmpty(region)) {
                            if (!et_detail.getText().toString().equals("")) {
                                Intent intent = new Intent("com.dallavan.mhealthp.my.card.applycard.cardaddress");
                                intent.setPackage(getPackageName());
                                intent.putExtra("region", region);
                                // Before sending, the detail text is trimmed and its newlines are
                                // removed.
                                intent.putExtra("detail", et_detail.getText().toString().trim().replaceAll("\n", ""));
                                sendBroadcast(intent);
                                back();
                            } else {
                                Toast.makeText(CDRegionActivity.this, "请填写详细地址", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(CDRegionActivity.this, "请选择街道", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public int getDrawable() {
                        return 0;
                    }
                });
                sv_1.setVisibility(View.VISIBLE);
                ll_1.setVisibility(View.GONE);
                break;
            case 2:
                sv_1.setVisibility(View.GONE);
                ll_1.setVisibility(View.VISIBLE);
                // In step 2 the confirm text is blank and its action does nothing, so the list
                // cannot be submitted.
                actionBar.setRefreshTextView("", new BsoftActionBar.Action() {
                    @Override
                    public void performAction(View view) {

                    }

                    @Override
                    public int getDrawable() {
                        return 0;
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 请求城市数据
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<CardRegionReturnVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<CardRegionReturnVo>> doInBackground(Void... params) {
            // Runs off the main thread and sends the one reused request object wrapped in a list.
            ArrayList<CardRegionRequestVo> list = new ArrayList<CardRegionRequestVo>();
            list.add(vo);
            return HttpApi.parserArray(CardRegionReturnVo.class,
                    "*.jsonRequest", "hcn.healthpaycardService",
                    "getRegionalismCode", list);
        }

        @Override
        protected void onPostExecute(
                ResultModel<ArrayList<CardRegionReturnVo>> result) {
            super.onPostExecute(result);

            // A null result shows "加载失败". Status 1 with an empty list shows "暂无数据" and leaves any
            // earlier adapter in place. Status 1 with data installs a new adapter. Any other
            // status shows the server's message through showToast.
            if (result != null) {
                if (result.statue == 1) {
                    if (StringUtils.isEmpty(result.list)) {
                        Toast.makeText(baseContext, "暂无数据", Toast.LENGTH_SHORT).show();
                    } else {
                        adapter = new CDRegionAdapter(CDRegionActivity.this,
                                result.list);
                        lv_1.setAdapter(adapter);
                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
            // This sits after every branch, so the loading dialog opened in onPreExecute is closed
            // whatever the outcome.
            closeLoadingDialog();
        }
    }
}
