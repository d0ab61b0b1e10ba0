/*
 * Feeds a searchable list of doctors with the same two lists: datas holds the rows shown and
 * results the full set from addData. doFilter leaves results alone and filterReset copies it back.
 * getView recycles rows through a ViewHolder tag and fills in the doctor name, hospital, distance,
 * title from ModelCache, specialty text and header image. The availability badge and both rating
 * lines are fixed text set on every bind, whatever the item holds.
 */
package com.dallavan.hcn.pub.adapter.appoint;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.searchbox.SearchAdapter;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.app.appoint.AppointStandardDeptDocVo;
import com.dallavan.hcn.pub.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class StandardAppointDocAdapter extends SearchAdapter {
    /**
     * Rows shown now. The constructor keeps the caller's list, while addData and doFilter store
     * copies.
     */
    private List<AppointStandardDeptDocVo> datas = new ArrayList<>();
    /**
     * Snapshot set only by addData. It stays empty until addData runs, so an earlier filterReset
     * shows nothing.
     */
    private List<AppointStandardDeptDocVo> results = new ArrayList<>();
    private Context context;
    public List<String> levels = new ArrayList<>();
    int dp2;
    int dp8;

    public StandardAppointDocAdapter(Context context, List<AppointStandardDeptDocVo> datas) {
        if(datas!=null){
            this.datas= datas;
        }
        this.context=context;
        dp2= DensityUtil.dip2px(context,1);
        dp8= DensityUtil.dip2px(context,8);
    }

    /**
     * Copies into both lists, so filtering never alters the snapshot; null empties both.
     */
    public void addData(List<AppointStandardDeptDocVo> datas){
        if(datas!=null){
            this.datas=new ArrayList<AppointStandardDeptDocVo>(datas);
            this.results=new ArrayList<AppointStandardDeptDocVo>(datas);
        }else{
            this.datas=new ArrayList<AppointStandardDeptDocVo>();
            this.results=new ArrayList<AppointStandardDeptDocVo>();
        }

        notifyDataSetChanged();
    }

    /**
     * Changes only the shown rows; null shows none.
     */
    public void doFilter(List<AppointStandardDeptDocVo> datas){
        if(datas!=null){
            this.datas=new ArrayList<AppointStandardDeptDocVo>(datas);
        }else{
            this.datas=new ArrayList<AppointStandardDeptDocVo>();
        }

        notifyDataSetChanged();
    }

    /**
     * Clears in place, so a list passed to the constructor is emptied too; results is untouched.
     */
    public void clear() {
        this.datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the snapshot list itself, not a copy.
     */
    public List<AppointStandardDeptDocVo> getAllDatas(){
        return results;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public AppointStandardDeptDocVo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position ids change whenever the shown list is filtered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent drops the root layout params in the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_standarddept_doc, null);
            holder.name= (TextView) convertView.findViewById(R.id.name);
            holder.hos= (TextView) convertView.findViewById(R.id.hos);
            holder.distance= (TextView) convertView.findViewById(R.id.distance);
            holder.zhuanye_level= (TextView) convertView.findViewById(R.id.zhuanye_level);
            holder.sevice_level= (TextView) convertView.findViewById(R.id.sevice_level);
            holder.professionaltitle=(TextView) convertView.findViewById(R.id.professionaltitle);
            holder.expert=(TextView) convertView.findViewById(R.id.expert);
            holder.header= (RoundImageView) convertView.findViewById(R.id.header);
            holder.availablenum=(TextView) convertView.findViewById(R.id.availablenum);
            // The holder is kept in the tag, so recycled rows skip the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppointStandardDeptDocVo item = getItem(position);
        // The badge text, white colour and orange background are set again on every bind, so a
        // recycled row always shows the same badge.
        holder.availablenum.setText("有号");
        holder.availablenum.setTextColor(context.getResources().getColor(R.color.white));
        holder.availablenum.setBackgroundResource(R.drawable.tv_bg_default_orange);
        holder.hos.setText(item.fullName);
        // An empty or null distance shows blank; "2500" shows as "2.50km".
        holder.distance.setText(StringUtil.isEmpty(item.distance) ? "" : String.format("%.2f", Float.valueOf(item.distance) / 1000) +"km");
        // The concatenation gives "服务：5.0", and the next line gives "专业：5.0"; neither depends on
        // the item.
        holder.sevice_level.setText("服务："+5+".0");
        holder.zhuanye_level.setText("专业："+5+".0");
        int drawresid = 0;
        if ("2".equals("1"))
            drawresid = R.drawable.female_doctor;
        else
            drawresid = R.drawable.male_doctor;
        // A null or empty URL sets drawresid directly. Otherwise the network load is also passed
        // drawresid.
        if (item.doctorImageUrl == null || item.doctorImageUrl.equals("")) {
            holder.header.setImageResource(drawresid);
        } else {
            BitmapUtil.showNetWorkImage(context, holder.header, item.doctorImageUrl, drawresid);
        }
        holder.name.setText(item.doctorName);
        // The title text comes from ModelCache, keyed by doctorLevel.
        holder.professionaltitle.setText(ModelCache.getInstance().getDoctorTitleStr(item.doctorLevel));
        // Html.fromHtml parses the whole string, so markup inside doctSpeciality is rendered
        // rather than shown as text. An empty specialty shows 暂无.
        holder.expert.setText(Html.fromHtml("擅长: " + (StringUtil.isEmpty(item.doctSpeciality)? "暂无": item.doctSpeciality)));
        return convertView;
    }

    /**
     * Holds the child views of one inflated row and is kept in that row's tag.
     */
    public class ViewHolder {
        public TextView name;
        public TextView hos;
        public TextView distance;
        public TextView zhuanye_level;
        public TextView sevice_level;
        public TextView professionaltitle;
        public TextView expert;
        public RoundImageView header;
        public TextView availablenum;
    }

    /**
     * Shows a fresh copy of the snapshot, so clearing it leaves results intact.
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
