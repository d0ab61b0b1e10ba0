/*
 * Adapts a list of message groups to rows showing each group's name with its count and the title
 * of its latest notification.
 */
package com.dallavan.hcn.pub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.message.MessageVo;

import java.util.List;

/**
 * 首页待办提醒：每组事务的名称、条数和最近一条
 */
public class AffairAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference and never null-checked, so it must be non-null; later changes appear after
     * notifyDataSetChanged.
     */
    private final List<MessageVo> list;

    public AffairAdapter(Context context, List<MessageVo> list) {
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
        // Only inflation is skipped for a recycled row; every field is rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_affair, parent, false);
        }
        // A business name "X" with count 3 reads "X（3）"; a group without a last notification shows
        // an empty second line.
        MessageVo vo = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_affair_name)).setText(vo.businessName + "（" + vo.count + "）");
        ((TextView) convertView.findViewById(R.id.tv_affair_last)).setText(
                vo.lastNotification == null ? "" : vo.lastNotification.title);
        return convertView;
    }
}
