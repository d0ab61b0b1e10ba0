/*
 * Bottom dialog with a non-looping wheel of text items. The constructor builds the layout and
 * buttons, and setDatas, which can also be called later, sets the list and the start position. The
 * wheel listener tracks the selected index, and sure passes the chosen string to MedSureOrCancel
 * before dismissing.
 */
package com.dallavan.hcn.pub.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.view.wheelview.LoopView;
import com.dallavan.hcn.pub.view.wheelview.MedSureOrCancel;
import com.dallavan.hcn.pub.view.wheelview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部滚轮对话框：从一列文字（次数、单位、提前时间）中选一项，确定时交给 MedSureOrCancel
 */
public class WheelDialog1 extends Dialog {
    private final Activity activity;
    private final LoopView loopView;
    /**
     * Starts empty and is replaced by the list given to setDatas.
     */
    private List<String> items = new ArrayList<>();
    private int selected;
    private MedSureOrCancel sureOrCancel;

    public WheelDialog1(Context context, List<String> items, int position) {
        super(context, R.style.DialogStyleBottom);
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wheelview, null);
        setContentView(view);
        // Applies the slide animation from the style before the dialog is shown.
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        loopView = (LoopView) view.findViewById(R.id.lvLoopview);
        loopView.setNotLoop();
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selected = index;
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sure is not called when the index falls outside the current list; with the empty
                // default list, 0 < 0 fails and the dialog only dismisses.
                if (sureOrCancel != null && selected < WheelDialog1.this.items.size()) {
                    sureOrCancel.sure(WheelDialog1.this.items.get(selected));
                }
                dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureOrCancel != null) {
                    sureOrCancel.cancel();
                }
                dismiss();
            }
        });
        // A null list keeps the empty default, so setDatas must be called before the wheel shows
        // anything.
        if (items != null) {
            setDatas(items, position);
        }
    }

    /** 给出的位置不在列表中（-1）时从第一项开始 */
    public void setDatas(List<String> items, int position) {
        this.items = items;
        // With 3 items, a position of 5 starts at 0, and so does -1.
        selected = position < 0 || position >= items.size() ? 0 : position;
        // items must not be null, since size() has already been called on it above.
        loopView.setItems(items);
        loopView.setCurrentPosition(selected);
    }

    public void setSureOrCancel(MedSureOrCancel sureOrCancel) {
        this.sureOrCancel = sureOrCancel;
    }

    public void showDialog() {
        if (!activity.isFinishing()) {
            show();
        }
    }
}
