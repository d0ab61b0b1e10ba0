package com.dallavan.hcn.pub.activity.message;

import android.view.View;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.base.MyBaseRecycleActivity;
import com.dallavan.hcn.pub.model.message.MessageVo;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;

/**
 * 消息：按类别分组，每组显示最近的一条（标题、内容、时间）和未读数
 */
public class MassageListActivity extends MyBaseRecycleActivity<MessageVo> {

    @Override
    protected void initUI() {
        addActionBar("消息");
    }

    @Override
    protected BaseAdapter initAdapter() {
        return new BaseAdapter<MessageVo>(mContext) {
            @Override
            public int getLayoutId() {
                return R.layout.item_message_group;
            }

            @Override
            public void bindView(View view, int position, MessageVo item) {
                setText(view, R.id.tv_msg_title, item.lastNotification.title);
                setText(view, R.id.tv_msg_content, item.lastNotification.content);
                setText(view, R.id.tv_msg_time, item.lastNotification.sendTime);
                setText(view, R.id.tv_msg_count, String.valueOf(item.count));
                view.findViewById(R.id.tv_msg_count).setVisibility(item.count > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        };
    }

    @Override
    protected boolean autoRefresh() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getData(MessageVo.class, "*.jsonRequest", "hcn.notification", "getAllNotificationCount", null, API_HCN, false);
    }

    /**
     * 分组一次取回，没有下一页
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getRecyclerView().onRefreshComplete();
    }
}
