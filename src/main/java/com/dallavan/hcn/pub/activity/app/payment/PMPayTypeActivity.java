/*
 * Hosts the two payment tabs for one chosen hospital and rebuilds them whenever the hospital
 * changes. onCreate takes the first hospital stored for service code 0108 in LocalDataUtil, or
 * opens PMSelectHospitalActivity when none is stored. The chooser's reply arrives in
 * onActivityResult. showHospital builds a HosVo from the choice, gives both new fragments the same
 * argument bundle with the family member, and swaps them into the list behind the pager adapter.
 */
package com.dallavan.hcn.pub.activity.app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.fragment.payment.PMStayPayFragment;
import com.dallavan.hcn.pub.fragment.payment.PMTodayPayFragment;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.app.payment.PMSelectHospitalVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊间缴费：所选医院（服务 0108，上次缴费的医院，没有时先选）的待缴费用页（PMStayPayFragment）与今日缴费清单（PMTodayPayFragment）；
 * "familyVo" 为替其缴费的家庭成员。
 */
public class PMPayTypeActivity extends BaseActivity {
    // 缴费方式的标签页
    public ViewPager vp_viewpager;
    private TextView tv_hospital_name;
    private PMSelectHospitalVo hospital;
    private UserInfoVo familyVo;
    /**
     * Holds exactly two fragments once a hospital is shown and is empty before that, so the pager
     * has no pages until the first choice.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentStatePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_pay_type);
        familyVo = (UserInfoVo) getIntent().getSerializableExtra("familyVo");
        findView();
        List<PMSelectHospitalVo> visited = LocalDataUtil.getInstance().getHasVisitHospital("0108");
        if (!visited.isEmpty()) {
            showHospital(visited.get(0));
        } else {
            selectHospital();
        }
    }

    @Override
    public void findView() {
        setTitle("诊间缴费", true);
        tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
        tv_hospital_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHospital();
            }
        });
        vp_viewpager = (ViewPager) findViewById(R.id.vp_viewpager);
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // Returning POSITION_NONE for every page makes notifyDataSetChanged drop the old
            // fragments and call getItem again, which lets showHospital replace both tabs. The
            // default would keep the old hospital's pages.
            @Override
            public int getItemPosition(Object object) {
                // 换了医院：页面重建
                return POSITION_NONE;
            }
        };
        vp_viewpager.setAdapter(adapter);
        // Tab index i matches pager page i, since showHospital adds the pending-payment fragment
        // first and today's list second.
        final TextView[] tabs = {(TextView) findViewById(R.id.tv_tab_stay_pay), (TextView) findViewById(R.id.tv_tab_today_pay)};
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vp_viewpager.setCurrentItem(page);
                }
            });
        }
        // Colors follow page changes, whether from a tab tap or a swipe. The starting colors come
        // from the layout.
        vp_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setTextColor(getResources().getColor(i == position ? R.color.actionbar_bg : R.color.black_text));
                }
            }
        });
    }

    private void selectHospital() {
        Intent intent = new Intent(this, PMSelectHospitalActivity.class);
        intent.putExtra("type", "0108");
        // Request code 1 is the only code onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    private void showHospital(PMSelectHospitalVo vo) {
        hospital = vo;
        tv_hospital_name.setText(vo.fullName);
        HosVo hosVo = new HosVo();
        hosVo.orgId = vo.orgId;
        hosVo.fullName = vo.fullName;
        // Only the org id, name and branch court id are carried into the fragments' HosVo.
        hosVo.branchCourtsId = vo.branchCourtsId;
        Bundle bundle = new Bundle();
        bundle.putSerializable("hosVo", hosVo);
        bundle.putSerializable("familyVo", familyVo);
        PMStayPayFragment stayPay = new PMStayPayFragment();
        stayPay.setArguments(bundle);
        PMTodayPayFragment todayPay = new PMTodayPayFragment();
        todayPay.setArguments(bundle);
        // Old fragments are removed before the new pair is added, so the list never holds more
        // than two.
        fragments.clear();
        fragments.add(stayPay);
        fragments.add(todayPay);
        adapter.notifyDataSetChanged();
    }

    /**
     * 选医院的结果（本页与待缴费页的“其他医院”都以请求码 1 打开）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            PMSelectHospitalVo vo = (PMSelectHospitalVo) data.getSerializableExtra("vo");
            // Picking the hospital already shown does nothing, so the tabs and their loaded data
            // are not rebuilt. A first choice always rebuilds because hospital is still null. If
            // the chooser is cancelled, nothing changes, and on first launch the pager stays
            // empty.
            if (vo != null && (hospital == null || !vo.orgId.equals(hospital.orgId))) {
                showHospital(vo);
            }
        }
    }
}
