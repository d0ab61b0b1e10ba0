/*
 * Lists inpatient prepayment payment records, each row showing a pay time and an amount. The
 * adapter keeps its own copy of the records, and refresh replaces that copy and redraws.
 */
package com.dallavan.hcn.pub.adapter.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.app.recharge.InPatientVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 住院预交金的缴费记录
 */
public class RechargeBillAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The adapter owns this list: callers' lists are copied in, so later changes to them are not
     * seen until refresh is called again.
     */
    private final List<InPatientVo.Records> data = new ArrayList<>();

    public RechargeBillAdapter(Context context, List<InPatientVo.Records> data) {
        this.context = context;
        refresh(data);
    }

    public void refresh(List<InPatientVo.Records> list) {
        // The identity check stops clear from emptying the list before it is copied, so passing
        // the adapter's own list just redraws. A null list leaves the adapter empty.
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
    public InPatientVo.Records getItem(int position) {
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
        // Both fields are shown exactly as given, and the amount is not formatted.
        InPatientVo.Records vo = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_record_time)).setText(vo.payTime);
        ((TextView) convertView.findViewById(R.id.tv_record_amount)).setText(vo.payAmount);
        return convertView;
    }
}
