/*
 * Stand-in for the AIJK health mall SDK's mall home screen (com.ralvomex.AIJKMallMainAct; the SDK is not
 * in the tree and no registry serves it): all goods of the mall in a grid, from the platform server;
 * a tap opens the goods page (the action R.string.action_mall_detail, extra "Key1").
 */
package com.ralvomex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallavan.hcn.pub.R;
import com.ralvomex.mall.model.ShopModel;
import com.ralvomex.mall.net.HttpMall;
import com.ralvomex.mall.view.adapter.MallAdapter;
import com.ralvomex.xlibs.core.bridge.IntentHelper;
import com.ralvomex.xlibs.core.bridge.intents.MallIntent;
import com.ralvomex.xlibs.core.net.OnRequestCallback;
import com.ralvomex.xlibs.core.recycler.OnListItemPartClickListener;
import com.ralvomex.xlibs.model.NetResult;
import com.ralvomex.ylibs.core.BaseActivity;

import okhttp3.Call;

public class AIJKMallMainAct extends BaseActivity {

    private MallAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mall_goods);
        addActionBar("健康商城");
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerview);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new MallAdapter(this);
        adapter.setItemClick(new OnListItemPartClickListener() {
            @Override
            public void onListItemPartClick(View view, Object data, final int position) {
                final long id = ((ShopModel) data).getGoodsCommonid();
                IntentHelper.openClass(AIJKMallMainAct.this, new MallIntent() {
                    @Override
                    public String createUri(Context context) {
                        return context.getString(R.string.action_mall_detail);
                    }

                    @Override
                    public Intent createIntent() {
                        return new Intent().putExtra("Key1", id);
                    }
                });
            }
        });
        list.setAdapter(adapter);
        new HttpMall(this, new OnRequestCallback() {
            @Override
            public void onFailure(Call call, int tag, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onSucsess(Call call, int tag, int page, String url, NetResult result) {
                adapter.clear();
                adapter.addItems(result.getResultList());
            }
        }).HttpMall(1, 0, 0, 0, "", "", 0, 1, 100);
    }
}
