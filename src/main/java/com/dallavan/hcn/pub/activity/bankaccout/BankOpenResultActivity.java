/*
 * Shows the opening result with a back action that calls back(). Its back_close button starts
 * BankOverageActivity as a new screen through startActivity, without finishing this one, so this
 * screen stays on the back stack beneath it.
 */
package com.dallavan.hcn.pub.activity.bankaccout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

public class BankOpenResultActivity extends BaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bank_openresult);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("");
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
        // No extras are passed, so BankOverageActivity starts fresh and runs its qryAccount query
        // again.
        $(R.id.back_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext,BankOverageActivity.class);
                startActivity(intent);
            }
        });
    }


}
