/*
 * Single-choice picker dialog: builder() creates it, setDataList and setTitle store a list and
 * title, and showDialog displays it and attaches a confirm listener. initView copies the stored
 * list and title into the views only once, so set them before the view is built.
 */
package com.brarivik.base_module.widget;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarivik.base_module.R;
import com.brarivik.base_module.ui.BaseDialogFragment;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 单个数据 选择器
 */
public class SinglePickDialog extends BaseDialogFragment {
    private TextView mTvDialogTitle;
    private EasyPickerView mEvPickTime;
    private Button mBtnConfirm;

    /**
     * Starts empty; setDataList swaps in the caller's own list object.
     */
    private List<String> dataList = new ArrayList<>();
    private String title;

    public SinglePickDialog() {}

    @Override
    public int getLayout() {
        return R.layout.view_single_pick;
    }

    @Override
    public void initView(View mContentView) {
        mTvDialogTitle = (TextView) mContentView.findViewById(R.id.tv_dialog_title);
        mEvPickTime = (EasyPickerView) mContentView.findViewById(R.id.ev_pick_time);
        mBtnConfirm = (Button) mContentView.findViewById(R.id.btn_confirm);

        // throttleFirst passes the first click and drops the rest for one second, so a double tap
        // reports the index once.
        RxView.clicks(mBtnConfirm)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        int curIndex = mEvPickTime.getCurIndex();
                        // The listener is read when the button is clicked. Without one, confirming
                        // just closes the dialog; with one, closing is left to it.
                        if(onPickerDialogClickListener != null) {
                            onPickerDialogClickListener.onConfirmClick(getDialog(), curIndex);
                        }else {
                            dismiss();
                        }
                    }
                });

        mEvPickTime.setDataList(dataList);
        mTvDialogTitle.setText(title);
    }

    public SinglePickDialog setDataList(List<String> dataList) {
        this.dataList = dataList;
        return this;
    }

    public SinglePickDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Setting the listener after show() still works, because the confirm handler looks it up only
     * on click.
     */
    public void showDialog(FragmentManager fm, OnPickerDialogClickListener onPickerDialogClickListener) {
        show(fm, null);
        setOnPickerDialogClickListener(onPickerDialogClickListener);
    }

    public static SinglePickDialog builder() {
        return new SinglePickDialog();
    }
}
