/*
 * A bottom-anchored dialog with two non-looping wheels, hours 00 to 23 and minutes 00 to 59, that
 * keeps the chosen time as an "HH:mm" string in selectedTime. The constructor builds every view in
 * initData, so setDatas can only move wheels that already exist. Each wheel's listener rewrites
 * one half of selectedTime and keeps the other half. The confirm view hands selectedTime to the
 * registered SureOrCancel2, if one is set, and then dismisses; the cancel view only dismisses.
 */
package com.dallavan.hcn.pub.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.view.wheelview.LoopView;
import com.dallavan.hcn.pub.view.wheelview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class WheelDialog2 extends Dialog {
    private Activity activity;
    private LoopView lvLoopviewHour;
    private LoopView lvLoopviewMinute;

    private List<String> stringHour;
    private List<String> stringMinute;

    private String hour = "";
    private String minute = "";

    private TextView tv_cancel;
    private TextView tv_sure;
    private View outlineView;
    private Context context;
    private LayoutInflater layoutInflater;

    private ArrayList<String> stringList;
    private String selectedTime;

    private SureOrCancel2<String> sureOrCancel;

    /**
     * The context must be an Activity because it is cast to one here, so any other Context throws
     * ClassCastException. initData runs last because it needs layoutInflater.
     */
    public WheelDialog2(Context context) {
        super(context, R.style.DialogStyleBottom);
        this.context = context;
        activity = (Activity) context;
        layoutInflater = LayoutInflater.from(activity);
        stringList = new ArrayList<>();
        initData();
    }


    private void initData() {
        stringHour = new ArrayList<>();
        stringMinute = new ArrayList<>();
        // One loop fills both lists. Each j from 0 to 59 is zero-padded to two digits (7 becomes
        // "07") and goes into minutes, and also into hours while j is below 24.
        for (int j = 0; j < 60; j++) {
            String str;
            if (j < 10) {
                str = "0" + j;
            } else {
                str = String.valueOf(j);
            }
            if (j < 24) {
                stringHour.add(str);
            }
            stringMinute.add(str);
        }

        outlineView = layoutInflater.inflate(R.layout.dialog_wheelview2, null);
        setContentView(outlineView);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        tv_cancel = (TextView) outlineView.findViewById(R.id.tv_cancel);
        tv_sure = (TextView) outlineView.findViewById(R.id.tv_sure);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        lvLoopviewMinute = (LoopView) outlineView.findViewById(R.id.lvLoopviewMinute);
        lvLoopviewHour = (LoopView) outlineView.findViewById(R.id.lvLoopviewHour);

        lvLoopviewHour.setScale(2);
        lvLoopviewMinute.setScale(2);

        int positionMinute;
        int positionHour;
        // hour and minute are still "" at this point and no list holds an empty string, so both
        // lookups miss. The wheels therefore start mid-list, at minute index 60/2 = 30 and hour
        // index 24/2 = 12, which gives "12:30".
        if (stringMinute.indexOf(minute) == -1) {
            positionMinute = stringMinute.size() / 2;
        } else {
            positionMinute = stringMinute.indexOf(minute);
        }

        if (stringHour.indexOf(hour) == -1) {
            positionHour = stringHour.size() / 2;
        } else {
            positionHour = stringHour.indexOf(hour);
        }

        lvLoopviewHour.setNotLoop();
        lvLoopviewMinute.setNotLoop();
        //设置原始数据
        lvLoopviewMinute.setItems(stringMinute);
        lvLoopviewMinute.setCurrentPosition(positionMinute);

        lvLoopviewHour.setItems(stringHour);
        lvLoopviewHour.setCurrentPosition(positionHour);

        // selectedTime must be seeded here because each listener below splits it on ":" and reuses
        // the half it does not change.
        selectedTime = stringHour.get(positionHour) + ":" + stringMinute.get(positionMinute);

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureOrCancel != null) {
                    sureOrCancel.sure(selectedTime);
                }
                dismiss();
            }
        });

        lvLoopviewMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Keeps the hour and swaps in the new minute, so "12:30" with index 5 becomes
                // "12:05".
                selectedTime = selectedTime.split(":")[0] + ":" + stringMinute.get(index);
            }
        });

        lvLoopviewHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Keeps the minute and swaps in the new hour, so "12:05" with index 9 becomes
                // "09:05".
                selectedTime = stringHour.get(index) + ":" + selectedTime.split(":")[1];
            }
        });
    }

    /**
     * Expects "HH:mm" with exactly one colon; any other shape leaves the wheels untouched. Parts
     * must be zero-padded, and any part missing from its list falls back to the middle entry, so
     * "9:07" selects "12:07".
     */
    public void setDatas(String date) {
        String datas[] = date.split(":");
        if (datas != null && datas.length == 2) {
            int positionMinute;
            int positionHour;
            if (stringMinute.indexOf(datas[1]) == -1) {
                positionMinute = stringMinute.size() / 2;
            } else {
                positionMinute = stringMinute.indexOf(datas[1]);
            }
            if (stringHour.indexOf(datas[0]) == -1) {
                positionHour = stringHour.size() / 2;
            } else {
                positionHour = stringHour.indexOf(datas[0]);
            }

            selectedTime = stringHour.get(positionHour) + ":" + stringMinute.get(positionMinute);

            lvLoopviewMinute.setCurrentPosition(positionMinute);
            lvLoopviewHour.setCurrentPosition(positionHour);
        }
    }

    public void setSureOrCancel(SureOrCancel2<String> sureOrCancel) {
        this.sureOrCancel = sureOrCancel;
    }

    /**
     * Use this instead of show() so that no dialog is opened while the owning activity is
     * finishing.
     */
    public void showDialog() {
        if (!activity.isFinishing()) {
            show();
        }
    }
}
