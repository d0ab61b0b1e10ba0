/*
 * Feeds the single choice list: one row per ChoiceItem, showing its name and a checked or
 * unchecked icon chosen from isChoice. Rows are recycled through a ViewHolder kept in each view's
 * tag. getView reads isChoice every time it binds a row, so a change to an item's isChoice shows
 * the next time that row is bound.
 */
package com.app.tanklib.activity.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.R;
import com.app.tanklib.model.ChoiceItem;

import java.util.List;

/**
 * Adapter for the single choice screen: rows show the item name and a check on the chosen one;
 * the screen handles the tap itself.
 */
public class SingeChoiceAdapter extends BaseAdapter{
	List<ChoiceItem> dataList;
	private LayoutInflater mLayoutInflater;
	public SingeChoiceAdapter(AbsSingeChoiceActivity baseActivity,List<ChoiceItem> dataList) {
		// The list is kept by reference, so the screen and the adapter see the same items.
		this.dataList=dataList;
		this.mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return dataList.size();
	}
	@Override
	public ChoiceItem getItem(int position) {
		return dataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// It is inflated with a null parent, so the layout params of the XML root are not
			// applied.
			view = mLayoutInflater.inflate(R.layout.item_multiplechoice, null);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.ibCheck = (ImageView) view.findViewById(R.id.ib_check);
			view.setTag(holder);
		} else {
			// A recycled row already holds its views in the tag, which saves the findViewById
			// lookups.
			holder = (ViewHolder) view.getTag();
		}
		ChoiceItem item = dataList.get(position);
		holder.tvName.setText(item.itemName);
		// The icon follows the item's isChoice flag alone, so more than one row can show as
		// checked if more than one item has the flag set.
		holder.ibCheck.setImageResource(item.isChoice ? R.drawable.btn_more_checked_n : R.drawable.btn_more_unchecked_n);
		return view;
	}

	public static class ViewHolder {
		public TextView tvName;
		public ImageView ibCheck;
	}
}
