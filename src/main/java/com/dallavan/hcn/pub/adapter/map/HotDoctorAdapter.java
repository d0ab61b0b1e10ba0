/*
 * Binds HotDoctorVo entries to recycled list rows showing name, hospital, department, title,
 * avatar, a rating and a specialty line. The title text comes from ModelCache's lookup of the
 * dlevel code. The avatar loads from the upload path by fileId unless fileId is null or empty.
 * Rows are reused through a ViewHolder kept in the view's tag, and refresh replaces the held list
 * and notifies the view.
 */
package com.dallavan.hcn.pub.adapter.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.app.map.HotDoctorVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.view.CustomRatingBar;

import java.util.List;

public class HotDoctorAdapter extends BaseAdapter {
    /**
     * These fields are public, so callers may read or reassign the list directly, but only refresh
     * tells the view to redraw.
     */
    public Context context;
    public List<HotDoctorVo> list;

    public HotDoctorAdapter(Context context, List<HotDoctorVo> list) {
        this.context = context;
        this.list = list;
    }

    public void refresh(List<HotDoctorVo> list) {
        this.list = list;
        notifyDataSetChanged();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_hot_doctor, null);
            holder.iv_header = (RoundImageView) view.findViewById(R.id.iv_header);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_hospital_name = (TextView) view.findViewById(R.id.tv_hospital_name);
            holder.tv_dept = (TextView) view.findViewById(R.id.tv_dept);
            holder.tv_level = (TextView) view.findViewById(R.id.tv_level);
            holder.ratingBar = (CustomRatingBar) view.findViewById(R.id.ratingBar);
            holder.tv_expert = (TextView) view.findViewById(R.id.tv_expert);
            view.setTag(holder);
        } else {
            // A recycled row keeps the values from its last bind, so the steps below overwrite its
            // text, image and rating each time.
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_name.setText(list.get(position).doctorName);
        holder.tv_level.setText(ModelCache.getInstance().getDoctorTitleStr(list.get(position).dlevel));
        holder.tv_hospital_name.setText(list.get(position).fullName);
        holder.tv_dept.setText(list.get(position).deptName);
        // A null or empty fileId sets the default drawable directly instead of starting a network
        // load.
        if (list.get(position).fileId == null || list.get(position).fileId.equals("")) {
            holder.iv_header.setImageResource(R.drawable.doc_header_man);//默认图片
        } else {
            BitmapUtil.showNetWorkImage(context,
                    holder.iv_header, "http://cdn.example/hcn-web/upload/" + list.get(position).fileId, R.drawable.doc_header_man);
        }
        // A positive average is shown as it is, while zero or a negative value shows a rating of
        // 5; visibility is changed only in this branch.
        if (list.get(position).avglevel > 0) {
            holder.ratingBar.setVisibility(View.VISIBLE);
            // ratingBarSrc is the inner bar exposed by CustomRatingBar, and the average is passed
            // to it unchanged.
            holder.ratingBar.ratingBarSrc.setRating(list.get(position).avglevel);
        } else {
            holder.ratingBar.ratingBarSrc.setRating(5);
        }
        // An empty specialty clears the text so a recycled row does not keep a previous doctor's
        // entry; otherwise the name gets the specialty prefix.
        if (list.get(position).diseaseName == null || list.get(position).diseaseName.equals("")) {
            holder.tv_expert.setText("");
        } else {
            holder.tv_expert.setText("擅长:" + list.get(position).diseaseName);
        }
        return view;
    }

    class ViewHolder {
        RoundImageView iv_header;
        TextView tv_name, tv_dept, tv_level, tv_hospital_name, tv_expert;
        CustomRatingBar ratingBar;
    }
}
