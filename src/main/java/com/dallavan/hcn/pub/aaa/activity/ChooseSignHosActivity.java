/*
 * Lists the organizations of one area and lets the user switch area through a drop-down of
 * streets, then pick an organization to sign with. onCreate reads the street list, the current
 * area name and the area id from the extras, builds the popup, wires the views and clicks, then
 * starts a GetHosTask for that id. Picking a street in the popup retitles the action bar and
 * starts a new GetHosTask with that street's key. Each successful result replaces listOrg and the
 * adapter data together. Tapping an organization sends it as a local broadcast and also opens
 * ChooseSignDocActivity with it.
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvomex.xlibs.core.bridge.IntentHelper;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.OrganizationVo;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.ChooseSignHosAdapter;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.StreetVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseSignHosActivity extends BaseActivity {
    /**
     * Replaced wholesale by each successful lookup and indexed by list position on click, so it
     * must hold the same items the adapter was given.
     */
    List<OrganizationVo> listOrg = new ArrayList<OrganizationVo>();
    ListView listview;
    ChooseSignHosAdapter chooseSignHosAdapter;
    /**
     * Only the most recently started task is kept here, and that is the one onDestroy cancels.
     */
    GetHosTask getHosTask;
    PopupWindow pp;
    String addressId;//当前地址ID
    String address;//当前地址名称
    /**
     * Each entry's text is shown as a popup row, and its key is sent as the area id when that row
     * is chosen.
     */
    List<StreetVo> listAddress = new ArrayList<StreetVo>();//区域街道
    LayoutInflater inflater;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the outstanding organization lookup through AsyncTaskUtil when the screen is
        // torn down.
        AsyncTaskUtil.cancelTask(getHosTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_choose_sign_hos);
        // Must be set before initPopupWindow, which inflates the popup layout with it.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        listOrg = new ArrayList<OrganizationVo>();
        // The extras must be present: getExtras() returning null would make these reads throw.
        // Key1 carries the street list, Key2 the area name and Key3 the area id.
        listAddress = (List<StreetVo>) getIntent().getExtras().getSerializable("Key1");
        address = getIntent().getExtras().getString("Key2");
        addressId = getIntent().getExtras().getString("Key3");
        // Order matters here: the popup needs the inflater, and setClick needs the action bar and
        // list view that findView looks up.
        initPopupWindow();
        findView();
        setClick();
        getHosTask = new GetHosTask();
        // The first load uses the area id passed in. Later loads come from popup rows.
        getHosTask.execute(addressId);
    }

    private void initPopupWindow() {
        //加载popView
        View popView = inflater.inflate(R.layout.popupwindow_address, null);
        // A tap on the popup's root view, outside the list rows, closes the popup.
        popView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pp.dismiss();
            }
        });
        ListView popListview = (ListView) popView.findViewById(R.id.listview);
        popListview.setBackgroundColor(getResources().getColor(R.color.white));
        popListview.setAdapter(new BaseAdapter() {

            @Override
            public View getView(final int i, View view, ViewGroup viewgroup) {
                TextView tv = new TextView(baseContext);
                tv.setTextSize(16);
                tv.setTextColor(getResources().getColor(R.color.theme_color));
                tv.setPadding(0, 40, 0, 40);
                tv.setText(listAddress.get(i).text);
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Choosing a street closes the popup, so the arrow goes back to down. The
                        // street becomes the title, and its key becomes the new area id to query.
                        actionBar.changTitleArrow(R.drawable.arrow_down1);
                        actionBar.setTitle(listAddress.get(i).text);
                        pp.dismiss();
                        getHosTask = new GetHosTask();
                        getHosTask.execute(listAddress.get(i).key);
                    }
                });
                return tv;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public Object getItem(int i) {
                return listAddress.get(i);
            }

            @Override
            public int getCount() {
                return listAddress.size();
            }
        });
        // The popup fills the screen and is anchored under the action bar in showPopuWindow.
        pp = new PopupWindow(popView);
        pp.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pp.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setClick() {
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
        actionBar.addAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(baseContext, SearchDoctorActivity.class);
                intent.putExtra("key1", true);
                startActivity(intent);
            }

            @Override
            public int getDrawable() {
                return R.drawable.top_search_p;
            }
        });
        // The click position is used directly as an index into listOrg.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Receivers must register on LocalBroadcastManager for this action and read the
                // organization under the "org" extra.
                intent.setAction("com.dallavan.mhealthp.sign.chooseorg");
                intent.putExtra("org", listOrg.get(position));
                LocalBroadcastManager.getInstance(ChooseSignHosActivity.this).sendBroadcast(intent);
                Bundle bundle =new Bundle();
                bundle.putSerializable("Key1",listOrg.get(position));
                IntentHelper.openClass(mContext,ChooseSignDocActivity.class,bundle);
            }
        });
        // The title starts as the area name from the extras. Tapping it opens or closes the street
        // popup.
        actionBar.setTitleClick(address, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopuWindow();
            }
        });
        actionBar.changTitleArrow(R.drawable.arrow_down1);
    }

    /**
     * Acts as a toggle: the arrow points up while the popup is open and down once it is closed.
     */
    private void showPopuWindow() {
        if (pp.isShowing()) {
            pp.dismiss();
            actionBar.changTitleArrow(R.drawable.arrow_down1);
        } else {
            pp.showAsDropDown(actionBar);
            actionBar.changTitleArrow(R.drawable.arrow_up);
        }
    }

    @Override
    public void findView() {
        findActionBar();
        listview = (ListView) findViewById(R.id.listview);
        // The adapter starts with null data and gets its list only through setData after a
        // successful lookup.
        chooseSignHosAdapter = new ChooseSignHosAdapter(this, null);
        listview.setAdapter(chooseSignHosAdapter);
    }

    private class GetHosTask extends AsyncTask<String, Void, ResultModel<List<OrganizationVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<OrganizationVo>> doInBackground(String... param) {
            // Builds the request body as a single map, {"areaId": id}, and sends it as
            // queryOrgsByAreaId on a background thread.
            List<Object> list = new ArrayList<Object>();
            Map<String, String> map = new HashMap<String, String>();
            map.put("areaId", param[0]);
            list.add(map);
            return HttpApi2.parserArray(OrganizationVo.class, "*.jsonRequest", "pcn.searchOrgDeptTeamService", "queryOrgsByAreaId", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<OrganizationVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // A statue of 1 means success. A null list keeps the previous organizations, and an
            // empty list clears the adapter and shows a toast. Any other status shows the result's
            // own message.
            if (result.statue == 1) {
                if (result.list != null) {
                    listOrg = result.list;
                    chooseSignHosAdapter.setData(listOrg);
                    if (listOrg.size() == 0) {
                        showToast("暂无数据");
                    }
                }
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
