/*
 * Shows a panel of health tool entries and opens the matching screen when one is tapped.
 * onCreateView inflates the layout into mainView, onActivityCreated then runs findView to adjust
 * the header and wire the click targets, and onResume runs initView to decide whether the
 * pregnancy entry is shown. That order matters because initView uses rl_get_baby, which only
 * findView assigns. Taps go through onClick, which opens WebActivity with a title and URL,
 * CalculateActivity with an integer type, or another activity.
 */
package com.dallavan.hcn.pub.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvomex.ylibs.utils.ApiUtils;
import com.ralvomex.ylibs.utils.ViewUtil;
import com.dalroro.healthy.utils.IntentHelper;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.BornBedFindActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.MedicationReminderActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.CalculateActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.VaccineAddressActivity;
import com.dallavan.hcn.pub.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 便民工具
 */
public class ToolFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout attributes are not applied
        // against the container; findView later searches this stored view.
        mainView = inflater.inflate(R.layout.fragment_tool, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must run after onCreateView has set mainView, and it runs before onResume so
        // rl_get_baby is ready for initView.
        findView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Visibility is checked again on every resume, so profile changes made on another screen
        // show up when the user returns.
        initView();
    }

    private void initView(){
        // An incomplete profile always shows the entry. A complete profile shows it only for sex
        // "2" with an age of 16 or more. For example, a complete profile with sex "2" and age 15
        // gets INVISIBLE, which hides the entry but keeps its space in the layout.
        if(hasCompleteInfo()){
            if(AppApplication.userInfoVo.sex.equals("2")){
                if(DateUtil.getAge(AppApplication.userInfoVo.dob) >= 16){
                    rl_get_baby.setVisibility(View.VISIBLE);
                }else{
                    rl_get_baby.setVisibility(View.INVISIBLE);
                }
            }else{
                rl_get_baby.setVisibility(View.INVISIBLE);
            }
        }else{
            rl_get_baby.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 初始化view
     */
    public void findView() {
        // When this check holds, the top margin of tv_service is set to the status bar height so
        // the title sits below the bar. support_bar is shown only when none of the next three
        // checks hold.
        if (ApiUtils.isKitKat()) {
            int statusBarHeight1 = ViewUtil.getStateBarHeight(mContext);
            RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) $(R.id.tv_service).getLayoutParams();
            relativeLayout.setMargins(0, statusBarHeight1, 0, 0);
            if (!ApiUtils.isMeizuFlymeOS() && !ApiUtils.isXiaomiMIUIOS() && !ApiUtils.isMarshmallow()) {
                VISIBLE($(R.id.support_bar));
            }
        }

        mainView.findViewById(R.id.iv_point).setOnClickListener(this);
        mainView.findViewById(R.id.iv_get_baby).setOnClickListener(this);
        mainView.findViewById(R.id.iv_born_bed).setOnClickListener(this);
        mainView.findViewById(R.id.iv_med_remind).setOnClickListener(this);

        mainView.findViewById(R.id.my_constitution).setOnClickListener(this);

        mainView.findViewById(R.id.iv_pregment_check).setOnClickListener(this);
        mainView.findViewById(R.id.iv_bmi).setOnClickListener(this);
        mainView.findViewById(R.id.iv_sexy).setOnClickListener(this);
        // rl_get_baby is assigned here rather than in onCreateView, so it stays null until
        // onActivityCreated has run.
        rl_get_baby = (RelativeLayout) mainView.findViewById(R.id.rl_get_baby);
        mainView.findViewById(R.id.iv_children_check).setOnClickListener(this);
    }

    private RelativeLayout rl_get_baby;

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, and an id with no matching case does nothing.
        switch (v.getId()){
            case R.id.iv_point://打疫苗附近的预防接种单位
                MobclickAgent.onEvent(baseContext, "toolsVaccineAddress");
                startActivity(new Intent(baseContext,VaccineAddressActivity.class));
                break;
            case R.id.iv_get_baby://孕产服务
                    Intent intent4 = new Intent(baseContext,WebActivity.class);
                    intent4.putExtra("title","孕产服务");
                    // With a complete profile the URL becomes URL_BABY + "?id=" + certificateNo.
                    // Otherwise it ends in an empty "?id=" parameter.
                    intent4.putExtra("url",hasCompleteInfo()?Constants.URL_BABY+"?id="+ AppApplication.userInfoVo.certificate.certificateNo:Constants.URL_BABY+"?id=");
                    startActivity(intent4);
                break;
            case R.id.iv_born_bed://就近查询产床
                // This entry opens its screen through IntentHelper instead of calling
                // startActivity directly.
                IntentHelper.openClass(baseContext, BornBedFindActivity.class);
                break;
            case R.id.iv_med_remind:
                startActivity(new Intent(baseContext, MedicationReminderActivity.class));
                break;
            case R.id.my_constitution://我的体质测试
                Intent intent = new Intent(baseContext,WebActivity.class);
                intent.putExtra("title","中医体质辨识");
                intent.putExtra("url", Constants.URL_ZHONGYI_CHECK);
                startActivity(intent);
                break;
           case R.id.iv_pregment_check://孕期预检
                // The CalculateActivity entries differ only in the "type" extra: 2 for the
                // pregnancy check, 3 for BMI, 4 for the sexual function test and 5 for the
                // children check.
                Intent intent1 = new Intent(baseContext,CalculateActivity.class);
                intent1.putExtra("type",2);
                startActivity(intent1);
                break;
            case R.id.iv_bmi://BMI计算
                Intent intent2 = new Intent(baseContext,CalculateActivity.class);
                intent2.putExtra("type",3);
                startActivity(intent2);
                break;
            case R.id.iv_sexy://性功能测试
                Intent intent3 = new Intent(baseContext,CalculateActivity.class);
                intent3.putExtra("type",4);
                startActivity(intent3);
                break;
            case  R.id.iv_children_check:
                Intent intent5 = new Intent(baseContext,CalculateActivity.class);
                intent5.putExtra("type",5);
                startActivity(intent5);
                break;
        }
    }

    /**
     * These base hooks are left empty, so they do nothing for this fragment.
     */
    @Override
    public void startHint() {

    }

    @Override
    public void endHint() {

    }

    @Override
    protected void setImmerse() {

    }

    /**
     * 用户是否完善信息
     */
    public boolean hasCompleteInfo() {
        // Only mpiId is checked. A complete profile still relies on sex, dob and certificate being
        // filled when initView and onClick read them.
        return AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId);
    }
}
