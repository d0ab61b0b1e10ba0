/*
 * Serves two encyclopedias from one class. An int "type" of 1 selects kind "check"; 0, a missing
 * extra or any other value selects "lab", and the title follows the same test.
 */
package com.dallavan.hcn.pub.activity.service.cyclopedia.testorcheck;

import com.dallavan.hcn.pub.activity.service.cyclopedia.CycloSearchMainActivity;

/**
 * 检查百科（extra "type" 为 1）或检验百科（为 0）
 */
public class CycloTestOrCheckActivity extends CycloSearchMainActivity {
    @Override
    protected String kind() {
        return getIntent().getIntExtra("type", 0) == 1 ? "check" : "lab";
    }

    @Override
    protected String title() {
        return getIntent().getIntExtra("type", 0) == 1 ? "检查百科" : "检验百科";
    }
}
