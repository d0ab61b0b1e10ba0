package com.dallavan.hcn.pub.activity.my.collectionmanage;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 我的收藏。暂无界面（由它所属的功能写）。
 */
public class CollectionManageActivityV2 extends BaseActivity {

    @Override
    public void findView() {
    }
}
