/*
 * Shows a single lab or examination item passed as "data", displaying only its itemName under a
 * fixed title.
 */
package com.dallavan.hcn.pub.activity.service.cyclopedia.testorcheck;

import android.os.Bundle;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.cyclopedia.SortListItemVo;

/**
 * 检验检查百科的一项（"data"）
 */
public class TestOrCheckItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_or_check_item);
        findView();
    }

    @Override
    public void findView() {
        // The extra must be a SortListItemVo; without it, reading itemName fails.
        SortListItemVo item = (SortListItemVo) getIntent().getSerializableExtra("data");
        addActionBar("检验检查");
        ((TextView) findViewById(R.id.tv_item_name)).setText(item.itemName);
    }
}
