/*
 * Stand-in for the AIJK health mall SDK's goods page (opened by the action R.string.action_mall_detail with
 * the goods id as the long extra "Key1"): name, price and description from the platform server.
 */
package com.ralvomex.mall.view;

import android.os.Bundle;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.ralvomex.mall.model.ShopModel;
import com.ralvomex.mall.net.HttpMall;
import com.ralvomex.xlibs.core.net.OnRequestCallback;
import com.ralvomex.xlibs.model.NetResult;
import com.ralvomex.ylibs.core.BaseActivity;

import okhttp3.Call;

public class GoodsDetailAct extends BaseActivity {

    private long goodsCommonid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mall_goods_detail);
        addActionBar("商品详情");
        goodsCommonid = getIntent().getLongExtra("Key1", 0);
        new HttpMall(this, new OnRequestCallback() {
            @Override
            public void onFailure(Call call, int tag, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onSucsess(Call call, int tag, int page, String url, NetResult result) {
                ShopModel goods = (ShopModel) result.getResultData();
                ((TextView) findViewById(R.id.tv_goods_name)).setText(goods.goodsName);
                ((TextView) findViewById(R.id.tv_goods_price)).setText("¥" + goods.goodsPrice);
                ((TextView) findViewById(R.id.tv_goods_jingle)).setText(goods.goodsJingle);
            }
        }).HttpGetGoodsDetail(goodsCommonid);
    }
}
