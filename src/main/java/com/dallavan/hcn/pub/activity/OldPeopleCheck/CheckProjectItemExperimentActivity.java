/*
 * Screen that loads the lab-test part of an elderly person's health check and shows each test
 * group in its own tab. onCreate reads the selected check record from the intent, sets up an empty
 * tab strip and pager, and starts GetDataTask. The task fetches the results by ID card and check
 * ID. Only after a successful response does initTags build the tag list and one fragment per tag,
 * and then attach the adapter. The task is cancelled in onDestroy.
 */
package com.dallavan.hcn.pub.activity.OldPeopleCheck;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalroro.android.common.utils.LogCat;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.OldPeopleCheckExperimentVo;
import com.dallavan.hcn.pub.model.PeopleCheckListVo;
import com.dallavan.hcn.pub.model.TagVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Descipe 老年人体质检查  数据展示  实验室体检项目
 */
public class CheckProjectItemExperimentActivity extends BaseActivity {
    /**
     * 健康资讯
     */
    public static final int HEALTHY_NEWS = 701;
    /**
     * 健康活动
     */
    public static final int HEALTHY_ACTIVITIES = 702;
    /**
     * Read from intent extra "key1" and defaults to HEALTHY_NEWS when the extra is absent.
     */
    int type;

    private TabLayout tab;
    private ViewPager viewpager;
    private TabAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkproject_item);
        type = getIntent().getIntExtra("key1", HEALTHY_NEWS);
        // The record whose idCard and centerTjid are sent in the request; doInBackground reads
        // both, so the extra must be present.
        mPeopleCheckListVo = (PeopleCheckListVo) getIntent().getSerializableExtra("PeopleCheckListVo");
        initUI();
        dataTask = new GetDataTask();
        dataTask.execute();
    }

    @Override
    public void findView() {
    }

    private void initUI() {
        addActionBar("实验室体检项目");
        tab = (TabLayout) findViewById(R.id.tab);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // The tab strip is linked to the pager before any adapter exists. Pages appear only once
        // initTags sets the adapter.
        tab.setupWithViewPager(viewpager);
        fragments = new ArrayList<>();
    }

    /**
     * 加载标签数据
     */
    private void initTags() {
        // Each tag is inserted at index 0, so the final order reverses the order of the calls and
        // the last one added becomes the first tab.
        ArrayList<TagVo> tempTagVo = new ArrayList<TagVo>();
        tempTagVo.add(0, new TagVo("0", 0, "尿常规", "hcn.zhongshan", "healthNewsType", -1));
        tempTagVo.add(0, new TagVo("0", 0, "血常规", "hcn.zhongshan", "healthNewsType", -1));
        tempTagVo.add(0, new TagVo("0", 0, "肾功能", "hcn.zhongshan", "healthNewsType", -1));
        tempTagVo.add(0, new TagVo("0", 0, "肝功能", "hcn.zhongshan", "healthNewsType", -1));
        tempTagVo.add(0, new TagVo("0", 0, "血脂", "hcn.zhongshan", "healthNewsType", -1));
        tempTagVo.add(0, new TagVo("0", 0, "空腹血糖", "hcn.zhongshan", "healthNewsType", -1));
        tagVos = new ArrayList<>();
        for (TagVo tagVo : tempTagVo) {
            LogCat.w(tagVo.toString());
            // Disabled tags are skipped for both lists together. This keeps tagVos and fragments
            // aligned by index, which getPageTitle relies on.
            if (tagVo.isEnable == 0) {
                continue;
            }
            tagVos.add(tagVo);
            fragments.add(CheckProjectItemExperimentFragment.newInstance(mOldPeopleCheckExperimentVo, tagVo));
        }
        adapter = new TabAdapter(getSupportFragmentManager(), fragments);
        int size = fragments.size();
        // With one tab, the strip is hidden and a single header shows that tag's name. Two to six
        // tabs, the six here included, share the width in fixed mode. More than six scroll. An
        // empty list also falls into the fixed branch.
        if (size == 1) {
            GONE(tab);
            VISIBLE($(R.id.default_tab));
            setText(R.id.top, tagVos.get(0).tagName);
        } else if (size <= 6) {
            tab.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // The limit is set to the page count so that every fragment stays alive while the user
        // switches tabs.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until the data arrives, so a resume before then does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(dataTask);
    }

    /**
     * Pager adapter over the fragment list built in initTags; it takes the list as given and does
     * not copy it.
     */
    public class TabAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public TabAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public int getCount() {
            return fragments.size();
        }

        /**
         * The title comes from the outer tagVos at the same position, which relies on the two
         * lists being index-aligned.
         */
        public CharSequence getPageTitle(int position) {
            return tagVos.get(position).tagName;
        }

    }

    /**
     * Loads the lab results off the main thread and shows a loading dialog while the request runs.
     */
    private class GetDataTask extends AsyncTask<Object, Void, ResultModel<OldPeopleCheckExperimentVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<OldPeopleCheckExperimentVo> doInBackground(Object... params) {
            List<Object> objects = new ArrayList<>();
            objects.add(mPeopleCheckListVo.idCard);
            objects.add(mPeopleCheckListVo.centerTjid);
            return HttpApi.parserData(OldPeopleCheckExperimentVo.class, "*.jsonRequest",
                    "hcn.payTradeSynService", "getPeopleHealthCheckSYSJC", objects);
        }

        @Override
        protected void onPostExecute(ResultModel<OldPeopleCheckExperimentVo> result) {
            closeLoadingDialog();
            // Only a status of 1 with non-null data builds the tabs. Any other result closes the
            // dialog and leaves the pager empty.
            if (result != null && result.statue == 1 && result.data != null) {
                mOldPeopleCheckExperimentVo = result.data;
                initTags();
            }
        }
    }

    /**
     * Kept so that onDestroy can cancel the running request.
     */
    GetDataTask dataTask;
    List<TagVo> tagVos;
    List<Fragment> fragments;
    OldPeopleCheckExperimentVo mOldPeopleCheckExperimentVo;

    PeopleCheckListVo mPeopleCheckListVo;
}
