package com.dallavan.hcn.pub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索时的联想词列表
 */
public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> data = new ArrayList<>();
    private final int type;

    public FilterAdapter(Context context, List<String> data, int type) {
        this.context = context;
        this.type = type;
        addData(data);
    }

    public void addData(List<String> data) {
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_string, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_filter)).setText(data.get(position));
        return convertView;
    }
}
