/*
 * Shows health indicator ranges for the members of the user's family. onCreate shows a loading
 * view and runs GetFamilyInfoTask, which keeps only members whose status is "2". sortFamily then
 * moves the member whose mpiId came in the extras to the front, draws the header row and loads
 * that member's indicators. Tapping another header changes index, redraws the header row and loads
 * that member's data. familymenberVos and index are shared by the header and the tasks, and
 * onDestroy cancels both stored tasks.
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.FamilymenberVo;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.healthyindicators.HealthyIndicatorsBean;
import com.dallavan.hcn.pub.model.healthyindicators.HealthyIndicatorsDataBean;
import com.dallavan.hcn.pub.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HealthIndicatorsActivity extends BaseActivity {

    GetFamilyInfoTask getFamilyInfoTask;
    /**
     * Holds only members whose status is "2". After sortFamily, its order is the order of the
     * headers.
     */
    ArrayList<FamilymenberVo> familymenberVos;

    LinearLayout llHead;

    RelativeLayout rlAll;

    /**
     * Read from extra Key1. If no member matches it, the family order is left as the server
     * returned it.
     */
    String mpiId;//所选家庭成员的mpiid
    LinearLayout llHealthy;
    /**
     * The position in familymenberVos of the highlighted header. Its start value of 0 matches
     * sortFamily putting the chosen member first.
     */
    int index = 0;//已选家庭成员的索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_healthy_indicators);
        mpiId = getIntent().getStringExtra("Key1");
        initUI();

        rlAll = (RelativeLayout) findViewById(R.id.rel_data);
        // The load view stays up until the family query succeeds and finds at least one member
        // with status "2".
        showLoadView();
        getFamilyInfoTask = new GetFamilyInfoTask();
        getFamilyInfoTask.execute();

    }

    private void initUI() {
        addActionBar("健康指标");
        llHead = (LinearLayout) findViewById(R.id.ll_head);
        llHealthy = (LinearLayout) findViewById(R.id.detail);
    }

    @Override
    public void findView() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getFamilyInfoTask);
        AsyncTaskUtil.cancelTask(gethealthyDataTask);
    }

    /**
     * 将所选家庭成员移到列表首位，然后加载其健康数据
     */
    public void sortFamily() {
        FamilymenberVo temp = null;
        // Stops at the first member whose mpiId equals the requested one. If mpiId is null or no
        // member matches, temp stays null.
        for (FamilymenberVo familymenberVo : familymenberVos) {
            if (familymenberVo.getMpiId().equals(mpiId)) {
                temp = familymenberVo;
                break;
            }
        }
        if (temp != null) {
            // Removes the member and reinserts it at the front, so [A, B, C] with B chosen becomes
            // [B, A, C].
            familymenberVos.remove(temp);
            familymenberVos.add(0, temp);
        }
        initHead();
        gethealthyDataTask = new GetHealthyDataTask();
        // Loads data for the member at position 0, which is the chosen member whenever one
        // matched.
        gethealthyDataTask.execute(familymenberVos.get(0).getMpiId());
    }

    /**
     * 设置头列表
     */
    private void initHead() {
        // The whole row is rebuilt on each call, so only the entry at index uses the large, green
        // layout and every other entry uses the small, gray one.
        llHead.removeAllViews();
        for (int i = 0; i < familymenberVos.size(); i++) {
            View view;
            TextView tvName;
            if (i == index) {
                view = View.inflate(baseContext, R.layout.aaa_item_mydoctor_head, null);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvName.setTextColor(getResources().getColor(R.color.green20));
            } else {
                view = View.inflate(baseContext, R.layout.aaa_item_mydoctor_head_little, null);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvName.setTextColor(getResources().getColor(R.color.gray_text));
            }
            RelativeLayout llMain;
            RoundImageView rivHead;
            llMain = (RelativeLayout) view.findViewById(R.id.ll_main);
            rivHead = (RoundImageView) view.findViewById(R.id.riv_head);
            // The member whose id number equals the logged-in user's certificate number is
            // labelled "我" instead of by name.
            if (AppApplication.userInfoVo.certificate.certificateNo.equals(familymenberVos.get(i).getIdOrNo())) {
                tvName.setText("我");
            } else {
                tvName.setText(familymenberVos.get(i).getPersonName());
            }
            // The avatar address is the upload path followed by the member's avatar value, with a
            // placeholder drawable while it loads or if it fails.
            BitmapUtil.showNetWorkImage(baseContext, rivHead, "http://app.portal.example/hcn-web/upload/" + familymenberVos.get(i).getAvatar(), R.drawable.avatar_none);

            // The tag stores this header's position. The click handler compares it with index, so
            // tapping the header that is already selected does nothing.
            view.setTag(i);
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = (Integer) view.getTag();
                    if (index != id) {
                        index = id;
                        // The header row is redrawn before the new load starts, so the highlight
                        // moves right away. finalI is the same value as the tag.
                        initHead();

                        gethealthyDataTask = new GetHealthyDataTask();
                        gethealthyDataTask.execute(familymenberVos.get(finalI).getMpiId());
                    }
                }
            });
            llHead.addView(view);
        }
    }

    /**
     * 设置数据
     */
    private void setHealthyData(List<HealthyIndicatorsBean> lists) {
        // Replaces all shown data with one block per indicator type. Each block is headed by
        // typeName, and the divider line is hidden on the first block only.
        llHealthy.removeAllViews();
        for (int i = 0; i < lists.size(); i++) {
            HealthyIndicatorsBean bean = lists.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_healthy_indicators_item, null);
            TextView type = (TextView) view.findViewById(R.id.type);
            type.setText(bean.typeName);
            LinearLayout items = (LinearLayout) view.findViewById(R.id.item);
            View line = view.findViewById(R.id.line);

            if (i == 0) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }


            for (final HealthyIndicatorsDataBean bean_index : bean.getItemList()) {
                View view_item = LayoutInflater.from(this).inflate(R.layout.layout_healthy_indicators_data, null);
                TextView name = (TextView) view_item.findViewById(R.id.name);
                name.setText(bean_index.hpiName);
                TextView num = (TextView) view_item.findViewById(R.id.num);
                // Shows the normal range as lower-upper, so limits of 3.9 and 6.1 read "3.9-6.1".
                num.setText(bean_index.lowerLimit + "-" + bean_index.upperLimit);
                TextView unit = (TextView) view_item.findViewById(R.id.unit);
                unit.setText(bean_index.hpiUnit);
                items.addView(view_item);
            }
            llHealthy.addView(view);
        }
    }

    GetHealthyDataTask gethealthyDataTask;


    private class GetHealthyDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<HealthyIndicatorsBean>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<HealthyIndicatorsBean>> doInBackground(String... params) {
            List<Object> parmars = new ArrayList<>();
            // The only request parameter is the selected member's mpiId.
            parmars.add(params[0]);
            return HttpApi2.parserArray(HealthyIndicatorsBean.class, "*.jsonRequest", "pcn.appPcnHpiService", "residentHpiList", parmars);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HealthyIndicatorsBean>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // Clears the area before checking the result, so indicators from the previously
            // selected member never stay on screen.
            llHealthy.removeAllViews();
            if (result.statue == 1) {
                // An empty or failed reply shows a toast and leaves the indicator area empty.
                if (result.list != null && result.list.size() > 0) {
                    setHealthyData(result.list);
                } else {
                    Toast.makeText(baseContext, "暂无健康数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(baseContext, "获取健康数据失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private class GetFamilyInfoTask extends AsyncTask<Void, Void, ResultModel<ArrayList<FamilymenberVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<FamilymenberVo>> doInBackground(Void... params) {
            List<Object> parmars = new ArrayList<>();
            // Sends a fixed first parameter followed by the logged-in user's id.
            parmars.add("hcn.zhongshan");
            parmars.add(loginUserVo.userId);
            return HttpApi2.parserArray(FamilymenberVo.class, "*.jsonRequest", "pcn.residentSignService", "queryFamily", parmars);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FamilymenberVo>> result) {
            super.onPostExecute(result);
            // There are three outcomes: members found, an empty list, or a failed or null reply.
            // The last two end on the empty view.
            if (result.statue == 1 && result.list != null) {
                if (result.list.size() > 0) {
                    familymenberVos = new ArrayList<>();
                    for (FamilymenberVo familymenberVo : result.list) {
                        // Members with a null status or any status other than "2" are left out.
                        if (familymenberVo.getStatus() != null && familymenberVo.getStatus().equals("2")) {
                            familymenberVos.add(familymenberVo);
                        }
                    }
                    if(familymenberVos.size()>0){
                        sortFamily();
                        hideLoadView();
                    }else {
                        // When no member qualifies, the data area is hidden and the empty view is
                        // shown instead.
                        rlAll.setVisibility(View.GONE);
                        showEmptyView("暂无健康指标", R.drawable.icon_no_data);
                    }
                } else {
                    Toast.makeText(baseContext, "没有家人信息", Toast.LENGTH_SHORT).show();
                    showEmptyView("暂无健康指标", R.drawable.icon_no_data);
                }
            } else {
                Toast.makeText(baseContext, "查询家人信息失败", Toast.LENGTH_SHORT).show();
                showEmptyView("暂无健康指标", R.drawable.icon_no_data);
            }
        }
    }
}
