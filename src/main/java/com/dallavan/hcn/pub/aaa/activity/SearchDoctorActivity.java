/*
 * Reuses the team-choosing screen it extends, but shows the search box and adds a search action
 * that asks for teams by doctor name. The parent's GetTeamsTask and the parent's handling of a
 * chosen team then work unchanged.
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.view.View;
import android.widget.EditText;

import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;

/**
 * 签约：搜索医生。按医生姓名查询家医团队，选中后与“选择签约医生”一样交给签约页。
 */
public class SearchDoctorActivity extends ChooseSignDocActivity {

    @Override
    public void findView() {
        // The parent setup runs first so that actionBar exists before its title is replaced and
        // the search action is added.
        super.findView();
        actionBar.setTitle("搜索医生");
        final EditText etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setVisibility(View.VISIBLE);
        actionBar.addAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                String name = etSearch.getText().toString().trim();
                // Input that is empty after trim() stops here with a prompt, so no request is
                // sent.
                if (StringUtil.isEmpty(name)) {
                    showToast("请输入医生姓名");
                    return;
                }
                getTeamsTask = new GetTeamsTask("queryTeamsByDoctorName");
                getTeamsTask.execute(name);
            }

            @Override
            public int getDrawable() {
                return R.drawable.top_search_p;
            }
        });
    }
}
