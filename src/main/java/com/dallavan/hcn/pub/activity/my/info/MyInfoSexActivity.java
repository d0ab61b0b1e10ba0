/*
 * Offers the sex choices from ModelCache through the DicActivity hooks and broadcasts the chosen
 * code on the shared info-setting action. Unlike the other choice screens, it sends only the code,
 * without the text.
 */
package com.dallavan.hcn.pub.activity.my.info;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.app.tanklib.model.ChoiceItem;
import com.dallavan.hcn.pub.activity.common.DicActivity;
import com.dallavan.hcn.pub.cache.ModelCache;

import java.util.ArrayList;

/**
 * 个人信息：性别（"sex" 1 男 2 女）。选中后以设置广播返回 index 3，value 为性别代码。
 */
public class MyInfoSexActivity extends DicActivity {

    @Override
    protected String getTitleText() {
        return "性别";
    }

    @Override
    protected ArrayList<ChoiceItem> getDataList() {
        return ModelCache.getInstance().getSexList();
    }

    @Override
    protected ChoiceItem getSelected() {
        // The extra is read as an int and defaults to 1 when missing, so a missing value
        // preselects code "1".
        return new ChoiceItem(String.valueOf(getIntent().getIntExtra("sex", 1)));
    }

    @Override
    protected void onChoice(ChoiceItem item) {
        Intent intent = new Intent("com.dallavan.hcn.pub.info.setting.action");
        intent.putExtra("index", 3);
        intent.putExtra("value", item.index);
        LocalBroadcastManager.getInstance(MyInfoSexActivity.this).sendBroadcast(intent);
    }
}
