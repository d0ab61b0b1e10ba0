/*
 * Shows the latest notification of one message category passed in through the intent.
 */
package com.dallavan.hcn.pub.activity.message;

import android.os.Bundle;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.message.MessageVo;

/**
 * 一类消息的最近一条：标题、时间与内容
 */
public class MessageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        findView();
    }

    @Override
    public void findView() {
        // Expects a serialized MessageVo under "vo". Its businessName becomes the action bar
        // title, and the three text fields come from its lastNotification.
        MessageVo vo = (MessageVo) getIntent().getSerializableExtra("vo");
        addActionBar(vo.businessName);
        ((TextView) findViewById(R.id.tv_msg_title)).setText(vo.lastNotification.title);
        ((TextView) findViewById(R.id.tv_msg_time)).setText(vo.lastNotification.sendTime);
        ((TextView) findViewById(R.id.tv_msg_content)).setText(vo.lastNotification.content);
    }
}
