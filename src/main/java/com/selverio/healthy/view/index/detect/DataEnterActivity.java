/*
 * Screen for entering one vital sign or viewing a saved record, driven by DataEnterWork. onCreate
 * reads the type and optional record, labels the blood-sugar toggle from the stored fasting
 * choice, and runs the work step whose code is the type itself, adding the record when there is
 * one. The save button runs the check step chosen by checkOf. The date and time rows open pickers
 * seeded from the text already shown and write the picked value back in the same format.
 */
package com.selverio.healthy.view.index.detect;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralvomex.jkjc.R;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseActivity;

import java.util.Locale;

/**
 * 录入一项体征（"uiTag" 0），或查看一条记录的详情（"data" 为记录）。"typeTag" 为类型：
 * 0 血压，1 血氧，2 体温，4 体重，5 血糖。录入、校验与保存由 DataEnterWork 完成。
 */
public class DataEnterActivity extends BaseActivity implements View.OnClickListener {

    private DataEnterWork work;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_activity_data_enter);
        type = getIntent().getIntExtra("typeTag", 0);
        // Null when entering a new value, which selects the call without a record below.
        MonitorDataBean data = (MonitorDataBean) getIntent().getSerializableExtra("data");
        setText(R.id.bloodsugar_changestate, StandardValueUtils.getIsAddFasting(this) ? "餐前" : "餐后");
        work = new DataEnterWork(this, type);
        if (data == null) {
            // The type number doubles as the work step code, for both entry and viewing.
            work.Execute(type, null);
        } else {
            work.Execute(type, null, data);
        }
        // These three views deliver their clicks to onClick below.
        $(R.id.bloodpressuredatasave, this);
        $(R.id.date_rLayout, this);
        $(R.id.time_rLayout, this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Any title set on this screen goes to the action bar built by addActionBar.
        addActionBar(title.toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bloodpressuredatasave) {
            work.Execute(checkOf(type), null);
        } else if (v.getId() == R.id.date_rLayout) {
            // Expects the shown date as year-month-day separated by "-"; other text throws when
            // parsed.
            String[] date = getTextString(R.id.bpenter_date).split("-");
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The picker's month is zero-based, so month 2 is written as "03".
                    setText(R.id.bpenter_date, String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day));
                }
            }, Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])).show();
        } else if (v.getId() == R.id.time_rLayout) {
            // Expects the shown time as hour:minute; the picker below uses the 24-hour clock.
            String[] time = getTextString(R.id.bpenter_time).split(":");
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    setText(R.id.bpenter_time, String.format(Locale.CHINA, "%02d:%02d", hour, minute));
                }
            }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
        }
    }

    /** 类型对应的校验保存 */
    private static int checkOf(int type) {
        // Types 1, 2, 4 and 5 have their own checks; any other value, including 0 and 3, uses the
        // blood-pressure check.
        switch (type) {
            case 1:
                return DataEnterWork.CHECK_XUEYANG;
            case 2:
                return DataEnterWork.CHECK_TIWEN;
            case 4:
                return DataEnterWork.CHECK_TIZHONG;
            case 5:
                return DataEnterWork.CHECK_BLOODSUGAR;
            default:
                return DataEnterWork.CHECK_XUEYA;
        }
    }
}
