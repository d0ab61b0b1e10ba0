/*
 * Stand-in for the AIJK health mall SDK (com.ralvomex.mall): the goods grid's adapter, picture, name
 * and price of each item; a tap tells the item click listener.
 */
package com.ralvomex.mall.view.adapter;

import android.content.Context;
import android.view.View;

import com.dallavan.hcn.pub.R;
import com.ralvomex.mall.model.ShopModel;
import com.ralvomex.xlibs.core.recycler.BaseAdapter;

public class MallAdapter extends BaseAdapter<ShopModel> {

    public MallAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_mall_goods;
    }

    @Override
    public void bindView(View view, int position, ShopModel item) {
        setText(view, R.id.tv_goods_name, item.goodsName);
        setText(view, R.id.tv_goods_price, "¥" + item.goodsPrice);
        if (item.goodsImage != null && !item.goodsImage.isEmpty()) {
            loadImage(view, R.id.iv_goods, item.goodsImage, R.drawable.mall_error);
        }
        setOnClick(view, item, position);
    }
}
