/*
 * Disease encyclopedia: the search page limited to kind "disease" under its own title; it still
 * passes along any "key" extra.
 */
package com.dallavan.hcn.pub.activity.service.cyclopedia.disease;

import com.dallavan.hcn.pub.activity.service.cyclopedia.CycloSearchMainActivity;

/**
 * 疾病百科：只列这一类的条目
 */
public class CycloDiseaseActivity extends CycloSearchMainActivity {
    @Override
    protected String kind() {
        return "disease";
    }

    @Override
    protected String title() {
        return "疾病百科";
    }
}
