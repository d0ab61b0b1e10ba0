/*
 * Shows two entry rows for health records, and the first opens a web page with the chosen person's
 * record once their certificate info is complete. It picks either the family member passed in the
 * intent or the logged-in user. It then publishes a copy of that person's details as the app-wide
 * selected family member and appends their encrypted certificate number to the base URL. When info
 * is incomplete, a dialog offers to open the profile editor instead. The second row only shows a
 * "not yet available" toast.
 */
package com.dallavan.hcn.pub.activity.my.healthRecords;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoActivity;
import com.dallavan.hcn.pub.activity.webview.WebChangePatientActivity;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.AESCipher;

/**
 * 描述：健康档案
 */
public class HealthPicActivity extends BaseActivity {
    /**
     * mPayLayout leads to the web record, while mListLayout only ever shows a toast.
     */
    private LinearLayout mPayLayout,mListLayout;
    /**
     * Member passed in under the "vo" extra, read only when famileFlag is 99.
     */
    private UserInfoVo vo;

    /**
     * Comes from the "Key1" extra and defaults to -1 when absent, so any value other than 99 falls
     * back to the logged-in user.
     */
    private int famileFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_pic);
        vo=(UserInfoVo)getIntent().getSerializableExtra("vo");
        famileFlag=getIntent().getIntExtra("Key1",-1);
        // findView must run before setClick, because setClick attaches listeners to the layouts
        // that findView assigns.
        findView();
        setClick();
    }

    protected void setClick() {
        findActionBar();
        actionBar.setTitle("健康档案");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        mPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built from certificate.certificateNo, so without complete info the
                // user gets the dialog instead.
                if (AppApplication.hasCompleteInfo()) {
                    Intent intent = new Intent(baseContext, WebChangePatientActivity.class);
                    intent.putExtra("title", "健康档案");
                    String patientId;
                    // 99：查看传入的家庭成员档案，否则查看当前用户档案
                    if (famileFlag == 99) {
                        // Updates AppApplication.selectFamilyVo before the web screen starts, so
                        // that state already names the person being viewed.
                        initSelectFamilyVo(vo);
                        patientId = AESCipher.encryptWandaShuju(vo.certificate.certificateNo);
                    }else {
                        initSelectFamilyVo(AppApplication.userInfoVo);
                        patientId = AESCipher.encryptWandaShuju(AppApplication.userInfoVo.certificate.certificateNo);

                    }
                    // The encrypted id is concatenated directly onto the base URL, with no
                    // separator or escaping added here.
                    String url = Constants.HEALTH_REPORD_URL + patientId;
                    intent.putExtra("url", url);
                    startActivity(intent);

                } else {
                    showDialog("提示","请先完善证件信息", "取消", "完善信息", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(baseContext, MyInfoActivity.class);
                            // Request code 100 marks the result coming back from the profile
                            // screen.
                            startActivityForResult(intent, 100);
                        }
                    });
                }
            }
        });
        mListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("暂未开通");
            }
        });
    }

    @Override
    public void findView() {
        mPayLayout = (LinearLayout) findViewById(R.id.ll_pay);
        mListLayout = (LinearLayout) findViewById(R.id.ll_list);
    }

    /**
     * Copies six fields into a new FamilyVo and replaces any earlier app-wide selection. The
     * certificate field is assigned by reference, so both objects point to the same certificate
     * instance.
     */
    private void initSelectFamilyVo(UserInfoVo selectFamilyVo) {
        FamilyVo familyVo=new FamilyVo();
        familyVo.sex=selectFamilyVo.sex;
        familyVo.dob=selectFamilyVo.dob;
        familyVo.personName=selectFamilyVo.personName;
        familyVo.mpiId=selectFamilyVo.mpiId;
        familyVo.certificate=selectFamilyVo.certificate;
        familyVo.virtualCardNum=selectFamilyVo.virtualCardNum;
        AppApplication.selectFamilyVo=familyVo;
    }
}
