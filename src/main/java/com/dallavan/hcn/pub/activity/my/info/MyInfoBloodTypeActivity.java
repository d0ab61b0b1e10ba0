/*
 * Offers five blood-type choices through the DicActivity hooks and reports the pick as a local
 * broadcast on the shared info-setting action. The current choice comes from the "bloodtype"
 * extra.
 */
package com.dallavan.hcn.pub.activity.my.info;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.app.tanklib.model.ChoiceItem;
import com.dallavan.hcn.pub.activity.common.DicActivity;

import java.util.ArrayList;

/**
 * 个人信息：血型（"bloodtype" 为当前代码）。选中后以设置广播返回 index 7，value 为 "文字,代码"。
 */
public class MyInfoBloodTypeActivity extends DicActivity {

    @Override
    protected String getTitleText() {
        return "血型";
    }

    @Override
    protected ArrayList<ChoiceItem> getDataList() {
        ArrayList<ChoiceItem> list = new ArrayList<ChoiceItem>();
        list.add(new ChoiceItem("1", "A型"));
        list.add(new ChoiceItem("2", "B型"));
        list.add(new ChoiceItem("3", "O型"));
        list.add(new ChoiceItem("4", "AB型"));
        list.add(new ChoiceItem("5", "未知血型"));
        return list;
    }

    @Override
    protected ChoiceItem getSelected() {
        // When the extra is absent, the ChoiceItem is built from null.
        return new ChoiceItem(getIntent().getStringExtra("bloodtype"));
    }

    @Override
    protected void onChoice(ChoiceItem item) {
        Intent intent = new Intent("com.dallavan.hcn.pub.info.setting.action");
        intent.putExtra("index", 7);
        // Text comes before the code, so picking the first row sends "A型,1"; splitting on the
        // comma recovers both parts.
        intent.putExtra("value", item.itemName + "," + item.index);
        LocalBroadcastManager.getInstance(MyInfoBloodTypeActivity.this).sendBroadcast(intent);
    }
}
