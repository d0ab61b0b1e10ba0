/*
 * Fills one service-item row: the name and description are always set. Then serviceType "0" shows
 * the enjoy group and hides the surplus group, and any other value does the reverse. Each group
 * has its own PercentView2, with times as its total and remainTimes as its progress. When
 * remainTimes is 0, the shared finished label replaces that group's counter.
 */
package com.dallavan.hcn.pub.activity.my.servicerecord;

import android.content.Context;
import android.view.View;

import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.utils.ViewHolder;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.servicerecord.ServiceRecordItemBean;
import com.dallavan.hcn.pub.view.PercentView2;

public class ServiceHistoryAdapter extends BaseAdapter<ServiceRecordItemBean> {
	public ServiceHistoryAdapter(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.adapter_service_left;
	}


	@Override
	public void bindView(View convertView, final int position, ServiceRecordItemBean mdata) {
		setText(convertView, R.id.name, mdata.serviceName);
		setText(convertView, R.id.content, mdata.serviceDesc);
		// Both branches set every toggled view explicitly, because a reused convertView may still
		// carry the state of a row with the other type or count.
		if ("0".equals(mdata.serviceType)) {
			ViewHolder.get(convertView, R.id.rel_enjoy).setVisibility(View.VISIBLE);
			ViewHolder.get(convertView, R.id.rel_surplus).setVisibility(View.GONE);
			PercentView2 pv2 = (PercentView2) ViewHolder.get(convertView, R.id.pv_icon_enjoy);
			pv2.setTotalProgress((int) mdata.times);
			// Both counts are cast to int before being handed to the view, e.g. times 5 and
			// remainTimes 3 give setTotalProgress(5) and setProgress(3).
			pv2.setProgress((int) mdata.remainTimes);
			if (mdata.remainTimes == 0) {
				ViewHolder.get(convertView, R.id.tv_finished).setVisibility(View.VISIBLE);
				ViewHolder.get(convertView, R.id.rel_percent_enjoy).setVisibility(View.GONE);
			} else {
				ViewHolder.get(convertView, R.id.rel_percent_enjoy).setVisibility(View.VISIBLE);
				ViewHolder.get(convertView, R.id.tv_finished).setVisibility(View.GONE);
				// Only the remaining count is printed in the enjoy group, e.g. "3" for remainTimes
				// 3.
				setText(convertView, R.id.tv3_enjoy, mdata.remainTimes + "");
			}
		}else {
			ViewHolder.get(convertView, R.id.rel_surplus).setVisibility(View.VISIBLE);
			ViewHolder.get(convertView, R.id.rel_enjoy).setVisibility(View.GONE);
			PercentView2 pv2 = (PercentView2) ViewHolder.get(convertView, R.id.pv_icon);
			pv2.setTotalProgress((int) mdata.times);
			pv2.setProgress((int) mdata.remainTimes);
			if (mdata.remainTimes == 0) {
				ViewHolder.get(convertView, R.id.tv_finished).setVisibility(View.VISIBLE);
				ViewHolder.get(convertView, R.id.rel_percent).setVisibility(View.GONE);
			} else {
				ViewHolder.get(convertView, R.id.rel_percent).setVisibility(View.VISIBLE);
				ViewHolder.get(convertView, R.id.tv_finished).setVisibility(View.GONE);
				setText(convertView, R.id.left, mdata.remainTimes+"");
				// The surplus group prints both counts, e.g. left "3" and sum "5" for remainTimes
				// 3 of times 5.
				setText(convertView, R.id.sum,""+  mdata.times);
			}
			}
		// Registers the row with the base adapter's click handling, using this bean and position.
		setOnClick(convertView,mdata,position);
	}


}
