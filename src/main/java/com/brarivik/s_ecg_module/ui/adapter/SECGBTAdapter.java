/*
 * Binds a list of Bluetooth device objects into rows of the layout given at construction, showing
 * only each device's name in tv_bt_name.
 */
package com.brarivik.s_ecg_module.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brarivik.s_ecg_module.R;
import com.brarivik.s_ecg_module.bluetooth.device.BTDeviceBase;
import com.brarivik.s_ecg_module.ui.base.CommonViewHolder;

import java.util.List;

public class SECGBTAdapter extends BaseQuickAdapter<BTDeviceBase, CommonViewHolder> {
    public SECGBTAdapter(int layoutResId, @Nullable List<BTDeviceBase> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull CommonViewHolder helper, BTDeviceBase item) {

        helper.setText(R.id.tv_bt_name,item.getDeviceName());

    }
}
