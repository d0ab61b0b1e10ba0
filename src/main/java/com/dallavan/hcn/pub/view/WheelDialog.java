/*
 * Bottom dialog with a non-looping wheel of numeric strings. The constructor inflates the layout
 * and starts the wheel on the given value. The wheel listener tracks the selected index, and the
 * sure and cancel buttons report to SureOrCancel before dismissing.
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
import com.dallavan.hcn.pub.view.wheelview.OnItemSelectedListener;
import com.dallavan.hcn.pub.view.wheelview.SureOrCancel;

import java.util.List;

/**
 * 底部滚轮对话框：从一列数值（身高、体重）中选一个，确定时交给 SureOrCancel
 */
public class WheelDialog extends Dialog {
    private final Activity activity;
    private final List<String> items;
    private int selected;
    private SureOrCancel sureOrCancel;

    public WheelDialog(Context context, List<String> items, int value) {
        super(context, R.style.DialogStyleBottom);
        // The context must be an Activity or this cast throws; it is kept for the isFinishing
        // check in showDialog.
        activity = (Activity) context;
        this.items = items;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wheelview, null);
        setContentView(view);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        // 给出的数值不在列表中时从中间一项开始
        selected = items.indexOf(String.valueOf(value));
        // Matching is by string, so a value of 170 matches "170"; in a list of 100 items that
        // lacks it, the wheel starts at index 50.
        if (selected == -1) {
            selected = items.size() / 2;
        }
        LoopView loopView = (LoopView) view.findViewById(R.id.lvLoopview);
        loopView.setNotLoop();
        loopView.setItems(items);
        loopView.setCurrentPosition(selected);
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Only the index is stored; the value is read from items when sure is tapped.
                selected = index;
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureOrCancel != null) {
                    // Items must parse as integers, or parseInt throws here.
                    sureOrCancel.sure(Integer.parseInt(WheelDialog.this.items.get(selected)));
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
    }

    public void setSureOrCancel(SureOrCancel sureOrCancel) {
        this.sureOrCancel = sureOrCancel;
    }

    public void showDialog() {
        // Skips showing while the Activity is finishing, because showing a dialog on a finishing
        // Activity can throw.
        if (!activity.isFinishing()) {
            show();
        }
    }
}
