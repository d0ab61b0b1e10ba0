/*
 * Tells the user which device to measure with for one type and which mobile number the result is
 * recorded under.
 */
package com.selverio.healthy.view.index.detect;

import android.os.Bundle;

import com.ralvomex.jkjc.R;
import com.selverio.healthy.view.base.BaseActivity;

/**
 * 设备测量："key1" 为类型（0 血压，1 血氧，2 体温，4 体重，5 血糖），"key2" 为用户的手机号。
 * 这一版没有设备的连接代码，页面说明用哪种设备测量、结果记在哪个手机号下。
 */
public class DetectingActivity extends BaseActivity {

    /**
     * Indexed by type; BloodListActivity also uses NAMES for its title, so both arrays must keep
     * this order.
     */
    static final String[] NAMES = {"血压", "血氧", "体温", "心电", "体重", "血糖"};
    static final String[] DEVICES = {"血压计", "血氧仪", "体温计", "心电仪", "体重秤", "血糖仪"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_activity_detecting);
        int type = getIntent().getIntExtra("key1", 0);
        // Any type outside the arrays falls back to index 0.
        int i = type >= 0 && type < NAMES.length ? type : 0;
        addActionBar(NAMES[i] + "测量");
        setText(R.id.detecting_device, "请使用" + DEVICES[i] + "测量");
        // A missing "key2" extra shows as the text "null" through string concatenation.
        setText(R.id.detecting_mobile, "测量结果记录到：" + getIntent().getStringExtra("key2"));
    }
}
