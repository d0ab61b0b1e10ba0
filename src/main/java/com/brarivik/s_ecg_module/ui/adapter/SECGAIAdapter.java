/*
 * Binds AI result rows: each row shows a result name and its value followed by "组". A row is
 * aligned right when the item's own position field is odd and left when it is even.
 */
package com.brarivik.s_ecg_module.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brarivik.s_ecg_module.R;
import com.brarivik.s_ecg_module.bean.SECGAIResultInfo;
import com.brarivik.s_ecg_module.ui.base.CommonViewHolder;

import java.util.List;

public class SECGAIAdapter extends BaseQuickAdapter<SECGAIResultInfo, CommonViewHolder> {
    public SECGAIAdapter(int layoutResId, @Nullable List<SECGAIResultInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull CommonViewHolder helper, SECGAIResultInfo item) {

        // Both branches set gravity because rows are recycled; for example position 3 gets END and
        // position 0 gets START, so no row keeps an old alignment.
        if (item.getPosition()%2!=0)
            ((LinearLayout)helper.getView(R.id.ll_ai_content)).setGravity(Gravity.END);
        else
            ((LinearLayout)helper.getView(R.id.ll_ai_content)).setGravity(Gravity.START);
        helper.setText(R.id.tv_ai_name,item.getResult_name())
                .setText(R.id.tv_ai_value,item.getResult_value()+"组");
    }
}
