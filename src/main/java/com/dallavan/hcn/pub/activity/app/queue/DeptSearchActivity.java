package com.dallavan.hcn.pub.activity.app.queue;

import android.content.Intent;

import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.DeptModelVo;

/**
 * 搜索科室（排队叫号）。暂无界面（由它所属的功能写）。
 */
public class DeptSearchActivity extends BaseActivity {

    @Override
    public void findView() {
    }

    /**
     * 选中了科室：交回给打开搜索的界面
     */
    public void searchClick(DeptModelVo vo) {
        setResult(RESULT_OK, new Intent().putExtra("vo", vo));
        finish();
    }
}
