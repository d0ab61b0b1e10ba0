/*
 * Home grid of detection items. onCreate builds one UpdateBean from the intent extras and shows
 * the user's name and mobile. A tap on an item passes that bean and the item's index to
 * AijkApi.openGasstationIndex, and a failure is shown as a toast with the exception message.
 */
package com.selverio.healthy.view.index.detect;

import android.os.Bundle;
import android.view.View;

import com.ralvomex.gasstation.api.AijkApi;
import com.ralvomex.gasstation.api.AijkApiException;
import com.ralvomex.jkjc.R;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.view.base.BaseActivity;

/**
 * 检测机首页：各检测项的入口。用户来自 extras（idcard、mobile、title 姓名、sex 1 男 2 女），
 * 点一项打开它的监测页面。
 */
public class DetectingGridActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Position in this array is the type index passed on, in the same order as
     * DetectingActivity.NAMES, from blood pressure at 0 to blood sugar at 5.
     */
    private static final int[] ITEMS = {R.id.detect_bloodpressure, R.id.detect_oxygen, R.id.detect_temperature,
            R.id.detect_ecg, R.id.detect_weight, R.id.detect_bloodsugar};

    private UpdateBean updateBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_activity_detecting_grid);
        addActionBar("健康检测");
        updateBean = new UpdateBean();
        updateBean.cardNo = getIntent().getStringExtra("idcard");
        updateBean.cardType = "01"; // 身份证
        updateBean.mobile = getIntent().getStringExtra("mobile");
        updateBean.name = getIntent().getStringExtra("title");
        // The user's own name is also recorded as the inputer.
        updateBean.inputer = updateBean.name;
        int sex = getIntent().getIntExtra("sex", 0);
        // A missing sex extra (0) is stored as ""; 1 becomes "1".
        updateBean.sex = sex == 0 ? "" : String.valueOf(sex);
        setText(R.id.detect_user, updateBean.name + "  " + updateBean.mobile);
        for (int id : ITEMS) {
            $(id, this);
        }
    }

    @Override
    public void onClick(View v) {
        // Finds the tapped view's position in ITEMS, which becomes the type index.
        for (int i = 0; i < ITEMS.length; i++) {
            if (ITEMS[i] == v.getId()) {
                try {
                    AijkApi.openGasstationIndex(this, updateBean, i, null);
                } catch (AijkApiException e) {
                    showToast(e.getMessage());
                }
            }
        }
    }
}
