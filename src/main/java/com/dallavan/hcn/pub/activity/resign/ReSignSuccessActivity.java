/*
 * Confirmation page shown after a renewal succeeds. It loads no data and offers two exits, the
 * action bar's back arrow and the finish button.
 */
package com.dallavan.hcn.pub.activity.resign;

import android.os.Bundle;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 续约成功。
 */
public class ReSignSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resign_success);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("续约成功");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        // The finish button calls back() just like the back arrow does, so both exits behave the
        // same way and return no result.
        findViewById(R.id.bt_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
}
