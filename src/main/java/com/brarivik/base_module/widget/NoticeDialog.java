/*
 * Shows a confirm-or-cancel notice as a BaseDialogFragment, configured through chained setters
 * that only store values which initView later applies to the layout, so every setter must be
 * called before the dialog's views are built. The two buttons forward throttled clicks to the
 * inherited onDialogClickListener, or simply dismiss when there is none. A typical chain is
 * builder(), setNotice, setBtnStr, optionally hideCancel, then showDialog.
 */
package com.brarivik.base_module.widget;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brarivik.base_module.R;
import com.brarivik.base_module.ui.BaseDialogFragment;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class NoticeDialog extends BaseDialogFragment {

    private TextView tvNotice;
    private TextView tvCancel;
    private TextView tvConfirm;

    private String notice;

    private String confirmStr;
    private String cancelStr;

    private boolean hideCancel;


    @Override
    public int getLayout() {
        return R.layout.view_notice_dialog;
    }

    @Override
    public void initView(View root) {
        tvNotice = (TextView) root.findViewById(R.id.tv_notice);
        tvCancel = (TextView) root.findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) root.findViewById(R.id.tv_confirm);

        // With hideCancel set the dialog is also non-cancelable, so the back key and outside
        // touches do not close it.
        setCancelable(!hideCancel);
        tvCancel.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(confirmStr)) {
            tvConfirm.setText(confirmStr);
        }
        if (!TextUtils.isEmpty(cancelStr)) {
            tvCancel.setText(cancelStr);
        }
        // throttleFirst passes only the first click in each one-second window, so a double tap
        // fires once; when a listener is set, closing the dialog is left to that listener.
        RxView.clicks(tvConfirm)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The listener is read when a click arrives, not when subscribing, so one
                        // set after show() still receives clicks.
                        if (onDialogClickListener != null) {
                            onDialogClickListener.onConfirmClick(getDialog());
                        } else {
                            dismiss();
                        }
                    }
                });
        RxView.clicks(tvCancel)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (onDialogClickListener != null) {
                            onDialogClickListener.onCancelClick(getDialog());
                        } else {
                            dismiss();
                        }
                    }
                });

        tvNotice.setText(notice);
    }

    public NoticeDialog setNotice(String notice) {
        this.notice = notice;
        return this;
    }

    /**
     * Null or empty strings keep the button texts from the layout.
     */
    public NoticeDialog setBtnStr(String confirmStr, String cancelStr) {
        this.confirmStr = confirmStr;
        this.cancelStr = cancelStr;
        return this;
    }

    public NoticeDialog showDialog(FragmentManager fragmentManager, BaseDialogFragment.OnDialogClickListener onClickListener) {
        show(fragmentManager, null);
        setOnDialogClickListener(onClickListener);
        return this;
    }

    public NoticeDialog hideCancel() {
        this.hideCancel = true;
        return this;
    }

    public static NoticeDialog builder() {
        return new NoticeDialog();
    }
}
