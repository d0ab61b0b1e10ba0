/*
 * Shows hospital, department or doctor search results in rows that share the appointment search
 * layout. Results accumulate: addData appends to the internal list and clear empties it, and both
 * redraw the list. A new search therefore needs clear first, or the old rows stay.
 */
package com.dallavan.hcn.pub.adapter.appoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.app.appoint.AppointSearchVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约搜索的结果：医院、科室、医生
 */
public class AppointSearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<AppointSearchVo> data = new ArrayList<>();

    public AppointSearchAdapter(Context context, List<AppointSearchVo> data) {
        this.context = context;
        addData(data);
    }

    /**
     * This appends rather than replaces; a null list adds nothing but still refreshes the view.
     */
    public void addData(List<AppointSearchVo> list) {
        if (list != null) {
            data.addAll(list);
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
    public AppointSearchVo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_appoint_search, parent, false);
        }
        AppointSearchVo vo = data.get(position);
        // The most specific non-null name wins, in the order doctor, department, hospital; for
        // example, with doctorName null and departmentName "Cardiology", the row shows
        // "Cardiology" above the hospital name.
        String name = vo.doctorName != null ? vo.doctorName : vo.departmentName != null ? vo.departmentName : vo.hospitalName;
        ((TextView) convertView.findViewById(R.id.tv_search_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_search_hos)).setText(vo.hospitalName);
        return convertView;
    }
}
