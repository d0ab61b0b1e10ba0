/*
 * Lets the user pick a sex, then starts BodyTestActivity with that choice.
 */
package com.dallavan.hcn.pub.activity.service.body;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 中医体质辨识入口：选性别（题目按性别筛选）后开始答题
 */
public class BodyTestMainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_test_main);
        findView();
    }

    @Override
    public void findView() {
        addActionBar("中医体质辨识");
        findViewById(R.id.tv_male).setOnClickListener(this);
        findViewById(R.id.tv_female).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, BodyTestActivity.class);
        // One listener serves both buttons: the male view sends 1, and the female view, the only
        // other registered view, sends 2 as an int extra.
        intent.putExtra("sex", v.getId() == R.id.tv_male ? 1 : 2);
        startActivity(intent);
    }
}
