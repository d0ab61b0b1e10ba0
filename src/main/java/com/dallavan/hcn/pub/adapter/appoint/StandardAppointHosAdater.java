/*
 * Feeds a searchable list of hospitals for a department, with datas holding the rows shown and
 * results the full set from addData, which filterReset copies back after doFilter. getView
 * recycles rows through a ViewHolder tag and shows each hospital as open. The 可挂号 label,
 * dialog_select background, level from ModelCache and location icon are set on every row. The
 * image URL here is the upload base plus avatarField alone.
 */
package com.dallavan.hcn.pub.adapter.appoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.searchbox.SearchAdapter;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class StandardAppointHosAdater extends SearchAdapter {
    /**
     * Rows shown now. The constructor keeps the caller's list, while addData and doFilter store
     * copies.
     */
    private List<HosVo> datas = new ArrayList<>();
    /**
     * Snapshot set only by addData; it stays empty until then, so an earlier filterReset shows no
     * rows.
     */
    private List<HosVo> results = new ArrayList<>();
    private Context context;
    public List<String> levels = new ArrayList<>();
    int dp2;
    int dp8;

    public StandardAppointHosAdater(Context context, List<HosVo> datas) {
        if(datas!=null){
            this.datas= datas;
        }
        this.context=context;
        dp2= DensityUtil.dip2px(context,1);
        dp8= DensityUtil.dip2px(context,8);
    }

    /**
     * Copies into both lists, so later filtering cannot change the snapshot; null empties both.
     */
    public void addData(List<HosVo> datas){
        if(datas!=null){
            this.datas=new ArrayList<HosVo>(datas);
            this.results=new ArrayList<HosVo>(datas);
        }else{
            this.datas=new ArrayList<HosVo>();
            this.results=new ArrayList<HosVo>();
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces only the shown rows; null shows none.
     */
    public void doFilter(List<HosVo> datas){
        if(datas!=null){
            this.datas=new ArrayList<HosVo>(datas);
        }else{
            this.datas=new ArrayList<HosVo>();
        }

        notifyDataSetChanged();
    }

    /**
     * Clears in place, so a list passed to the constructor is emptied too, while results is
     * untouched.
     */
    public void clear() {
        this.datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the snapshot list itself, not a copy.
     */
    public List<HosVo> getAllDatas(){
        return results;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public HosVo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift when the list is filtered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the root layout params from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_standarddept_hos, null);
            holder.title= (TextView) convertView.findViewById(R.id.title);
            holder.dept= (TextView) convertView.findViewById(R.id.dept);
            holder.appiont_rl_lay = (RelativeLayout) convertView.findViewById(R.id.appiont_rl_lay);
            holder.hos_property = (TextView) convertView.findViewById(R.id.hos_property);
            holder.is_open = (TextView) convertView.findViewById(R.id.is_open);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.iv_location = (ImageView) convertView.findViewById(R.id.iv_location);
            holder.hos_iv = (ImageView) convertView.findViewById(R.id.hos_iv);
            // The holder is kept in the tag, so a recycled row skips findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HosVo item = getItem(position);
        holder.title.setText(item.fullName);
        // The department text comes from regDeptName on the hospital record.
        holder.dept.setText(item.regDeptName);
        if (!StringUtil.isEmpty(item.distance)) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(String.format("%.2f", Float.valueOf(item.distance) / 1000) + "km");
        } else {
            holder.distance.setVisibility(View.GONE);
        }
        holder.distance.setVisibility(View.VISIBLE);
        holder.address.setText(item.address);
        holder.iv_location.setVisibility(View.VISIBLE);
        BitmapUtil.showNetWorkImage(context, holder.hos_iv, "http://app.hospital.example/hcn-web/upload/" + item.avatarField, R.drawable.hos_default_iv);
        // nature "22" gives 专科; any other value, null included, gives 综合.
        if("22".equals(item.nature)){
            holder.hos_property.setText("专科");
        }else{
            holder.hos_property.setText("综合");
        }
        // Background, label and rank are set on every bind regardless of the item, so nothing from
        // a recycled row survives.
        holder.appiont_rl_lay.setBackgroundResource(R.drawable.dialog_select);
        holder.is_open.setVisibility(View.VISIBLE);
        holder.is_open.setText("可挂号");
        holder.rank.setVisibility(View.VISIBLE);
        // The level text comes from ModelCache, keyed by the item's level.
        holder.rank.setText(ModelCache.getInstance().getHosLevelStr(item.level));
        // This check is the last write to the distance view in the bind, so its outcome is what
        // shows: "3000" gives "3.00km", and an empty value hides the view.
        if (!StringUtil.isEmpty(item.distance)) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(String.format("%.2f", Float.valueOf(item.distance) / 1000) + "km");
        } else {
            holder.distance.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated row and is kept in that row's tag.
     */
    public class ViewHolder {
        public TextView title;
        public TextView dept;
        public TextView hos_property;
        public ImageView hos_iv;
        public TextView rank;
        public TextView distance;
        public TextView address;
        public TextView is_open;
        public ImageView iv_location;
        public RelativeLayout appiont_rl_lay;
    }

    /**
     * Shows a fresh copy of the snapshot, so clear empties only the copy.
     */
    public void filterReset() {
        this.datas = new ArrayList<>(results);
        notifyDataSetChanged();
    }

    /**
     * Does nothing; rows change only through doFilter and filterReset.
     */
    @Override
    public void filter(String searchString) {
    }
}
