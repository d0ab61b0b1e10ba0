/*
 * Reuses the consultation list screen without tabs to show every consultation between one family
 * member and one doctor. It retitles the screen, shows the whole list unfiltered and adds the two
 * ids to the query.
 */
package com.dallavan.hcn.pub.activity.consultation;

import android.view.View;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.FamilymenberVo;
import com.dallavan.hcn.pub.aaa.activity.model.QuerySignInfoVo;

import java.util.Map;

/**
 * 家医咨询：咨询历史。extras "family"（咨询的家庭成员）与 "docInfoBean"（签约医生）：这位成员向这位医生的全部咨询。
 */
public class ConsultationHistoryAct extends ConsultationTabAct {

    @Override
    public void findView() {
        super.findView();
        actionBar.setTitle("历史咨询");
        findViewById(R.id.ll_tab).setVisibility(View.GONE);
    }

    @Override
    void setList() {
        // shown points at the same list as all, so no status filter applies.
        shown = all;
        adapter.notifyDataSetChanged();
    }

    @Override
    Map<String, Object> query() {
        Map<String, Object> map = super.query();
        // Both extras must be present, because query runs inside the background task and a missing
        // one fails there.
        map.put("memberId", ((FamilymenberVo) getIntent().getSerializableExtra("family")).getMpiId());
        map.put("doctorId", ((QuerySignInfoVo.DocInfoBean) getIntent().getSerializableExtra("docInfoBean")).getDoctorId());
        return map;
    }
}
