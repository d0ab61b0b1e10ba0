/*
 * Reuses the hospital-and-department pager to show, for one standard department, a hospital page
 * and a doctor page. It hides the search entry, titles the screen with the department name from
 * the "standardDeptModelVo" extra, and falls back to the base title when that extra is absent.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallavan.hcn.pub.model.StandardDeptModelVo;

import java.util.List;

/**
 * 预约挂号：一个标准科室下有号源的医院（FragmentAppointStandardHos）和医生（FragmentAppointStandardDoc）。
 * 与“选医院和科室”同一个界面，两页换成这两个
 */
public class AppointByStandardDeptActivity extends AppointByHosAndDeptActivity {

    @Override
    public void findView() {
        super.findView();
        ll_find_doc.setVisibility(View.GONE);
    }

    @Override
    protected String getTitleText() {
        StandardDeptModelVo vo = (StandardDeptModelVo) getIntent().getSerializableExtra("standardDeptModelVo");
        return vo != null ? vo.stardardDeptName : super.getTitleText();
    }

    @Override
    protected String[] getTabTexts() {
        return new String[]{"医院", "医生"};
    }

    /**
     * 两页都拿到所选的标准科室，以及上一页选的距离、专业
     */
    @Override
    protected void addFragments(List<Fragment> fragments) {
        Bundle bundle = new Bundle();
        // One Bundle is shared by both fragments. distance and zhuanye are copied from the intent
        // and may be null, since AppointByDeptActivity.searchClick puts only the department into
        // its intent.
        bundle.putSerializable("standardDeptModelVo", getIntent().getSerializableExtra("standardDeptModelVo"));
        bundle.putString("distance", getIntent().getStringExtra("distance"));
        bundle.putString("zhuanye", getIntent().getStringExtra("zhuanye"));
        Fragment hos = new FragmentAppointStandardHos();
        hos.setArguments(bundle);
        Fragment doc = new FragmentAppointStandardDoc();
        doc.setArguments(bundle);
        fragments.add(hos);
        fragments.add(doc);
    }
}
