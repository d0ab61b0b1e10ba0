/*
 * Lists payment items, each with a checkbox, and keeps a caller-owned total TextView, a select-all
 * CheckBox and the hosting PMPayDetailActivity's tags array in step with those checkboxes. getView
 * binds name, price, quantity and fee, and sets the checkbox from the item's isSeclect flag. A tap
 * is accepted only when required equals "3". In that case the item's totalFee is added to or
 * subtracted from the number shown in the total, the flag and that position's tags entry are set,
 * and changeStatue recomputes the select-all box. The listener casts the context to
 * PMPayDetailActivity, so the adapter must be created with that activity.
 */
package com.dallavan.hcn.pub.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.payment.PMPayDetailActivity;
import com.dallavan.hcn.pub.model.app.payment.PMHerbalMedicineDetailsVo;

import java.math.BigDecimal;
import java.util.List;

public class PMDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<PMHerbalMedicineDetailsVo> pmHerbalMedicineDetailsVos;
    /**
     * Running sum kept only as text; each accepted tap parses it, adjusts it and writes it back.
     */
    private TextView tv_total;
    private CheckBox all_cb_checkbox;
    /**
     * Gates the checkboxes: only the value "3" lets a tap change the selection.
     */
    private String required;

    public PMDetailAdapter(Context mContext, List<PMHerbalMedicineDetailsVo> pmHerbalMedicineDetailsVos, TextView tv_total, CheckBox all_cb_checkbox, String required) {
        this.mContext = mContext;
        this.pmHerbalMedicineDetailsVos = pmHerbalMedicineDetailsVos;
        this.tv_total = tv_total;
        this.all_cb_checkbox = all_cb_checkbox;
        this.required = required;
    }

    @Override
    public int getCount() {
        return pmHerbalMedicineDetailsVos.size();
    }

    @Override
    public Object getItem(int i) {
        return pmHerbalMedicineDetailsVos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_pm_detail, null);
            viewHolder.tv_medicine_type = (TextView) view.findViewById(R.id.tv_medicine_type);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cb_checkbox);
            viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);
            viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            viewHolder.tv_money_total = (TextView) view.findViewById(R.id.tv_money_total);
            viewHolder.v_line = view.findViewById(R.id.v_line);
            view.setTag(viewHolder);
            // The divider under the last row is hidden, but only when its view is first inflated.
            if (i == pmHerbalMedicineDetailsVos.size() - 1) {
                viewHolder.v_line.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_medicine_type.setText(pmHerbalMedicineDetailsVos.get(i).itemName);
        viewHolder.tv_money.setText(pmHerbalMedicineDetailsVos.get(i).price);
        viewHolder.tv_count.setText(pmHerbalMedicineDetailsVos.get(i).quantity + "");
        viewHolder.tv_money_total.setText(pmHerbalMedicineDetailsVos.get(i).totalFee);
        // The checked state comes from the model on every bind, so a recycled row shows its own
        // item's selection.
        if (pmHerbalMedicineDetailsVos.get(i).isSeclect) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        // A new listener on each bind captures the current position i and holder, replacing the
        // one from the row's previous item.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CheckBox has already toggled itself before onClick runs, so setting it to
                // the opposite value undoes the tap.
                if (!"3".equals(required)) {
                    viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                    Toast.makeText(mContext, "这个选不了哟...", Toast.LENGTH_SHORT).show();
                } else {
                    // Empty total text counts as zero. Otherwise it is parsed as a BigDecimal,
                    // which keeps decimal sums exact: "12.50" plus a totalFee of "3.20" gives
                    // "15.70". Both strings must be numeric or the constructor throws
                    // NumberFormatException.
                    BigDecimal bigDecimal = new BigDecimal("0");
                    if (tv_total.getText().toString() != null && !tv_total.getText().toString().equals("")) {
                        bigDecimal = new BigDecimal(tv_total.getText().toString());
                    }
                    // isChecked already reflects the new state, so checked means the item was just
                    // selected and its fee is added.
                    if (viewHolder.checkBox.isChecked()) {
                        pmHerbalMedicineDetailsVos.get(i).isSeclect = true;
                        BigDecimal totalBigDecimal = bigDecimal.add(new BigDecimal(pmHerbalMedicineDetailsVos.get(i).totalFee));
                        tv_total.setText(totalBigDecimal.toString());
                        ((PMPayDetailActivity) mContext).tags[i] = 1;
                    } else {
                        pmHerbalMedicineDetailsVos.get(i).isSeclect = false;
                        BigDecimal totalBigDecimal = bigDecimal.subtract(new BigDecimal(pmHerbalMedicineDetailsVos.get(i).totalFee));
                        tv_total.setText(totalBigDecimal.toString());
                        ((PMPayDetailActivity) mContext).tags[i] = 0;
                    }
                    // Runs after the flag is updated so the select-all box sees the new selection.
                    changeStatue();
                }
            }
        });
        return view;
    }

    /**
     * Counts selected items; the select-all box ends up checked only if every item is selected.
     * For example, with three items and two selected it is unchecked. With an empty list the loop
     * never runs and the box is left as it was.
     */
    private void changeStatue() {
        int count = 0;
        for (int i = 0; i < pmHerbalMedicineDetailsVos.size(); i++) {
            if (pmHerbalMedicineDetailsVos.get(i).isSeclect) {
                count++;
            }
            if (count == pmHerbalMedicineDetailsVos.size()) {
                all_cb_checkbox.setChecked(true);
            } else {
                all_cb_checkbox.setChecked(false);
            }
        }
    }

    public class ViewHolder {
        public TextView tv_medicine_type;
        public CheckBox checkBox;
        public TextView tv_count;
        public TextView tv_money;
        public TextView tv_money_total;
        public View v_line;
    }
}
