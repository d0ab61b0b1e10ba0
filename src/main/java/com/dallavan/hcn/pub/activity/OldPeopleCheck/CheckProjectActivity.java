/*
 * Shows a menu of four sections for one checkup record: basic items, physical exam, lab tests, and
 * conclusion with advice. The record arrives as a Serializable extra under the key
 * "PeopleCheckListVo" and is read once in findView. Each section's click handler starts its detail
 * activity and forwards that same object under the same key. The child screens use this object to
 * build their server requests.
 */
package com.dallavan.hcn.pub.activity.OldPeopleCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.PeopleCheckListVo;

public class CheckProjectActivity extends BaseActivity {
    RelativeLayout rl_basic_check;
    RelativeLayout rl_pyysics_check;
    RelativeLayout rl_experiment_check;
    RelativeLayout rl_conclusion_check;
    PeopleCheckListVo mPeopleCheckListVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkproject);
        // setClick runs after findView, because the listeners are set on views that findView looks
        // up and they forward mPeopleCheckListVo, which findView also reads.
        findView();
        setClick();
    }

    @Override
    public void findView() {
        findActionBar();
        // The starting intent must carry extras, because getExtras() is dereferenced directly
        // here.
        mPeopleCheckListVo = (PeopleCheckListVo) getIntent().getExtras().getSerializable("PeopleCheckListVo");
        rl_basic_check = (RelativeLayout) findViewById(R.id.rl_basic_check);
        rl_pyysics_check = (RelativeLayout) findViewById(R.id.rl_pyysics_check);
        rl_experiment_check = (RelativeLayout) findViewById(R.id.rl_experiment_check);
        rl_conclusion_check = (RelativeLayout) findViewById(R.id.rl_conclusion_check);
    }

    private void setClick() {
        actionBar.setTitle("体检项目");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }
        });

        //基本体检项目
        rl_basic_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckProjectActivity.this, CheckProjectItemBasicActivity.class);
                // The key must stay "PeopleCheckListVo", since the conclusion and basic-item
                // screens read the record back with getSerializableExtra under exactly this name.
                intent.putExtra("PeopleCheckListVo", mPeopleCheckListVo);
                startActivity(intent);
            }
        });

        //体格检查项目
        rl_pyysics_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckProjectActivity.this, CheckProjectItemPyysicsActivity.class);
                intent.putExtra("PeopleCheckListVo", mPeopleCheckListVo);
                startActivity(intent);
            }
        });

        // Lab-test section. It forwards the record the same way as the other three.
        rl_experiment_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckProjectActivity.this, CheckProjectItemExperimentActivity.class);
                intent.putExtra("PeopleCheckListVo", mPeopleCheckListVo);
                startActivity(intent);
            }
        });

        //结论和建议
        rl_conclusion_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckProjectActivity.this, CheckProjectConclusionActivity.class);
                intent.putExtra("PeopleCheckListVo", mPeopleCheckListVo);
                startActivity(intent);
            }
        });
    }

}
