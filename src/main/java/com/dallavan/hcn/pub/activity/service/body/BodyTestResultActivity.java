/*
 * Displays the constitution results passed in the "list" extra through BodyTestResultAdapter.
 */
package com.dallavan.hcn.pub.activity.service.body;

import android.os.Bundle;
import android.widget.ListView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.cyclopedia.BodyTestResultAdapter;
import com.dallavan.hcn.pub.model.cyclopedia.BodyTestResultVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 体质辨识结果：各体质的转化分与判定（extra "list"），点判定为是/倾向是的体质看调养指导
 */
public class BodyTestResultActivity extends BaseActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_test_result);
        findView();
        // The extra is cast without a type check, which is why the warning is suppressed; it must
        // hold BodyTestResultVo objects.
        List<BodyTestResultVo> list = (List<BodyTestResultVo>) getIntent().getSerializableExtra("list");
        ListView lv_result = (ListView) findViewById(R.id.lv_result);
        // A missing list becomes an empty one, so the adapter always gets a non-null list and the
        // page shows no rows.
        lv_result.setAdapter(new BodyTestResultAdapter(this, list == null ? new ArrayList<BodyTestResultVo>() : list));
    }

    @Override
    public void findView() {
        addActionBar("体质辨识结果");
    }
}
