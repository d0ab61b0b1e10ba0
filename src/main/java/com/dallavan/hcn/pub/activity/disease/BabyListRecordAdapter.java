/*
 * Backs the vaccination-record list with inoculationInfo rows, using the same mutators as
 * BabyListAdapter. The bulk addData call replaces the list with the caller's own list object,
 * while the other mutators change the current list in place. Every mutator that changes the list
 * calls notifyDataSetChanged. getView inflates layout_babyrecord_item once per recycled row and
 * caches its name and time views in a ViewHolder stored as the row's tag.
 */
package com.dallavan.hcn.pub.activity.disease;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.inoculationInfo;

import java.util.ArrayList;
import java.util.List;

public class BabyListRecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so the list shows no rows before the first load.
	 */
	private List<inoculationInfo> dataList = new ArrayList<inoculationInfo>();
	private LayoutInflater mLayoutInflater;

	public BabyListRecordAdapter(Context context) {
		this.context = context;
		this.mLayoutInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addData(List<inoculationInfo> dataList) {
		if (dataList != null) {
			// Keeps the caller's list object; in BabyListRecordActivity this is the first entry's
			// inoculationInfoList.
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<inoculationInfo>();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * A null list leaves the data unchanged but still triggers a redraw.
	 */
	public void addMoreData(List<inoculationInfo> dataList) {
		if (dataList != null) {
			this.dataList.addAll(dataList);
		}
		this.notifyDataSetChanged();
	}

	public void addData(inoculationInfo data) {
		this.dataList.add(data);
		this.notifyDataSetChanged();
	}

	public void addData(inoculationInfo data, int index) {
		this.dataList.add(index, data);
		this.notifyDataSetChanged();
	}

	public void changeData(inoculationInfo data) {
		// Matching uses inoculationInfo.equals. When nothing matches, nothing changes and no
		// redraw happens.
		int index = this.dataList.indexOf(data);
		if (-1 != index) {
			this.dataList.set(index, data);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * An index outside 0..getCount()-1 throws from List.remove.
	 */
	public void remove(int index) {
		this.dataList.remove(index);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public inoculationInfo getItem(int i) {
		return this.dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is the position, so ids shift after inserts or removals.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.layout_babyrecord_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		inoculationInfo data = this.dataList.get(i);
		// With inocBactName "X" and inocTime 2, the name line reads "X-第2剂".
		holder.tv_name.setText(data.inocBactName+"-"+"第"+data.inocTime+"剂");
		// Prefixes the injection date with the label "注射时间:".
		holder.tv_time.setText("注射时间:"+data.inocDate);
		return convertView;
	}

	/**
	 * Caches a row's child views for reuse. Only tv_name and tv_time are filled in by getView.
	 */
	public static class ViewHolder {
		public RelativeLayout mainView;
		public TextView tv_name;
		public TextView tv_age;
		public TextView tv_time;
	}
}
