/*
 * Lists feedback question types, with each row showing the item's text in tv_type.
 */
package com.dallavan.hcn.pub.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.my.QuestionTypeItemsVo;

import java.util.List;

/**
 * 反馈问题类型的列表：每行一个类型名称
 */
public class QuestionTypeAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is kept by reference, so the caller's list and the adapter hold the same data. It
     * must be non-null because getCount calls size on it.
     */
    private List<QuestionTypeItemsVo> items;

    public QuestionTypeAdapter(Context context, List<QuestionTypeItemsVo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled one; otherwise the old row is refilled
        // with this position's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_type, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(items.get(position).text);
        return convertView;
    }
}
