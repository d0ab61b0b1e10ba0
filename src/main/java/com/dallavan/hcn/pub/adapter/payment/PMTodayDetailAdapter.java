/*
 * Backs a two-level expandable list of today's payment details. Each group comes from a
 * PMTodayListItemVo and its children from that item's list of PMTodayChildItemVo. A group uses one
 * of two layouts, chosen by the item's type field: 0 shows doctor and department names, and 1
 * shows a fee name, a total and an arrow. Children are fee lines with name, specification, price,
 * quantity, insurance type, usage and total. addData swaps in new content and tells the list to
 * redraw.
 */
package com.dallavan.hcn.pub.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.app.payment.PMTodayChildItemVo;
import com.dallavan.hcn.pub.model.app.payment.PMTodayListItemVo;

import java.util.ArrayList;
import java.util.List;

public class PMTodayDetailAdapter extends BaseExpandableListAdapter {
    Context context;
    LayoutInflater mLayoutInflater;

    /**
     * Never null once the constructor has run; every method reads from it directly.
     */
    List<PMTodayListItemVo> dataList = null;

    public PMTodayDetailAdapter(Context context,
                                List<PMTodayListItemVo> dataList) {
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The given list is kept as the same instance, not copied, so a later addData clears the
        // caller's list as well.
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<>();
        }
    }

    /**
     * Replaces the content: the current list is emptied, then the new items are copied in, or an
     * empty list is used when null is passed.
     */
    public void addData(List<PMTodayListItemVo> dataList) {
        this.dataList.clear();
        if (dataList != null) {
            this.dataList.addAll(dataList);
        } else {
            this.dataList = new ArrayList<>();
        }
        // Makes the expandable list re-query counts and views after the content changes.
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public PMTodayChildItemVo getChild(int groupPosition, int childPosition) {
        // Indexes straight into the group's own list; the same lookup is repeated for each field
        // in getChildView.
        return this.dataList.get(groupPosition).list.get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // Child rows are recycled: a row is inflated only when convertView is null, and its holder
        // is taken back from the tag otherwise.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mLayoutInflater.inflate(
                    R.layout.layout_paydetail_subitem, parent, false);
            holder.itemName = (TextView) convertView
                    .findViewById(R.id.tv_itemName);
            holder.totalFee = (TextView) convertView
                    .findViewById(R.id.tv_tatalFee);
            holder.specification = (TextView) convertView
                    .findViewById(R.id.tv_specification);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.quantity = (TextView) convertView
                    .findViewById(R.id.tv_quantity);
            holder.quantity1 = (TextView) convertView
                    .findViewById(R.id.tv_quantity1);
            holder.medicalInsuranceType = (TextView) convertView
                    .findViewById(R.id.tv_medicalInsuranceType);
            holder.usage = (TextView) convertView
                    .findViewById(R.id.tv_usage);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.itemName.setText(getChild(groupPosition, childPosition).itemName);
        holder.specification.setText(getChild(groupPosition, childPosition).specification);
        holder.price.setText(getChild(groupPosition, childPosition).price);
        holder.quantity.setText(getChild(groupPosition, childPosition).quantity);
        // Both quantity views get the same value.
        holder.quantity1.setText(getChild(groupPosition, childPosition).quantity);
        holder.medicalInsuranceType.setText(getChild(groupPosition, childPosition).medicalInsuranceType);
        holder.usage.setText(getChild(groupPosition, childPosition).usage);
        holder.totalFee.setText(getChild(groupPosition, childPosition).totalFee);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.dataList.get(groupPosition).list.size();
    }

    @Override
    public PMTodayListItemVo getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // Group rows are inflated on every call and the convertView argument is not reused; the
        // type chooses which of the two layouts and holders to build.
        if (getGroupType(groupPosition) == 0) {
            ViewHolder holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.layout_paydetail_item, parent, false);
            holder.doctorName = (TextView) convertView.findViewById(R.id.tv_doctorName);
            holder.deptNmae = (TextView) convertView.findViewById(R.id.tv_deptNmae);

            convertView.setTag(holder);

            holder.doctorName.setText(getGroup(groupPosition).doctorName);
            holder.deptNmae.setText(getGroup(groupPosition).deptNmae);
        } else if (getGroupType(groupPosition) == 1) {
            ViewHolder1 holder = new ViewHolder1();
            convertView = mLayoutInflater.inflate(R.layout.layout_paydetail_item1, parent, false);
            holder.feeName = (TextView) convertView.findViewById(R.id.tv_feeName);
            holder.totalFee = (TextView) convertView.findViewById(R.id.tv_totalFee);
            holder.tipIv = (ImageView) convertView.findViewById(R.id.tipIv);
            convertView.setTag(holder);
            holder.feeName.setText(getGroup(groupPosition).feeName);
            holder.totalFee.setText(getGroup(groupPosition).totalFee);
            // The arrow follows the model's isGroupChecked flag rather than the isExpanded
            // argument, so whatever code expands a group must update that flag too.
            if (getGroup(groupPosition).isGroupChecked)
                holder.tipIv.setImageResource(R.drawable.arrow_common_up);
            else
                holder.tipIv.setImageResource(R.drawable.arrow_common_down);
        }


        return convertView;

    }

    @Override
    public int getGroupTypeCount() {
        // Matches the two type values handled in getGroupView; getGroupType must stay within 0 and
        // 1 for the list's per-type view handling.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {

        // Read straight from the model, so each item's type field must be 0 or 1.
        return dataList.get(groupPosition).type;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so child click events are delivered for every fee line.
        return true;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is its position within its group only, so the same ids repeat across
        // groups.
        return childPosition;
    }

    /**
     * Views for a type 0 group row: doctor and department names.
     */
    public class ViewHolder {
        public TextView doctorName, deptNmae;
    }

    /**
     * Views for a type 1 group row: fee name, total and the arrow image.
     */
    public class ViewHolder1 {
        public TextView feeName, totalFee;
        public ImageView tipIv;
    }

    public class ChildViewHolder {
        public TextView itemName, totalFee, specification, price, quantity, quantity1, medicalInsuranceType, usage;
    }
}
