/*
 * Wraps a framework DatePicker in an AlertDialog. The setters store the title, cancelability,
 * start date and listener, and show() builds a fresh dialog around the same DatePicker each time.
 * On confirm, the listener gets the picked day as a Date at local midnight; cancel only closes the
 * dialog.
 */
package com.dallavan.hcn.pub.view.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 选日期的对话框：选定后通过 OnTimeSelectListener 返回
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final DatePicker datePicker;
    private String title;
    private boolean cancelable = true;
    private OnTimeSelectListener onTimeSelectListener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        this.datePicker = new DatePicker(context);
    }

    /** 是否循环滚动（这里的日期选择不循环） */
    public void setCyclic(boolean cyclic) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * A null date keeps Calendar's current time, so the picker shows today. Calendar months count
     * from 0, which is also what updateDate expects.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    public void show() {
        // The one DatePicker outlives each dialog. A second show() must detach it from the
        // previous dialog's container, because a view can have only one parent and adding it again
        // would throw.
        if (datePicker.getParent() != null) {
            ((android.view.ViewGroup) datePicker.getParent()).removeView(datePicker);
        }
        new AlertDialog.Builder(context).setTitle(title).setView(datePicker).setCancelable(cancelable)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, confirm just closes the dialog.
                        if (onTimeSelectListener != null) {
                            Calendar calendar = Calendar.getInstance();
                            // Hours, minutes and seconds are zeroed here, and milliseconds on the
                            // next line, because this set overload leaves milliseconds untouched.
                            // Picking March 5 therefore yields March 5 00:00:00.000 local time,
                            // whatever time confirm is tapped.
                            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            onTimeSelectListener.onTimeSelect(calendar.getTime());
                        }
                    }
                }).show();
    }
}
