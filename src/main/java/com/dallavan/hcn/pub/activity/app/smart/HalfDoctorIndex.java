/*
 * Collects a patient's sex and age for smart triage, then opens a web page in HalfDoctorH5Ac5 with
 * both values as query parameters. The two row listeners keep the field sex and the highlighting
 * of the sex rows in step, and the confirm listener checks the typed age before it builds the URL.
 * sex starts at "1", so the male row counts as selected until the female row is tapped.
 */
package com.dallavan.hcn.pub.activity.app.smart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HalfDoctorIndex extends BaseActivity {
    private ImageView woman_round, man_round;
    private TextView man_tv, woman_tv;
    private EditText et_age;
    /**
     * Sex code sent as the gender parameter: "1" for the male row, "2" for the female row. It also
     * records which row is currently highlighted.
     */
    private String sex = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_halfdoctor_index);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("智能导诊");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        woman_round = (ImageView) findViewById(R.id.woman_round);
        man_round = (ImageView) findViewById(R.id.man_round);
        man_tv = (TextView) findViewById(R.id.man_tv);
        woman_tv = (TextView) findViewById(R.id.woman_tv);
        et_age = (EditText) findViewById(R.id.et_age);

        findViewById(R.id.rl_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so the views are restyled
                // only when the choice really changes.
                if ("1".equals(sex)) {
                    return;
                }
                man_round.setVisibility(View.VISIBLE);
                woman_round.setVisibility(View.INVISIBLE);
                man_tv.setTextColor(getResources().getColor(R.color.actionbar_bg));
                woman_tv.setTextColor(getResources().getColor(R.color.gray_text666));
                sex = "1";
            }
        });
        findViewById(R.id.rl_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(sex)) {
                    return;
                }
                man_round.setVisibility(View.INVISIBLE);
                woman_round.setVisibility(View.VISIBLE);
                man_tv.setTextColor(getResources().getColor(R.color.gray_text666));
                woman_tv.setTextColor(getResources().getColor(R.color.actionbar_bg));
                sex = "2";
            }
        });
        findViewById(R.id.confrim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String age = et_age.getText().toString().trim();
                if (TextUtils.isEmpty(age)) {
                    showToast("请输入您的年龄");
                    return;
                }
                // ages 0 to 130
                Pattern pattern = Pattern.compile("^(?:[1-9]?\\d|1[0-2]\\d|130)$");
                // The pattern allows one or two digits with no leading zero, 100 to 129, or
                // exactly 130: "7" and "45" pass, while "05" and "131" fail.
                Matcher matcher = pattern.matcher(age);
                if (!matcher.matches()) {
                    showToast("请输入规范年龄");
                    return;
                }
                Intent intent = new Intent(baseContext, HalfDoctorH5Ac5.class);
                // The age is entered in years but sent in months, so an entry of 30 gives
                // ageMonth=360. The string has already matched the pattern, so the Integer parse
                // cannot meet a non-numeric value here.
                String url = "https://h5.witspring.com/wuhan/view/home" +
                        "?gender=" + sex +
                        "&ageMonth=" + new Integer(age) * 12 +
                        "&channel_id=WUHAN";
                intent.putExtra("url", url);
                intent.putExtra("Key1", 99);
                baseContext.startActivity(intent);
            }
        });
    }
}
