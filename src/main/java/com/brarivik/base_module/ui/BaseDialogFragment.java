/*
 * Base for dialog fragments. onCreateView removes the window title, inflates the subclass's
 * getLayout() resource and passes the root to initView before returning it. Callers register one
 * of two listener types, and subclasses report confirm or cancel through the protected fields.
 * Each field stays null until its setter is called.
 */
package com.brarivik.base_module.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 弹框基类：布局 getLayout，控件 initView；确认 / 取消的回调
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected OnDialogClickListener onDialogClickListener;
    protected OnPickerDialogClickListener onPickerDialogClickListener;

    public interface OnDialogClickListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }

    public interface OnPickerDialogClickListener {
        void onConfirmClick(Dialog dialog, int currentItem);

        void onCancelClick(Dialog dialog);
    }

    public abstract int getLayout();

    public abstract void initView(View root);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded rather than shown as a dialog; the
        // title feature must be requested before the dialog gets content.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View root = inflater.inflate(getLayout(), container, false);
        initView(root);
        return root;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void setOnPickerDialogClickListener(OnPickerDialogClickListener onPickerDialogClickListener) {
        this.onPickerDialogClickListener = onPickerDialogClickListener;
    }
}
