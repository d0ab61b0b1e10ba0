/*
 * Binds a list of CMDoctorVo entries to list rows, showing each doctor's name and a round avatar
 * loaded over the network by fileId. The list given to the constructor is held by reference and
 * read on every count and bind, so changes to it appear only after the host list redraws. getView
 * reuses a recycled row through the ViewHolder kept in its tag and inflates the layout only when
 * no row is passed in.
 */
package com.dallavan.hcn.pub.adapter.collectionmanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.my.collectionmanage.CMDoctorVo;
import com.dallavan.hcn.pub.util.BitmapUtil;

import java.util.List;

public class CMDoctorAdapter extends BaseAdapter {
    private Context mContext;
    private List<CMDoctorVo> mCMDoctorVos;

    /**
     * Keeps the caller's list itself rather than a copy, so the adapter and caller share one list.
     */
    public CMDoctorAdapter(Context context, List<CMDoctorVo> cmDoctorVos) {
        mContext = context;
        mCMDoctorVos = cmDoctorVos;
    }

    @Override
    public int getCount() {
        return mCMDoctorVos.size();
    }

    @Override
    public Object getItem(int position) {
        return mCMDoctorVos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CMDoctorVo cmDoctorVo = mCMDoctorVos.get(position);
        View v = null;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.item_cm_doctor, null);

            holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
            holder.v_doctor_detail = v.findViewById(R.id.v_doctor_detail);
            holder.iv_round = (RoundImageView) v.findViewById(R.id.iv_round);
            // The holder stored in the tag is what the else branch reads back, so recycled rows
            // skip the findViewById lookups.
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        holder.tv_name.setText(cmDoctorVo.doctorName);

        holder.v_doctor_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The image address is the upload path followed by fileId, with doc_header_man passed as
        // the fallback resource argument.
        BitmapUtil.showNetWorkImage(mContext,
                holder.iv_round, "http://cdn.example/hcn-web/upload/" + cmDoctorVo.fileId, R.drawable.doc_header_man);
        return v;
    }

    class ViewHolder {
        public TextView tv_name;
        public View v_doctor_detail;
        public RoundImageView iv_round;
    }
}
