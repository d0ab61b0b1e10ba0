/*
 * Filters a fixed set of appointment records for a search box. The full set is kept in all and the
 * matching subset in shown, and the count, item and row-view callbacks read only shown. addData
 * replaces both lists and filter rebuilds shown from all, and each of them then calls
 * notifyDataSetChanged so the list redraws.
 */
package com.dallavan.hcn.pub.adapter.appoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.searchbox.SearchAdapter;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.app.appoint.AppointHistoryVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约记录的搜索结果：按医院、科室、就诊人、医生名过滤
 */
public class AppointHistoryAdapter extends SearchAdapter {
    private final Context context;
    /**
     * This is the master copy, and only addData changes it, so filter can always start again from
     * every record.
     */
    private final List<AppointHistoryVo> all = new ArrayList<>();
    private final List<AppointHistoryVo> shown = new ArrayList<>();

    public AppointHistoryAdapter(Context context, List<AppointHistoryVo> data) {
        this.context = context;
        addData(data);
    }

    public void addData(List<AppointHistoryVo> data) {
        all.clear();
        shown.clear();
        if (data != null) {
            all.addAll(data);
            shown.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public void filter(String searchString) {
        // A record matches when the search text is null or empty, or when it appears as a
        // case-sensitive substring of the hospital, department, patient or doctor name; for
        // example "Wu" matches organizationName "Wuhan Central" but not "wuhan central".
        shown.clear();
        for (AppointHistoryVo vo : all) {
            if (searchString == null || searchString.isEmpty() || contains(vo.organizationName, searchString)
                    || contains(vo.deptRegName, searchString) || contains(vo.regName, searchString)
                    || contains(vo.doctorName, searchString)) {
                shown.add(vo);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null field never matches, so a record missing that name is judged on its other names.
     */
    private static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public AppointHistoryVo getItem(int position) {
        return shown.get(position);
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
        // Positions index shown, not all, so row n is the n-th match of the last filter.
        AppointHistoryVo vo = shown.get(position);
        ((TextView) convertView.findViewById(R.id.tv_search_name)).setText(vo.regName + "  " + vo.deptRegName);
        ((TextView) convertView.findViewById(R.id.tv_search_hos)).setText(vo.organizationName + "  " + vo.startDt);
        return convertView;
    }
}
