/*
 * Shows the logged-in resident's sign-up history with the newest first. onCreate registers a
 * receiver for the choose-doctor cancel broadcast, sets up the action bar and list, and starts
 * GetSignHistoryTask. That task queries querySignRecord with the user's mpiId in the background,
 * then on the UI thread sorts the result and installs a new SignHistoryAdapter. The same task
 * reruns when the cancel broadcast arrives or when the detail screen returns RESULT_OK. Tapping a
 * row copies its record into a SignApplyVo and opens SignHistoryDetailActivity with it.
 */
package com.dallavan.hcn.pub.aaa.activity.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.FamilymenberVo;
import com.dallavan.hcn.pub.aaa.activity.model.SignApplyVo;
import com.dallavan.hcn.pub.aaa.activity.model.SignHistoryVo;
import com.dallavan.hcn.pub.aaa.activity.model.SignInfo;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 签约记录
 *
 */
public class SignHistoryListActivity extends BaseActivity {
    ListView listview;
    SignHistoryAdapter adapter;
    /**
     * This is the list currently shown. It is replaced on every load, and the click handler
     * indexes it by position, so it must stay the same list that was given to the adapter.
     */
    ArrayList<SignHistoryVo> data;
    /**
     * Each refresh creates a fresh task because an AsyncTask instance can be executed only once.
     * The field holds only the latest one.
     */
    GetSignHistoryTask getSignHistoryTask;
    /**
     * Lives from onCreate to onDestroy and reloads the history whenever a choose-doctor
     * cancellation is broadcast.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dallavan.mhealthp.sign.choosedoctor.cancel")) {
                getSignHistoryTask = new GetSignHistoryTask();
                getSignHistoryTask.execute();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_signhistorylist);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallavan.mhealthp.sign.choosedoctor.cancel");
        // The receiver is registered before the first load, so a cancellation broadcast sent while
        // loading also triggers a reload.
        registerReceiver(broadcastReceiver, filter);

        findView();
        setClick();
        getSignHistoryTask = new GetSignHistoryTask();
        getSignHistoryTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate. Without it the receiver would keep a
        // reference to the destroyed activity.
        unregisterReceiver(broadcastReceiver);
    }

    private void setClick() {
        actionBar.setTitle("签约记录");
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
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The position matches data because setAdapter sorts this same list in place
                // before the adapter reads it.
                SignHistoryVo vo = data.get(position);
                Intent intent = new Intent(baseContext,
                        SignHistoryDetailActivity.class);
                FamilymenberVo familymenberVo = new FamilymenberVo();
                SignApplyVo signApplyVo = new SignApplyVo();

                // These resident fields go into the family-member part of the request object that
                // the detail screen receives.
                familymenberVo.setApplyId(vo.getApplyId());
                familymenberVo.setIdType(vo.getIdType());
                familymenberVo.setMpiId(vo.getMpiId());
                familymenberVo.setStatus(vo.getStatus());
                familymenberVo.setStreet(vo.getStreet());
                familymenberVo.setIdOrNo(vo.getIdOrNo());
                familymenberVo.setAvatar(vo.getAvatar());
                familymenberVo.setPersonName(vo.getPersonName());
                familymenberVo.setCity(vo.getCity());
                familymenberVo.setAddress(vo.getAddress());
                familymenberVo.setProvince(vo.getProvince());
                familymenberVo.setDistrict(vo.getDistrict());

                // These apply, organisation, team and doctor fields go into the sign-info part.
                SignInfo signInfo = new SignInfo();
                signInfo.setSignCycle(vo.getSignCycle());
                signInfo.setOrgName(vo.getOrgName());
                signInfo.setTeamId(vo.getTeamId());
                // Concatenating with "" turns the apply id into the String that SignInfo takes.
                signInfo.setApplyId(vo.getApplyId() + "");
                signInfo.setApplyDt(vo.getApplyDt());
                signInfo.setOrgId(vo.getOrgId());
                signInfo.setDoctorId(vo.getDoctorId());
                signInfo.setDoctorName(vo.getDoctorName());

                signApplyVo.setFamilymenberVo(familymenberVo);
                signApplyVo.setSignApply(signInfo);

                // The whole SignApplyVo travels as one extra, so putExtra requires it to be
                // Serializable or Parcelable.
                intent.putExtra("signApplyVo",signApplyVo);

                // onActivityResult ignores this request code, so any RESULT_OK return triggers a
                // reload.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void findView() {
        findActionBar();
        listview = (ListView) findViewById(R.id.listview);
    }

    private void setAdapter(ArrayList<SignHistoryVo> data) {
        // Sorts in place, newest apply date first, so the adapter and the click handler see the
        // same order.
        Collections.sort(data, new MyComparator());
        // Each load builds a new adapter instead of updating the old one.
        adapter = new SignHistoryAdapter(baseContext, data);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            getSignHistoryTask = new GetSignHistoryTask();
            getSignHistoryTask.execute();
        }
    }

    /**
     * 定义比较器
     */
    private class MyComparator implements Comparator<SignHistoryVo> {

        @Override
        public boolean equals(Object object) {
            return false;
        }

        /**
         * Newest apply date first. Equal dates give 0, but a parse failure gives 1, so the order
         * for such pairs depends on call order and the sort may reject the comparator as
         * inconsistent.
         */
        @Override
        public int compare(SignHistoryVo o1, SignHistoryVo o2) {
            Date date1, date2;
            try {
                // Both dates go through the shared DateUtil.format. If either fails to parse, the
                // catch path below is taken.
                date1 = DateUtil.format.parse(o1.getApplyDt());
                date2 = DateUtil.format.parse(o2.getApplyDt());
                return date2.compareTo(date1);
            } catch (ParseException e) {
                e.printStackTrace();
                return 1;
            }
        }
    }

    private class GetSignHistoryTask extends AsyncTask<Void, Void, ResultModel<ArrayList<SignHistoryVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<SignHistoryVo>> doInBackground(Void... voids) {
            List<Object> param = new ArrayList<>();
            // The only request parameter is the current user's mpiId, so AppApplication.userInfoVo
            // must already be set.
            param.add(AppApplication.userInfoVo.mpiId);
            return HttpApi2.parserArray(SignHistoryVo.class, "*.jsonRequest", "pcn.residentSignService",
                    "querySignRecord", param);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<SignHistoryVo>> model) {
            super.onPostExecute(model);
            // data starts empty so that an empty or failed result still installs an adapter and
            // clears the old rows.
            data = new ArrayList<>();
            // statue 1 with a non-null list counts as success. A non-empty list is shown, an empty
            // one gives a "no sign-up records" toast, and anything else gives a "query failed"
            // toast.
            if (model.statue == 1 && model.list != null) {
                if (model.list.size() > 0) {
                    data = model.list;
                } else {
                    Toast.makeText(baseContext, "签约信息为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(baseContext, "查询签约信息失败", Toast.LENGTH_SHORT).show();
            }
            // Runs on every outcome, so the list always reflects the latest query.
            setAdapter(data);
        }
    }
}
