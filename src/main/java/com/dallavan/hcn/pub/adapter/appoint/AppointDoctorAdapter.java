/*
 * Lists appointment entries that are either a doctor or a plain department, and labels each with
 * availability from signSoure. Doctor rows load an avatar from the network when a file id or URL
 * is present and otherwise use a placeholder chosen by sex. They also show title text from
 * ModelCache and a speciality line. data is what is shown; results is a copy of the last list
 * given to addData and is returned by getAll. refresh swaps in a list without touching results.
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
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.DoctorVo;
import com.dallavan.hcn.pub.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointDoctorAdapter extends SearchAdapter {
    private Context context;
    private List<DeptModelVo> data;
    /**
     * Copy of the last non-null list passed to addData. The constructor creates it only when it is
     * given a null list.
     */
    private List<DeptModelVo> results;
    private boolean isSearch;

    public AppointDoctorAdapter(Context context, List<DeptModelVo> data) {
        this.context = context;
        this.data = data;
        if (this.data == null) {
            this.data = new ArrayList<DeptModelVo>();
            results = new ArrayList<DeptModelVo>();
        }
    }

    /**
     * The old list is replaced by a new one, leaving any list the caller passed in earlier
     * untouched. A null argument leaves an empty list and keeps the previous results.
     */
    public void addData(List<DeptModelVo> data) {
        this.data = new ArrayList<DeptModelVo>();
        if (data != null) {
            this.data = new ArrayList<DeptModelVo>(data);
            results = new ArrayList<DeptModelVo>(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Adopts the given list itself rather than a copy and leaves results as it was. The list must
     * be non-null, because getCount reads its size.
     */
    public void refresh(List<DeptModelVo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the live results list rather than a copy. It is null if the adapter was built with a
     * non-null list and addData has not been called since.
     */
    public List<DeptModelVo> getAll() {
        return results;
    }

    /**
     * Clears the displayed list in place. If that list came from the constructor or from refresh,
     * the caller's list is emptied as well.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }


    public int getCount() {
        return data.size();
    }

    public DeptModelVo getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView name;
        public TextView professionaltitle;
        public TextView expert;
        public RoundImageView header;
        public TextView availablenum;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_doctor_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.professionaltitle = (TextView) convertView.findViewById(R.id.professionaltitle);
            holder.expert = (TextView) convertView.findViewById(R.id.expert);
            holder.header = (RoundImageView) convertView.findViewById(R.id.header);
            holder.availablenum = (TextView) convertView.findViewById(R.id.availablenum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DeptModelVo item = getItem(position);
        DoctorVo doctorVo = item.doctor;

		// signSoure 号源 >0:有号，否则显示约满
        if(item.signSoure>0){
            holder.availablenum.setText("有号");
            holder.availablenum.setTextColor(context.getResources().getColor(R.color.white));
            holder.availablenum.setBackgroundResource(R.drawable.tv_bg_default_orange);
        }else{
            holder.availablenum.setText("约满");
            holder.availablenum.setTextColor(context.getResources().getColor(R.color.white));
            holder.availablenum.setBackgroundResource(R.drawable.tv_bg_default_orange_solid);
        }

        // doctor decides the kind of row: with a doctor the row shows the person, and without one
        // it shows the department with a fixed icon.
        if (doctorVo != null) {
            int placeimg;
            // Only the exact value "2" picks R.drawable.female_doctor; any other value, including
            // null, picks R.drawable.male_doctor.
            if ("2".equals(doctorVo.sex)) {
                placeimg = R.drawable.female_doctor;
            } else {
                placeimg = R.drawable.male_doctor;
            }

            // avatarFileId takes priority and is appended to a fixed upload base address. imageUrl
            // is used only when there is no file id. With neither, the placeholder is set
            // directly.
            if (doctorVo.avatarFileId != null && !doctorVo.avatarFileId.equals("")) {
                String url = "http://app.health-portal.example/hcn-web/upload/" + doctorVo.avatarFileId;
                BitmapUtil.showNetWorkImage(context, holder.header, url, placeimg);
            } else if (doctorVo.imageUrl != null && !doctorVo.imageUrl.equals("")) {
                BitmapUtil.showNetWorkImage(context, holder.header, doctorVo.imageUrl, placeimg);
            } else
                holder.header.setImageResource(placeimg);
            holder.name.setText(doctorVo.name);
            holder.professionaltitle.setText(ModelCache.getInstance().getDoctorTitleStr(doctorVo.level));
            // The speciality goes through Html.fromHtml, so any markup in doctSpeciality is
            // rendered. An empty value shows "暂无".
            holder.expert.setText(Html.fromHtml("擅长: " + (StringUtil.isEmpty(item.doctSpeciality) ? "暂无" : item.doctSpeciality)));
        } else {
            holder.header.setImageResource(R.drawable.dept_nomal);
            holder.name.setText(item.regDeptName);
            holder.expert.setText("擅长: 暂无");
        }
        return convertView;
    }

    /**
     * Does nothing; the list changes only through addData, refresh and clear.
     */
    @Override
    public void filter(String filterStr) {

    }
}
