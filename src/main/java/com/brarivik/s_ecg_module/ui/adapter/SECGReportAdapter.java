/*
 * Binds each S-ECG report record into a list row. The title is built from the record's measure
 * time passed through secToTime, and the insert time shows "未知" when it is null. A coloured state
 * badge is chosen from the doctor state. The row also registers the ll_report child for clicks,
 * which the list screen uses to open the report detail.
 */
package com.brarivik.s_ecg_module.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brarivik.base_module.utils.ToolsTimeFormat;
import com.brarivik.s_ecg_module.R;
import com.brarivik.s_ecg_module.bean.SECGModelUserRecord;
import com.brarivik.s_ecg_module.ui.base.CommonViewHolder;

import java.util.List;

public class SECGReportAdapter extends BaseQuickAdapter<SECGModelUserRecord, CommonViewHolder> {
    public SECGReportAdapter(int layoutResId, @Nullable List<SECGModelUserRecord> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull CommonViewHolder helper, SECGModelUserRecord item) {
        helper.setText(R.id.tv_report_title,"本地监测时长"+ToolsTimeFormat.secToTime(item.getMeasureTime())+"报告");
        helper.setText(R.id.tv_insert_time,item.getInsertTime()==null?"未知":item.getInsertTime());
        // A null or empty doctor state hides the badge entirely; any other state shows it.
        if (!TextUtils.isEmpty(item.getMeasureDoctorState())) {
            // Made visible again explicitly because a recycled row may have been hidden by an
            // earlier item.
            helper.setVisible(R.id.tv_report_state, true);
            switch (item.getMeasureDoctorState()) {
                case "WAIT_PAY":
                    helper.setBackgroundRes(R.id.tv_report_state, R.drawable.paxz_report_state_orange);
                    helper.setText(R.id.tv_report_state, "待支付");
                    break;
                // A diagnosed report shows the doctor's text: green only for exactly "正常", red for
                // anything else. If the text is empty, the badge is hidden.
                case "HAS_DIAGNOSE":
                    if (!TextUtils.isEmpty(item.getMeasureDoctorInfo())) {
                        helper.setText(R.id.tv_report_state, item.getMeasureDoctorInfo());
                        if ("正常".equals(item.getMeasureDoctorInfo())){
                            helper.setBackgroundRes(R.id.tv_report_state, R.drawable.paxz_report_state_green);
                        }else {
                            helper.setBackgroundRes(R.id.tv_report_state, R.drawable.paxz_report_state_red);
                        }
                    } else {
                        helper.setVisible(R.id.tv_report_state, false);
                    }
                    break;
                // Any non-empty state other than the two above, including unknown values, shows
                // the blue "待诊断" badge.
                default:
                    helper.setBackgroundRes(R.id.tv_report_state, R.drawable.paxz_report_state_blue);
                    helper.setText(R.id.tv_report_state, "待诊断");
            }
        } else {
            helper.setVisible(R.id.tv_report_state,false);
        }
        // Without this registration the activity's OnItemChildClickListener would not receive taps
        // on ll_report.
        helper.addOnClickListener(R.id.ll_report);
    }
}
