package com.dallavan.hcn.pub.activity.message;

import android.os.Bundle;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.fragment.MessageFragment;

/**
 * 消息：每类一行（最近一条和未读数），列表在 MessageFragment
 */
public class MassageListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findView();
    }

    @Override
    public void findView() {
        addActionBar("消息");
        // After the activity is recreated, the fragment manager restores the fragment itself, so a
        // second one is not added.
        if (getSupportFragmentManager().findFragmentById(R.id.message_container) == null) {
            // commitNow attaches the fragment before findView returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.message_container, new MessageFragment()).commitNow();
        }
    }
}
