/*
 * Shows organisation names in a list whose data can be swapped at any time through setData, which
 * also refreshes it.
 */
package com.dallavan.hcn.pub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.OrganizationVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 可签约的社区卫生服务中心列表
 */
public class ChooseSignHosAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Never null after construction: setData turns a null list into an empty one, so getCount
     * returns 0 rather than failing.
     */
    private List<OrganizationVo> data = new ArrayList<>();

    public ChooseSignHosAdapter(Context context, List<OrganizationVo> data) {
        this.context = context;
        setData(data);
    }

    /**
     * Keeps the given list by reference without copying it, then refreshes the list.
     */
    public void setData(List<OrganizationVo> data) {
        this.data = data == null ? new ArrayList<OrganizationVo>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OrganizationVo getItem(int position) {
        // Typed override, so callers get the organisation without a cast.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_sign_hos, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_org_name)).setText(data.get(position).getOrgName());
        return convertView;
    }
}
