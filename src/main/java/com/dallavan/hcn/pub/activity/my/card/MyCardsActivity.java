/*
 * Lists the cards of one person in a pull-to-refresh list: the family member passed in, else the
 * logged-in user. Users can add cards, delete them and show them as barcodes. Loading is a
 * two-step chain. GetDataTask fetches cards from hcn.person getCards. If one has type "03", it
 * hands off to GetRealCardTask, which queries hcn.healthpaycardService for IC cards and may
 * rewrite the "03" card numbers before the list is filled. listfirst and firstcard carry data
 * between the two tasks. Broadcasts from the add and edit screens update the adapter without a
 * reload, and DelTask deletes by list position.
 */
package com.dallavan.hcn.pub.activity.my.card;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.MyCardAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.my.CardVo;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.model.my.card.RealCardVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.GenerateBarcodes;
import com.dallavan.hcn.pub.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡列表
 */
public class MyCardsActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
    /**
     * 请求参数
     */
    FamilyVo familyVo;//传递进来的联系人

    WaterDropListView waterDropListView;
    MyCardAdapter adapter;
    Dialog builder;
    View viewDialog;

    GetDataTask getDataTask;
    DelTask delTask;
    private GetRealCardTask getRealCardTask;

    public LayoutInflater mLayoutInflater;
    ProgressBar emptyProgress;
    /**
     * Cards from the latest getCards response. They are held here until the IC card lookup
     * finishes and possibly edits them.
     */
    List<CardVo> listfirst;
    /**
     * The first card of type "03". Its cardNo is sent as healthCardId in the IC card lookup.
     */
    CardVo firstcard;
    /**
     * Set to true each time a load fills the adapter.
     */
    boolean firstLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_waterlist_nodriver);

        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        urlMap = new IndexUrlCache();
        familyVo = (FamilyVo) getIntent().getSerializableExtra("familyVo");

        findView();
        setClick();
        // The first load runs only when the network is available. Otherwise the list stays
        // unfilled until a pull refresh or an error-button click.
        if (CommonUtil.isNetworkAvailable(this)) {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallavan.mhealthp.my.card.add");
        filter.addAction("com.dallavan.mhealthp.my.card.edit");
        // Cards saved or edited elsewhere arrive here, so the list updates without another
        // getCards call.
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("卡管理");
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
        emptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
        adapter = new MyCardAdapter(this);
        waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
        waterDropListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        waterDropListView.setAdapter(adapter);
        waterDropListView.setWaterDropListViewListener(this);
        // Only pull-to-refresh is used, which is why onLoadMore is empty.
        waterDropListView.setPullLoadEnable(false);
        // The empty layout wraps the list to show loading, empty and error states. Its error
        // button reloads through mErrorClickListener.
        mEmptyLayout = new EmptyLayout(baseContext, waterDropListView);
        mEmptyLayout.setEmptyViewRes(R.layout.my_view_empty);//绑定自己的布局
        mEmptyLayout.setEmptyMessage("暂无卡信息", R.id.textViewMessage);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
    }

    void setClick() {
        // 添加卡；点一张卡出示它的条形码
        actionBar.setRefreshTextView("添加", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                // The family member is passed on so the new card is saved for the same person. The
                // card returns through the add broadcast.
                Intent intent = new Intent(baseContext, MyCardAddActivity.class);
                intent.putExtra("familyVo", familyVo);
                startActivity(intent);
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        waterDropListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardVo vo = (CardVo) parent.getItemAtPosition(position);
                // A FamilyVo can be used where a UserInfoVo is expected. The barcode caption shows
                // the family member's name, sex and birth date, else the logged-in user's.
                UserInfoVo owner = familyVo != null ? familyVo : AppApplication.userInfoVo;
                // The barcode is drawn from the card number at 1000 by 200.
                new CardCodePreViewDialog(MyCardsActivity.this, vo.cardNo,
                        GenerateBarcodes.creatBarcode(baseContext, vo.cardNo, 1000, 200, false),
                        null, null, owner.personName, owner.sex, owner.dob).show();
            }
        });
    }

    /**
     * 弹出删除框
     */
    public void performDelete(final CardVo vo, final int position) {
        // vo only supplies the type name for the message. When confirmed, the delete uses position
        // and looks the card up in the adapter again.
        showDialog("", "确定删除该" + ((ModelCache.getInstance().getCardTypeStr(vo.cardType)) + "吗？"), "确定",
                "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delTask = new DelTask(position, adapter.getItem(position).id);
                        delTask.execute();
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // Each refresh starts a new GetDataTask and overwrites the field, so onDestroy cancels
        // only the latest one.
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels running loads and deletes so their callbacks do not touch a destroyed screen,
        // then unregisters the receiver once.
        AsyncTaskUtil.cancelTask(getDataTask);
        AsyncTaskUtil.cancelTask(delTask);
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }


    /**
     * 接收卡新增和编辑的广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dallavan.mhealthp.my.card.add".equals(intent.getAction())) {
                CardVo vo = (CardVo) intent.getSerializableExtra("familyVo");
                // A card saved by MyCardAddActivity arrives under the key "familyVo" and is handed
                // to the adapter as it is.
                adapter.addData(vo);
            } else if ("com.dallavan.mhealthp.my.card.edit".equals(intent.getAction())) {
                CardVo vo = (CardVo) intent.getSerializableExtra("familyVo");
                // An edited card arrives under the same key and goes to changeData.
                adapter.changeData(vo);
            }
        }
    };
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking. onPause closes what this opens.
        MobclickAgent.onPageStart("MyCardsActivity");
        MobclickAgent.onResume(baseContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyCardsActivity");
        MobclickAgent.onPause(baseContext);
    }

    class GetRealCardTask extends AsyncTask<String, Void, ResultModel<List<RealCardVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<List<RealCardVo>> doInBackground(String... params) {
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<String, Object>();
            // The owner's certificate nationality, type and number are sent with firstcard's
            // number. GetDataTask sets firstcard before it starts this task.
            UserInfoVo owner = familyVo != null ? familyVo : AppApplication.userInfoVo;
            map.put("nationality", owner.certificate.source);
            map.put("docuType", owner.certificate.certificateType);
            map.put("docuId", owner.certificate.certificateNo);
            map.put("healthCardId", firstcard.cardNo);
            list.add(map);
            return HttpApi.parserArray(RealCardVo.class, "*.jsonRequest", "hcn.healthpaycardService", "queryIcCards", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<RealCardVo>> result) {
            super.onPostExecute(result);
            // Ends the refresh indicator here because GetDataTask returned early without stopping
            // it.
            waterDropListView.stopRefresh();
            // If the request fails, returns nothing or finds no IC cards, listfirst is shown
            // unchanged.
            if (result != null && result.statue == 1) {
                if (!StringUtils.isEmpty(result.list)) {
                    filterData(result.list);
                } else {
                    adapter.addData(listfirst);
                    firstLoad = true;
                }
            } else {
                adapter.addData(listfirst);
                firstLoad = true;
            }
        }
    }

    public void filterData(List<RealCardVo> list) {
        // Drops IC cards of type "1" in place. i steps back after each removal so the element that
        // shifts into slot i is checked. For example types ["1","1","2"] leave ["2"].
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type.equals("1")) {
                list.remove(i);
                i--;
            }
        }

        // If any IC cards remain, every "03" card in listfirst takes the icCardId of the first
        // remaining one. The list is then shown either way.
        if (!StringUtils.isEmpty(list)) {
            for (int i = 0; i < listfirst.size(); i++) {
                if ("03".equals(listfirst.get(i).cardType))
                    listfirst.get(i).cardNo = list.get(0).icCardId;
            }
        }
        adapter.addData(listfirst);
        firstLoad = true;
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<CardVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading state of the empty layout until onPostExecute picks the content,
            // empty or error view.
            showLoadingView();
        }

        @Override
        protected ResultModel<ArrayList<CardVo>> doInBackground(Void... arg0) {
            ArrayList<Object> list = new ArrayList<Object>();
            // The owner's mpiId is the only argument. If neither a family member nor a logged-in
            // user is set, the list is empty.
            if (familyVo != null) {
                list.add(familyVo.mpiId);
            } else if (AppApplication.userInfoVo != null) {
                list.add(AppApplication.userInfoVo.mpiId);
            }
            return HttpApi.parserArray(CardVo.class, "*.jsonRequest", "hcn.person", "getCards", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<CardVo>> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        listfirst = new ArrayList<>();
                        // listfirst now points at the server list, so GetRealCardTask and
                        // filterData edit those same CardVo objects.
                        listfirst = result.list;

                        // Only the first "03" card triggers the lookup. Returning here leaves
                        // filling the adapter and stopping the refresh to GetRealCardTask.
                        for (int i = 0; i < listfirst.size(); i++) {
                            if ("03".equals(listfirst.get(i).cardType)) {
                                firstcard = new CardVo();
                                firstcard = listfirst.get(i);
                                getRealCardTask = new GetRealCardTask();
                                getRealCardTask.execute();
                                return;
                            }
                        }
                        adapter.addData(listfirst);
                        firstLoad = true;
                    } else {
                        // A success with no cards shows the empty view. A statue other than 1, or
                        // a null result, shows the error view, whose button reloads.
                        showEmptyView();
                    }
                } else {
                    showErrorView();
                }
            } else {
                showErrorView();
            }
            // Reached only when no "03" card was found, so this path stops the refresh itself.
            waterDropListView.stopRefresh();
        }
    }

    private class DelTask extends AsyncTask<Void, Void, ResultModel<ArrayList<NullModel>>> {
        /**
         * Adapter position of the card. The request and the removal both use the item at this
         * position.
         */
        int postion;
        String id;

        public DelTask(int postion, String id) {
            this.postion = postion;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTitleRefresh();
        }

        @Override
        protected ResultModel<ArrayList<NullModel>> doInBackground(Void... voids) {
            CardVo vo = adapter.getItem(postion);
            ArrayList<Object> list = new ArrayList<Object>();
            // mpiId of the family member if one was passed, else of the logged-in user.
            list.add(familyVo != null ? familyVo.mpiId : AppApplication.userInfoVo.mpiId);
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The server identifies the card to delete by cardNo, source and cardType.
            map.put("cardNo", vo.cardNo);
            map.put("source", vo.source);
            map.put("cardType", vo.cardType);
            list.add(map);
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.person", "deleteCard", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<NullModel>> result) {
            // Ends the title spinner started in onPreExecute, whatever the outcome.
            actionBar.endTitleRefresh();
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    Toast.makeText(baseContext, "删除成功", Toast.LENGTH_SHORT).show();
                    // Removes the row at the stored position. If it was the last card, the empty
                    // view is shown.
                    adapter.remove(postion);
                    if (adapter.getCount() == 0) {
                        showEmptyView();
                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                // No response at all gives a generic failure toast. A server-side failure shows
                // its own message instead.
                Toast.makeText(baseContext, "删除失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
