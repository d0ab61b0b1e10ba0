/*
 * Edits four lifestyle habits, each picked from a fixed list in a dialog, and broadcasts them
 * together when the action-bar save is tapped. KEYS, TITLES, CHOICES, the codes array in onCreate
 * and the row and text ids in findView are all indexed by the same habit number, so their orders
 * must stay aligned. The map holds the chosen code per key and is both the screen's state and the
 * broadcast payload; show(i) redraws row i from it. findView has to run before any show call
 * because it fills the values array.
 */
package com.dallavan.hcn.pub.activity.my.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar.Action;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.my.UserInfoVo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 个人信息：生活习惯（运动、饮酒、吸烟、饮食；"habit" 为已填的 UserInfoVo）。
 * 保存后以设置广播返回 index 10，"map" 为各习惯的代码（字段名 → 代码，从 1 起）。
 */
public class MyInfoHabitActivity extends BaseActivity implements OnClickListener {
    static final String[] KEYS = {"exerciseHabits", "drinkingHabits", "smokingHabits", "dietHabits"};
    static final String[] TITLES = {"运动习惯", "饮酒习惯", "吸烟习惯", "饮食习惯"};
    static final List<List<String>> CHOICES = Arrays.asList(
            Arrays.asList("每天", "每周一次以上", "偶尔", "不锻炼"),
            Arrays.asList("从不", "偶尔", "经常", "每天"),
            Arrays.asList("从不吸烟", "已戒烟", "吸烟"),
            Arrays.asList("荤素均衡", "荤食为主", "素食为主", "嗜盐", "嗜油", "嗜糖"));

    /**
     * Only habits that have a code appear here; a habit that was never chosen stays absent and is
     * also absent from the broadcast.
     */
    HashMap<String, String> map = new HashMap<String, String>();
    TextView[] values = new TextView[KEYS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo_habit);
        findView();
        UserInfoVo habit = (UserInfoVo) getIntent().getSerializableExtra("habit");
        if (habit != null) {
            String[] codes = {habit.exerciseHabits, habit.drinkingHabits, habit.smokingHabits, habit.dietHabits};
            for (int i = 0; i < KEYS.length; i++) {
                // Empty codes are skipped, so the row shows the prompt rather than an empty
                // selection.
                if (!StringUtil.isEmpty(codes[i])) {
                    map.put(KEYS[i], codes[i]);
                }
            }
        }
        for (int i = 0; i < KEYS.length; i++) {
            show(i);
        }
    }

    @Override
    public void findView() {
        setTitle("生活习惯", true);
        actionBar.setRefreshTextView("保存", new Action() {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent("com.dallavan.hcn.pub.info.setting.action");
                intent.putExtra("index", 10);
                // The HashMap goes in as a Serializable extra, carrying the KEYS names mapped to
                // one-based codes.
                intent.putExtra("map", map);
                LocalBroadcastManager.getInstance(MyInfoHabitActivity.this).sendBroadcast(intent);
                back();
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        int[] rows = {R.id.rl_exercise, R.id.rl_drinking, R.id.rl_smoking, R.id.rl_diet};
        int[] texts = {R.id.tv_exercise, R.id.tv_drinking, R.id.tv_smoking, R.id.tv_diet};
        for (int i = 0; i < rows.length; i++) {
            View row = findViewById(rows[i]);
            // The tag is the habit number that onClick reads back to pick the title, the choices
            // and the key.
            row.setTag(i);
            row.setOnClickListener(this);
            values[i] = (TextView) findViewById(texts[i]);
        }
    }

    @Override
    public void onClick(View v) {
        final int habit = (Integer) v.getTag();
        showListDialog(TITLES[habit], CHOICES.get(habit), new OnClickListener() {
            @Override
            public void onClick(View item) {
                // The clicked item's tag is taken as its zero-based position, and adding one gives
                // the stored code. Choosing the second drinking option, 偶尔, stores "2" under
                // drinkingHabits.
                map.put(KEYS[habit], String.valueOf((Integer) item.getTag() + 1));
                show(habit);
            }
        });
    }

    /** 习惯 i 的文字：已选显示所选，未选显示"请选择" */
    void show(int i) {
        String code = map.get(KEYS[i]);
        // A missing code, or one outside 1..size (such as "7" for smoking, which has three
        // choices), leaves choice at -1 and falls to the prompt branch.
        int choice = -1;
        for (int c = 0; c < CHOICES.get(i).size(); c++) {
            if (String.valueOf(c + 1).equals(code)) {
                choice = c;
            }
        }
        if (choice >= 0) {
            values[i].setText(CHOICES.get(i).get(choice));
            values[i].setTextColor(getResources().getColor(R.color.black_text));
        } else {
            values[i].setText("请选择");
            values[i].setTextColor(getResources().getColor(R.color.gray_text));
        }
    }
}
