/*
 * Lists inpatient prepayment recharge records, putting the patient name fixed at construction
 * before each row's time. Records are copied into an internal list, which refresh replaces.
 */
package com.dallavan.hcn.pub.adapter.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.app.recharge.RechargePayVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 住院预交金的充值记录
 */
public class RechargeHistoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<RechargePayVo> data = new ArrayList<>();
    /**
     * The same name appears on every row, and the adapter offers no way to change it later.
     */
    private final String patientName;

    public RechargeHistoryAdapter(Context context, List<RechargePayVo> data, String patientName) {
        this.context = context;
        this.patientName = patientName;
        refresh(data);
    }

    public void refresh(List<RechargePayVo> list) {
        // Clearing is skipped when the adapter is handed its own list, since clearing first would
        // leave nothing to copy. A null list empties the adapter.
        if (list != data) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public RechargePayVo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_record, parent, false);
        }
        // The time line is patientName, two spaces, then payTime; for example, name "P" and time
        // "T" give "P  T".
        RechargePayVo vo = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_record_time)).setText(patientName + "  " + vo.payTime);
        ((TextView) convertView.findViewById(R.id.tv_record_amount)).setText(vo.payAmount);
        return convertView;
    }
}
