/*
 * Binds feature items to rows with an icon and a name, plus a description line whose visibility
 * depends on the type chosen at construction.
 */
package com.dallavan.hcn.pub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.my.IndexListVo;

import java.util.List;

/**
 * 功能列表：每行图标、名称；type 为 1 时名称下再显示说明
 */
public class FragmentGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<IndexListVo> list;
    /**
     * Fixed for the adapter's life; any value other than 1 hides the description.
     */
    private final int type;

    public FragmentGridAdapter(Context context, List<IndexListVo> list) {
        // The two-argument form uses type 0, so descriptions stay hidden.
        this(context, list, 0);
    }

    public FragmentGridAdapter(Context context, List<IndexListVo> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // The list must be non-null; it is held by reference and its size is read directly.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment_grid, parent, false);
        }
        IndexListVo vo = list.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(vo.imageRes);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.itemName);
        TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
        tvContent.setText(vo.itemContent);
        // GONE rather than INVISIBLE, so a hidden description takes no space and the row holds
        // only the icon and the name.
        tvContent.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
