/*
 * Renders strings as list rows and highlights the row equal to currentFilter when type is 1.
 */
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
 * 文字列表：type 0 为搜索时的联想词；type 1 为筛选菜单，当前选中的一项（currentFilter）高亮。
 * 给出的列表按引用持有：调用方后来往里加的项也会显示
 */
public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> data;
    /**
     * Only the value 1 changes how rows are coloured.
     */
    private final int type;
    private String currentFilter;

    public FilterAdapter(Context context, List<String> data, int type) {
        this.context = context;
        this.type = type;
        // A null list is replaced by a fresh one; otherwise the caller's list is shared, so
        // clear() empties it as well.
        this.data = data != null ? data : new ArrayList<String>();
    }

    public void addData(List<String> data) {
        if (data != null) {
            this.data.addAll(data);
        }
        // Refreshes even when nothing was added.
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public String getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Does not refresh; call notifyDataSetChanged afterwards for the highlight to move.
     */
    public void setCurrentFilter(String currentFilter) {
        this.currentFilter = currentFilter;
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
        TextView text = (TextView) convertView.findViewById(R.id.tv_filter);
        text.setText(data.get(position));
        // Type 0 never highlights, and a null currentFilter matches no row because equals(null) is
        // false.
        boolean current = type == 1 && data.get(position).equals(currentFilter);
        // The colour is set on every bind, so a recycled row that was highlighted is reset to the
        // normal colour.
        text.setTextColor(context.getResources().getColor(current ? R.color.colorPrimaryDark : R.color.black_text));
        return convertView;
    }
}
