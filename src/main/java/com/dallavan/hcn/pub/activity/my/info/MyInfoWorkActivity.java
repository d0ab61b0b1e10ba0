/*
 * Lists occupation codes through the DicActivity hooks and broadcasts the chosen one on the shared
 * info-setting action. The current choice comes from the "worktype" extra.
 */
package com.dallavan.hcn.pub.activity.my.info;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.app.tanklib.model.ChoiceItem;
import com.dallavan.hcn.pub.activity.common.DicActivity;

import java.util.ArrayList;

/**
 * 个人信息：职业（"worktype" 为当前代码）。选中后以设置广播返回 index 9，value 为 "文字,代码"。
 */
public class MyInfoWorkActivity extends DicActivity {

    @Override
    protected String getTitleText() {
        return "职业";
    }

    @Override
    protected ArrayList<ChoiceItem> getDataList() {
        // The codes are fixed two-digit strings with gaps, so a row's position is not its code. 学生
        // is the seventh row but sends "学生,31".
        ArrayList<ChoiceItem> list = new ArrayList<ChoiceItem>();
        list.add(new ChoiceItem("11", "国家公务员"));
        list.add(new ChoiceItem("13", "专业技术人员"));
        list.add(new ChoiceItem("17", "职员"));
        list.add(new ChoiceItem("21", "企业管理人员"));
        list.add(new ChoiceItem("24", "工人"));
        list.add(new ChoiceItem("27", "农民"));
        list.add(new ChoiceItem("31", "学生"));
        list.add(new ChoiceItem("37", "现役军人"));
        list.add(new ChoiceItem("51", "自由职业者"));
        list.add(new ChoiceItem("54", "个体经营者"));
        list.add(new ChoiceItem("70", "无业人员"));
        list.add(new ChoiceItem("80", "退(离)休人员"));
        list.add(new ChoiceItem("90", "其他"));
        return list;
    }

    @Override
    protected ChoiceItem getSelected() {
        // A missing extra gives a ChoiceItem built from null.
        return new ChoiceItem(getIntent().getStringExtra("worktype"));
    }

    @Override
    protected void onChoice(ChoiceItem item) {
        Intent intent = new Intent("com.dallavan.hcn.pub.info.setting.action");
        intent.putExtra("index", 9);
        // Text then code, joined with a comma like the blood-type and marriage screens.
        intent.putExtra("value", item.itemName + "," + item.index);
        LocalBroadcastManager.getInstance(MyInfoWorkActivity.this).sendBroadcast(intent);
    }
}
