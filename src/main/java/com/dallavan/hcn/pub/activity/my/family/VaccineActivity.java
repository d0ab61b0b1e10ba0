/*
 * Builds a vaccination schedule from the child's birth date. Each entry of the vaccine_plan string
 * array has the form "months|name", and its due date is the birth date plus that many months. The
 * rows are plain maps shown through a SimpleAdapter, and each row's state is judged against the
 * current date.
 */
package com.dallavan.hcn.pub.activity.my.family;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 儿童预防接种：按国家免疫规划程序（res/values 的 vaccine_plan，"月龄|疫苗"）和孩子的生日（"birthdate"）
 * 算出每剂疫苗的接种日期，并标出是否已到接种时间（"realname" 为孩子的姓名）
 */
public class VaccineActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预防接种");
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
        String birthdate = getIntent().getStringExtra("birthdate");
        // The name and birth date are joined as given, so a missing extra shows as "null".
        setText(R.id.tv_vaccine_child, getIntent().getStringExtra("realname") + "  " + birthdate);
        ListView lv_vaccine = $(R.id.lv_vaccine);
        // The keys "name", "date" and "state" map, in order, onto the three TextViews of
        // item_vaccine_plan.
        lv_vaccine.setAdapter(new SimpleAdapter(this, plan(birthdate, new Date()), R.layout.item_vaccine_plan,
                new String[]{"name", "date", "state"},
                new int[]{R.id.tv_vaccine_name, R.id.tv_vaccine_date, R.id.tv_vaccine_state}));
    }

    /**
     * 每剂疫苗：名称、接种日期（生日加月龄）、到 today 为止是否已到接种时间；生日不是日期时为空
     */
    List<Map<String, String>> plan(String birthdate, Date today) {
        List<Map<String, String>> rows = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar birth = Calendar.getInstance();
        if (birthdate == null) {
            return rows;
        }
        try {
            // Only the first ten characters are parsed, so a value such as "yyyy-MM-dd HH:mm:ss"
            // still works; an unparsable value returns the empty list.
            birth.setTime(format.parse(birthdate.length() > 10 ? birthdate.substring(0, 10) : birthdate));
        } catch (ParseException e) {
            return rows;
        }
        for (String dose : getResources().getStringArray(R.array.vaccine_plan)) {
            // split takes a regex, so the bar is escaped; an entry "2|name" gives month 2, and a
            // non-numeric month throws NumberFormatException.
            String[] monthAndName = dose.split("\\|");
            // Cloning keeps birth unchanged for the next dose. Adding months clamps to the end of
            // the month, so a child born on the 31st gets the 30th in a 30-day month.
            Calendar due = (Calendar) birth.clone();
            due.add(Calendar.MONTH, Integer.parseInt(monthAndName[0]));
            Map<String, String> row = new HashMap<>();
            row.put("name", monthAndName[1]);
            row.put("date", format.format(due.getTime()));
            // The due time is midnight of the due day while today carries the current time, so on
            // the due day itself the dose already counts as 已到接种时间.
            row.put("state", due.getTime().after(today) ? "未到接种时间" : "已到接种时间");
            rows.add(row);
        }
        return rows;
    }
}
