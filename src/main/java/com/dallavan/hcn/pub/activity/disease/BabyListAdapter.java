/*
 * Backs a list of AddBabyVo rows. The bulk addData call replaces the whole list, while the other
 * mutators append, insert, replace or remove single entries. Every mutator that changes the list
 * calls notifyDataSetChanged so the list view redraws. getView inflates layout_baby_item only when
 * no recycled row is given, and caches its child views in a ViewHolder stored as the row's tag.
 */
package com.dallavan.hcn.pub.activity.disease;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.AddBabyVo;

import java.util.ArrayList;
import java.util.List;

public class BabyListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount is 0 until the first addData.
	 */
	private List<AddBabyVo> dataList = new ArrayList<>();
	private LayoutInflater mLayoutInflater;

	public BabyListAdapter(Context context) {
		this.context = context;
		this.mLayoutInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addData(List<AddBabyVo> dataList) {
		if (dataList != null) {
			// Keeps the caller's list object itself. Later changes made through this adapter's add
			// and remove methods also change the caller's list, which in BabyListActivity is the
			// server result.
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<>();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * A null list leaves the data unchanged but still triggers a redraw.
	 */
	public void addMoreData(List<AddBabyVo> dataList) {
		if (dataList != null) {
			this.dataList.addAll(dataList);
		}
		this.notifyDataSetChanged();
	}

	public void addData(AddBabyVo data) {
		this.dataList.add(data);
		this.notifyDataSetChanged();
	}

	public void addData(AddBabyVo data, int index) {
		this.dataList.add(index, data);
		this.notifyDataSetChanged();
	}

	public void changeData(AddBabyVo data) {
		// Finds the entry through AddBabyVo.equals. When nothing matches, the list is left as is
		// and no redraw happens.
		int index = this.dataList.indexOf(data);
		if (-1 != index) {
			this.dataList.set(index, data);
			this.notifyDataSetChanged();
		}
	}

	public void remove(int index) {
		// An index outside 0..getCount()-1 throws from List.remove.
		this.dataList.remove(index);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public AddBabyVo getItem(int i) {
		return this.dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is simply the position, so ids are not stable across inserts or removals.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflates without a parent, so the item's root layout parameters are not applied from
			// the list.
			convertView = mLayoutInflater.inflate(R.layout.layout_baby_item, null);
			holder.iv_header=(ImageView)convertView.findViewById(R.id.iv_header);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddBabyVo data = this.dataList.get(i);
		// A sex of "1" selects icon_baby_man. Any other value, including null, selects
		// icon_baby_gril.
		if ("1".equals(data.sex)){
			holder.iv_header.setImageResource(R.drawable.icon_baby_man);
		}else{
			holder.iv_header.setImageResource(R.drawable.icon_baby_gril);
		}
		holder.tv_name.setText(data.name);
		// An age of 3 displays as "3岁".
		holder.tv_age.setText(data.age+"岁");
		return convertView;
	}



	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public RelativeLayout mainView;
		public TextView tv_name;
		public TextView tv_age;
		public TextView tv_sex;
		public ImageView iv_header;
	}
}
