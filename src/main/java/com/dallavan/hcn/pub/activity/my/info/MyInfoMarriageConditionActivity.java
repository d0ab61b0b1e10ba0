/*
 * Lists marriage-status codes through the DicActivity hooks and broadcasts the chosen one on the
 * shared info-setting action. The "marrytype" extra marks the current choice.
 */
package com.dallavan.hcn.pub.activity.my.info;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.app.tanklib.model.ChoiceItem;
import com.dallavan.hcn.pub.activity.common.DicActivity;

import java.util.ArrayList;

/**
 * 个人信息：婚姻状况（"marrytype" 为当前代码）。选中后以设置广播返回 index 8，value 为 "文字,代码"。
 */
public class MyInfoMarriageConditionActivity extends DicActivity {

    @Override
    protected String getTitleText() {
        return "婚姻状况";
    }

    @Override
    protected ArrayList<ChoiceItem> getDataList() {
        // Codes are the strings given here, not row positions. Tapping 再婚, the fourth row, sends
        // "再婚,22".
        ArrayList<ChoiceItem> list = new ArrayList<ChoiceItem>();
        list.add(new ChoiceItem("10", "未婚"));
        list.add(new ChoiceItem("20", "已婚"));
        list.add(new ChoiceItem("21", "初婚"));
        list.add(new ChoiceItem("22", "再婚"));
        list.add(new ChoiceItem("23", "复婚"));
        list.add(new ChoiceItem("30", "丧偶"));
        list.add(new ChoiceItem("40", "离婚"));
        list.add(new ChoiceItem("90", "未说明的婚姻状况"));
        return list;
    }

    @Override
    protected ChoiceItem getSelected() {
        // Wraps the raw extra; when it is absent, the argument is null.
        return new ChoiceItem(getIntent().getStringExtra("marrytype"));
    }

    @Override
    protected void onChoice(ChoiceItem item) {
        Intent intent = new Intent("com.dallavan.hcn.pub.info.setting.action");
        intent.putExtra("index", 8);
        // Text and code are joined with a comma, in the same format as the blood-type and
        // occupation screens.
        intent.putExtra("value", item.itemName + "," + item.index);
        LocalBroadcastManager.getInstance(MyInfoMarriageConditionActivity.this).sendBroadcast(intent);
    }
}
