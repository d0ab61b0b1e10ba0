/*
 * Shows departments paired with their hospital; each row has the hospital's full name, an optional
 * level badge and the department's registration name. Two lists are kept: results holds the full
 * set last given to addData, and datas holds what is displayed. doFilter swaps in a subset built
 * by the caller, filterReset copies results back, and getAllDatas exposes results so a caller can
 * build that subset.
 */
package com.dallavan.hcn.pub.adapter.appoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.searchbox.SearchAdapter;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.HosVo;

import java.util.ArrayList;
import java.util.List;

public class AppointDeptInAreaAdater extends SearchAdapter {
    private Context context;
    /**
     * The rows on display. The constructor adopts the caller's list as is, while every later
     * method replaces it with a fresh copy.
     */
    private List<DeptModelVo> datas = new ArrayList<DeptModelVo>();
    /**
     * The full unfiltered set. Only addData fills it, so calling filterReset after construction
     * alone yields an empty list.
     */
    private List<DeptModelVo> results = new ArrayList<DeptModelVo>();
    int dp2;
    int dp8;

    public AppointDeptInAreaAdater(Context context, List<DeptModelVo> data) {
        if (data != null)
            this.datas = data;
        this.context = context;
        dp2 = DensityUtil.dip2px(context, 1);
        dp8 = DensityUtil.dip2px(context, 8);
    }

    public void addData(List<DeptModelVo> data) {
        if (data != null) {
            datas = new ArrayList<DeptModelVo>(data);
            results = new ArrayList<DeptModelVo>(data);
        } else {
            datas = new ArrayList<DeptModelVo>();
            results = new ArrayList<DeptModelVo>();
        }
        notifyDataSetChanged();
    }

    /**
     * Only the displayed list changes; results stays as it was so filterReset can restore it. A
     * null list shows no rows.
     */
    public void doFilter(List<DeptModelVo> list) {
        if (list != null) {
            datas = new ArrayList<DeptModelVo>(list);
        } else {
            datas = new ArrayList<DeptModelVo>();
        }
        notifyDataSetChanged();
    }

    public void filterReset() {
        datas = new ArrayList<DeptModelVo>(results);
        notifyDataSetChanged();
    }

    /**
     * Empties only the displayed list and leaves results untouched, so filterReset brings the rows
     * back.
     */
    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live results list, not a copy, so a caller that edits it also changes what
     * filterReset restores.
     */
    public List<DeptModelVo> getAllDatas() {
        return results;
    }

    public int getCount() {
        return datas.size();
    }

    public DeptModelVo getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView title;
        public TextView rank;
        public TextView tv_deptname;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_dept_area_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.tv_deptname = (TextView) convertView.findViewById(R.id.tv_deptname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeptModelVo deptModelVo = getItem(position);
        // organization must be non-null for every item, because its fullName and level are read
        // without a check.
        HosVo item = deptModelVo.organization;
        holder.title.setText(item.fullName);

        // ModelCache turns the level code into display text. An empty level hides the badge.
        // Visibility is set in both branches because rows are recycled.
        if (!StringUtil.isEmpty(item.level)) {
            holder.rank.setVisibility(View.VISIBLE);
            holder.rank.setText(ModelCache.getInstance().getHosLevelStr(item.level));
            holder.rank.setPadding(dp8, 0, dp8, 0);
        } else {
            holder.rank.setVisibility(View.GONE);
        }

        holder.tv_deptname.setText(deptModelVo.regDeptName);
        return convertView;
    }

    @Override
    public void filter(String filterStr) {

    }
}
