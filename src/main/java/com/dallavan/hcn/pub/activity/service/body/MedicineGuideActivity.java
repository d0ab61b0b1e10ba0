/*
 * Shows the name and care guidance for one constitution type, looked up by the same index in the
 * physique_names and physique_guides string arrays.
 */
package com.dallavan.hcn.pub.activity.service.body;

import android.os.Bundle;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 体质调养指导：extra "type" 为体质类型（2 阳虚质 … 10 平和质）
 */
public class MedicineGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_guide);
        findView();
    }

    @Override
    public void findView() {
        addActionBar("中医调养指导");
        int type = 0;
        try {
            // "type" is read as a String; a missing extra or a non-numeric value makes parseInt
            // throw, and type stays 0.
            type = Integer.parseInt(getIntent().getStringExtra("type"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String[] names = getResources().getStringArray(R.array.physique_names);
        String[] guides = getResources().getStringArray(R.array.physique_guides);
        // Types start at 2, so type 2 reads index 0 and type 10 reads index 8; a type of 0 or 1,
        // or one past the end of guides, sets no text.
        if (type >= 2 && type - 2 < guides.length) {
            ((TextView) findViewById(R.id.tv_name)).setText(names[type - 2]);
            ((TextView) findViewById(R.id.tv_guide)).setText(guides[type - 2]);
        }
    }
}
