/*
 * Binds each hospital record to one row of layout_appoint_hos_item_home. The base class supplies
 * row handling and the setText, loadImage and setOnClick helpers. bindView fills in the name,
 * address, distance, the level label from ModelCache, a network image and a type label, then
 * registers the row click with the item and its position.
 */
package com.dallavan.hcn.pub.adapter.appoint;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralvomex.xlibs.core.recycler.BaseAdapter;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.HomeHosVo;
import com.dallavan.hcn.pub.util.Md5Utils;

public class HomeHosAdapter extends BaseAdapter<HomeHosVo> {
    public HomeHosAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(View rowView, int position, HomeHosVo item) {
        setText(rowView, R.id.title, item.fullName);
        setText(rowView, R.id.address, item.address);
        // Distance arrives as metres in a string; "1234" shows as "1.23km". A null or empty
        // value shows as blank.
        if (TextUtils.isEmpty(item.distance)) {
            setText(rowView, R.id.distance, "");
        } else {
            setText(rowView, R.id.distance, String.format("%.2f", Float.valueOf(item.distance) / 1000) + "km");
        }
        setText(rowView, R.id.rank, ModelCache.getInstance().getHosLevelStr(item.level));
        // The image URL is the upload base, then avatarField, a comma, and a value that
        // Md5Utils.encryptPhoto computes from that same field. hos_default_iv is passed along with
        // it.
        loadImage(rowView, R.id.hos_iv, "http://app.hospital.example/hcn-web/upload/" + item.avatarField + "," + Md5Utils.encryptPhoto(item.avatarField), R.drawable.hos_default_iv);
        // Only nature "22" gets the 专科 label. Any other value, null included, gets 综合.
        if ("22".equals(item.nature)) {
            setText(rowView, R.id.hos_property, "专科");
        } else {
            setText(rowView, R.id.hos_property, "综合");
        }
        setOnClick(rowView, item, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_appoint_hos_item_home;
    }
}
