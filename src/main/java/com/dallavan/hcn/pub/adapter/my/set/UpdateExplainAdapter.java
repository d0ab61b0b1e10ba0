/*
 * Shows release note entries, each row holding a version label and its publish time.
 */
package com.dallavan.hcn.pub.adapter.my.set;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.update.UpdateVo;

import java.util.List;

/**
 * 更新说明列表：版本号与发布时间
 */
public class UpdateExplainAdapter extends BaseAdapter {

	private Context context;
	private List<UpdateVo> list;

	public UpdateExplainAdapter(Context context, List<UpdateVo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never asks getItem or getView for a
		// position.
		return list == null ? 0 : list.size();
	}

	@Override
	public UpdateVo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_update_explain, parent, false);
		}
		// The version is shown with a "V" prefix, so "2.1" becomes "V2.1", and a null createDt
		// shows an empty time rather than the text "null".
		UpdateVo vo = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_version)).setText("V" + vo.version);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(vo.createDt == null ? "" : vo.createDt);
		return convertView;
	}
}
