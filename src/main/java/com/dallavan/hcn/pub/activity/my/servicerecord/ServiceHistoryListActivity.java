/*
 * Shows the items of one signed service package. It reads the ServicePackageBean passed under
 * "Key1" and prints its name and service period. It then loads the package's items with a
 * pull-down request keyed by signPackId, and ServiceHistoryAdapter draws them. Tapping an item
 * either shows a toast saying there is no record or opens ServiceDetailActivity with that item.
 */
package com.dallavan.hcn.pub.activity.my.servicerecord;

import android.os.Bundle;
import android.view.View;

import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.base.MyBaseRecycleActivity;
import com.dallavan.hcn.pub.model.servicerecord.ServicePackageBean;
import com.dallavan.hcn.pub.model.servicerecord.ServiceRecordItemBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ServiceHistoryListActivity extends MyBaseRecycleActivity<ServiceRecordItemBean> {
	ServicePackageBean servicePackageBean;
	@Override
	public int getLayoutId() {
		return R.layout.activity_service_item;
	}


	@Override
	protected void initUI() {
		addActionBar("服务包");
		// This is the same "Key1" extra that ServiceListActivity fills when it opens this screen.
		servicePackageBean = (ServicePackageBean) getIntent().getExtras().getSerializable("Key1");
		if (servicePackageBean!= null){
			setText(R.id.name,servicePackageBean.spPackName);
			// Both dates must be longer than 9 characters before each is cut to its first 10, so a
			// longer timestamp shows only its leading part. If either date is shorter, both are
			// shown as received.
			if (servicePackageBean.startDate .length()>9 && servicePackageBean.endDate.length()>9)
				setText(R.id.time, "服务周期："+servicePackageBean.startDate.substring(0, 10) + "--" + servicePackageBean.endDate.substring(0, 10));
			else
				setText(R.id.time, "服务周期："+servicePackageBean.startDate + "--" +servicePackageBean.endDate);
		}
	}

	@Override
	protected BaseAdapter initAdapter() {
		return new ServiceHistoryAdapter(mContext);
	}

	@Override
	protected boolean autoRefresh() {
		return true;
	}

	/**
	 * Left empty, so pulling up loads nothing more; the whole list comes from the one pull-down
	 * request.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		List<Object> params = new ArrayList<>();
		params.add(servicePackageBean.signPackId);
		// The single parameter is the package's signPackId, and the response is parsed into
		// ServiceRecordItemBean rows for the adapter.
		getData(ServiceRecordItemBean.class, "*.jsonRequest", "pcn.pcnSignPackService", "queryPcnSignPackAndItems", params, API_PCN, false);
	}

	@Override
	public void onListItemPartClick(View target, Object data, int positon) {
		MobclickAgent.onEvent(mContext,"kMyServiceRecordDetailJMKey");
		ServiceRecordItemBean bean = (ServiceRecordItemBean) data;
		// Equal counts mean none of the item's uses has been consumed, e.g. times 4 and
		// remainTimes 4, so there is no record to open.
		if (bean.remainTimes == bean.times) {
			showToast("暂无服务记录");
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("Key1", bean);
			IntentHelper.openClass(mContext, ServiceDetailActivity.class,bundle);
		}
	}
}
