/*
 * Lists residential street regions, one name per row, from a list the caller passes in.
 */
package com.dallavan.hcn.pub.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.my.card.CardRegionReturnVo;

import java.util.List;

/**
 * 居住地街道的列表：每行一个街道名称
 */
public class CDRegionAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, not copied, so changes the caller makes to it show after
     * notifyDataSetChanged. It must not be null, because getCount reads its size directly.
     */
    private List<CardRegionReturnVo> list;

    public CDRegionAdapter(Context context, List<CardRegionReturnVo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its name text is rewritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cdregion, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_region_name)).setText(list.get(position).name);
        return convertView;
    }
}
