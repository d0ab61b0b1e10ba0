/*
 * Drug encyclopedia: the search page limited to kind "drug" with the title 药品百科.
 */
package com.dallavan.hcn.pub.activity.service.cyclopedia.drug;

import com.dallavan.hcn.pub.activity.service.cyclopedia.CycloSearchMainActivity;

/**
 * 药品百科：只列这一类的条目
 */
public class CycloDrugActivity extends CycloSearchMainActivity {
    @Override
    protected String kind() {
        return "drug";
    }

    @Override
    protected String title() {
        return "药品百科";
    }
}
