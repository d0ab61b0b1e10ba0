/*
 * Serves as a menu with two entries, prepayment and daily list, and each entry must pass two
 * checks before it opens its screen. A click first calls the inherited isLogin with the tapped
 * view and stops if that returns false. It then asks AppApplication.hasCompleteInfo, and if the
 * identity details are incomplete it shows a cancel/complete dialog instead of navigating; the
 * dialog's second button opens MyInfoActivity for a result with request code 100. Only when both
 * checks pass does the tapped entry start HospitalRechargeActivity or DailyListActivity.
 */
package com.dallavan.hcn.pub.activity.app.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoActivity;

public class InHosActivity extends BaseActivity {
    private LinearLayout mPayLayout;
    private LinearLayout mListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_hos);
        // findView must run before setClick, because setClick attaches listeners to the two
        // layouts that findView looks up; in the reverse order both fields would still be null.
        findView();
        setClick();
    }

    protected void setClick() {
        findActionBar();
        actionBar.setTitle("住院业务");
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
            public void onClick(View view) {
                // A false result from isLogin ends the click here, so neither the info check nor
                // any navigation runs.
                if (!isLogin(view)) {
                    return;
                }
                if (!AppApplication.hasCompleteInfo()) {
                    showDialog("提示", "请先完善证件信息", "取消", "完善信息", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The inherited dialog is dismissed before MyInfoActivity is started
                            // for a result, so the prompt is closed when the profile screen opens.
                            dialog.dismiss();
                            Intent intent = new Intent(baseContext, MyInfoActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    });
                } else {
                    Intent intent = new Intent(InHosActivity.this, HospitalRechargeActivity.class);
                    startActivity(intent);
                }
            }
        });
        // This listener runs the same two checks and the same dialog as the prepayment entry, and
        // only the destination differs, so any change to the checks must be made in both
        // listeners.
        mListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLogin(view)) {
                    return;
                }
                if (!AppApplication.hasCompleteInfo()) {
                    showDialog("提示", "请先完善证件信息", "取消", "完善信息", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(baseContext, MyInfoActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    });
                } else {
                    Intent intent = new Intent(InHosActivity.this, DailyListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void findView() {
        mPayLayout = (LinearLayout) findViewById(R.id.ll_pay);
        mListLayout = (LinearLayout) findViewById(R.id.ll_list);
    }
}
