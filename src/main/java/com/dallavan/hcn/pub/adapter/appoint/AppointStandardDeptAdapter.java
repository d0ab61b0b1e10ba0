/*
 * Shows StandardDeptModelVo entries by stardardDeptName as a menu whose look depends on the parity
 * of type, the reverse of AppointDeptAdapter. Odd types center the text and highlight the row at
 * currIndex with a white background and a left marker. Even types indent the text and never
 * highlight. changeState moves the highlight, and addData and clear edit the held list in place.
 */
package com.dallavan.hcn.pub.adapter.appoint;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.searchbox.SearchAdapter;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.StandardDeptModelVo;

import java.util.ArrayList;
import java.util.List;

public class AppointStandardDeptAdapter extends SearchAdapter {
    public Context context;
    /**
     * Public and shared with the caller when a non-null list is passed in, because addData and
     * clear refill this same object.
     */
    public List<StandardDeptModelVo> data;
    private int currIndex;
    public int type;
    private int padding10;

    public AppointStandardDeptAdapter(Context context, List<StandardDeptModelVo> data, int type) {
        this.context = context;
        this.data = data;
        if (this.data == null) {
            this.data = new ArrayList<StandardDeptModelVo>();
            currIndex = 0;
        }
        this.type = type;
        padding10 = context.getResources().getDimensionPixelOffset(R.dimen.padding10);
    }

    /**
     * Unlike AppointDeptAdapter, this does not reset currIndex. A highlight at position 3 stays at
     * 3 after new data arrives, so if only 2 rows arrive, no row is highlighted.
     */
    public void addData(List<StandardDeptModelVo> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * A repeated position returns early without a redraw. The new highlight shows only for odd
     * types.
     */
    public void changeState(int position) {
        if (currIndex == position) {
            return;
        }

        currIndex = position;
        notifyDataSetChanged();
    }

    public int getCurrIndex() {
        return currIndex;
    }

    public int getCount() {
        return data.size();
    }

    public StandardDeptModelVo getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView menuText;
        public TextView v_divider;
        public View v_left;
        public RelativeLayout lay;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_standarddept_item, null);
            holder.menuText = (TextView) convertView.findViewById(R.id.menuText);
            holder.v_divider = (TextView) convertView.findViewById(R.id.v_divider);
            holder.v_left = convertView.findViewById(R.id.v_left);
            holder.lay = (RelativeLayout) convertView.findViewById(R.id.lay);
            
            // Alignment and padding are set only when a row is inflated. type is public, so
            // changing it later leaves recycled rows with their old alignment.
            if (type % 2 == 1) {
                holder.menuText.setGravity(Gravity.CENTER);
            } else {
            	if(type % 2 == 0)
            		holder.menuText.setPadding(padding10 * 2, 0, 0, 0);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StandardDeptModelVo item = getItem(position);
        // The background is set only for odd types; even-type rows keep the background given by
        // the layout.
        if (type % 2 == 1) {
            if (currIndex == position) {
                convertView.setBackgroundResource(R.color.white);
                holder.v_left.setVisibility(View.VISIBLE);
            } else {
                holder.v_left.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.bg_select);
            }
        } else {
            holder.v_left.setVisibility(View.GONE);
        }
        holder.menuText.setText(item.stardardDeptName);
        return convertView;
    }

    /**
     * Does nothing; the list changes only through addData and clear.
     */
    @Override
    public void filter(String filterStr) {

    }
}
