/*
 * Four local calculators share one form of two number fields and a sex choice. findView relabels
 * and hides fields according to type, and calculate validates the input and branches on the same
 * type. findView turns any unknown type into 3 so that the two methods agree.
 */
package com.dallavan.hcn.pub.activity.service.cyclopedia.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 健康自测工具，extra "type" 选工具：2 预产期，3 BMI，4 腰臀比，5 儿童生长（遗传身高）。
 * 只在本机计算，不连服务器。
 */
public class CalculateActivity extends BaseActivity {
    /**
     * Holds only 2, 3, 4 or 5 once findView has run.
     */
    private int type;
    private EditText et_value1;
    private EditText et_value2;
    private RadioButton rb_male;
    private TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate);
        type = getIntent().getIntExtra("type", 3);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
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
        TextView tv_label1 = (TextView) findViewById(R.id.tv_label1);
        TextView tv_label2 = (TextView) findViewById(R.id.tv_label2);
        et_value1 = (EditText) findViewById(R.id.et_value1);
        et_value2 = (EditText) findViewById(R.id.et_value2);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        tv_result = (TextView) findViewById(R.id.tv_result);
        View rg_sex = findViewById(R.id.rg_sex);
        switch (type) {
            case 2:
                actionBar.setTitle("预产期自测");
                tv_label1.setText("末次月经第一天(yyyy-MM-dd)");
                tv_label2.setVisibility(View.GONE);
                et_value2.setVisibility(View.GONE);
                // Sex is read only by the waist-hip and growth tools, so it is hidden here and for
                // BMI.
                rg_sex.setVisibility(View.GONE);
                break;
            case 4:
                actionBar.setTitle("腰臀比自测");
                tv_label1.setText("腰围(cm)");
                tv_label2.setText("臀围(cm)");
                break;
            case 5:
                actionBar.setTitle("儿童生长评估");
                tv_label1.setText("父亲身高(cm)");
                tv_label2.setText("母亲身高(cm)");
                break;
            default:
                // Without this, calculate's final else branch would treat an unknown type as the
                // growth calculator.
                type = 3;
                actionBar.setTitle("BMI自测");
                tv_label1.setText("身高(cm)");
                tv_label2.setText("体重(kg)");
                rg_sex.setVisibility(View.GONE);
                break;
        }
        findViewById(R.id.btn_calculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
            }
        });
    }

    private void calculate() {
        String value1 = et_value1.getText().toString().trim();
        String value2 = et_value2.getText().toString().trim();
        // The date tool has a single field, so type 2 requires only value1.
        if (value1.isEmpty() || (type != 2 && value2.isEmpty())) {
            showToast("请填写完整");
            return;
        }
        if (type == 2) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // Strict parsing rejects a month of 13 or a day of 32 instead of rolling them into the
            // next month or year.
            format.setLenient(false);
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(format.parse(value1));
            } catch (ParseException e) {
                showToast("请按 yyyy-MM-dd 填写日期");
                return;
            }
            // 末次月经第一天加 280 天
            calendar.add(Calendar.DAY_OF_YEAR, 280);
            // 280 days is 40 weeks; the result uses the same yyyy-MM-dd format as the input.
            tv_result.setText("预产期：" + format.format(calendar.getTime()));
            return;
        }
        double a;
        double b;
        try {
            a = Double.parseDouble(value1);
            b = Double.parseDouble(value2);
        } catch (NumberFormatException e) {
            showToast("请填写数字");
            return;
        }
        // Zero is refused along with negative values; it would otherwise divide by zero in the BMI
        // or waist-hip formulas.
        if (a <= 0 || b <= 0) {
            showToast("请填写大于0的数");
            return;
        }
        if (type == 3) {
            // Height is in cm, so a/100 converts it to metres: 170 cm and 65 kg give 65 / (1.7 *
            // 1.7) = 22.49, shown as 22.5 and 正常.
            double bmi = b / (a / 100 * a / 100);
            // The bands are: below 18.5 偏瘦, 18.5 up to 24 正常, 24 up to 28 超重, and 28 and above 肥胖.
            String level = bmi < 18.5 ? "偏瘦" : bmi < 24 ? "正常" : bmi < 28 ? "超重" : "肥胖";
            tv_result.setText(String.format(Locale.CHINA, "BMI：%.1f，%s", bmi, level));
        } else if (type == 4) {
            double ratio = a / b;
            // The thresholds are inclusive. A waist of 85 and a hip of 100 give 0.85, which is 正常
            // for a man (below 0.9) but 中心性肥胖 for a woman.
            boolean central = rb_male.isChecked() ? ratio >= 0.9 : ratio >= 0.85;
            tv_result.setText(String.format(Locale.CHINA, "腰臀比：%.2f，%s", ratio, central ? "中心性肥胖" : "正常"));
        } else {
            // The parents' summed heights, plus 13 for a boy or minus 13 for a girl, halved. A
            // father of 175 and a mother of 160 give (175 + 160 + 13) / 2 = 174.0 for a boy and
            // 161.0 for a girl.
            double height = rb_male.isChecked() ? (a + b + 13) / 2 : (a + b - 13) / 2;
            tv_result.setText(String.format(Locale.CHINA, "预测成年身高：%.1fcm（±7.5cm）", height));
        }
    }
}
