package com.dallavan.hcn.pub.activity.OldPeopleCheck;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.OldPeopleCheckBasicVo;
import com.dallavan.hcn.pub.model.PeopleCheckListVo;
import com.dallavan.hcn.pub.model.TagVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a record's basic checkup items as tabs, one fragment per section, over a ViewPager.
 * onCreate sets up the empty tab bar and starts GetDataTask. GetDataTask requests the basic-item
 * data with the record's ID card number and checkup number. Only a successful reply triggers
 * initTags. initTags builds the fixed section list, creates a fragment for each section that
 * shares the fetched data, and attaches the adapter. Until then, and if the request fails, the
 * pager has no adapter and no tabs.
 */
public class CheckProjectItemBasicActivity extends BaseActivity {

    PeopleCheckListVo mPeopleCheckListVo;
    private TabLayout tab;
    private ViewPager viewpager;
    int type;
    public static final int HEALTHY_NEWS = 701;
    public static final int HEALTHY_ACTIVITIES = 702;
    List<TagVo> tagVos;
    List<Fragment> fragments;
    private TabAdapter adapter;
    GetDataTask dataTask;
    OldPeopleCheckBasicVo mOldPeopleCheckBasicVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkproject_item);
        type = getIntent().getIntExtra("key1", HEALTHY_NEWS);
        mPeopleCheckListVo = (PeopleCheckListVo) getIntent().getSerializableExtra("PeopleCheckListVo");
        // initUI must run before the task, because onPostExecute calls initTags, which adds to the
        // fragments list and configures tab and viewpager created here.
        initUI();
        dataTask = new GetDataTask();
        dataTask.execute();
    }


    @Override
    public void findView() {

    }

    private void initUI() {
        addActionBar("基本体检项目");
        tab = (TabLayout) findViewById(R.id.tab);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // The tab bar is linked before any adapter exists. The tab titles appear once initTags
        // sets the adapter and TabAdapter supplies them through getPageTitle.
        tab.setupWithViewPager(viewpager);
        fragments = new ArrayList<>();
    }


    private void initTags() {
        ArrayList<TagVo> tags = new ArrayList<>();

        // Every tag is inserted at index 0, so the final order is the reverse of the code order:
        // 一般体检, 内科, 外科, 耳科和听力检查, 口腔科检查.
        tags.add(0, new TagVo("0", 0, "口腔科检查", "hcn.zhongshan", "healthNewsType", -1));
        tags.add(0, new TagVo("0", 0, "耳科和听力检查", "hcn.zhongshan", "healthNewsType", -1));
        tags.add(0, new TagVo("0", 0, "外科", "hcn.zhongshan", "healthNewsType", -1));
        tags.add(0, new TagVo("0", 0, "内科", "hcn.zhongshan", "healthNewsType", -1));
        tags.add(0, new TagVo("0", 0, "一般体检", "hcn.zhongshan", "healthNewsType", -1));

        tagVos = new ArrayList<>();
        for (TagVo vo : tags) {
            tagVos.add(vo);
            // Each fragment receives the same fetched data object plus its own tag. tagVos and
            // fragments are filled in the same loop, so index i of each refers to the same
            // section.
            fragments.add(CheckProjectItemBasicFragment.newInstance(mOldPeopleCheckBasicVo, vo));
        }
        adapter = new TabAdapter(getSupportFragmentManager(), fragments);
        int size = fragments.size();
        // With exactly one section, the tab bar is hidden and a plain header shows its name. Up to
        // six sections use fixed tabs, and more than six scroll. The current five sections take
        // the fixed branch.
        if (size == 1) {
            GONE(tab);
            VISIBLE($(R.id.default_tab));
            setText(R.id.top, tagVos.get(0).tagName);
        } else if (size <= 6) {
            tab.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // The offscreen limit equals the page count (5 here), so every section fragment stays
        // alive while swiping.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until a successful reply has run initTags, so this refresh is
        // skipped before then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The running request is handed to AsyncTaskUtil.cancelTask when the activity is
        // destroyed.
        AsyncTaskUtil.cancelTask(dataTask);
    }

    public class TabAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public TabAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the outer tagVos list, whose order matches the fragments list this
            // adapter holds.
            return tagVos.get(position).tagName;
        }
    }

    private class GetDataTask extends AsyncTask<Object, Void, ResultModel<OldPeopleCheckBasicVo>> {
        @Override
        protected ResultModel<OldPeopleCheckBasicVo> doInBackground(Object... params) {
            List<Object> list = new ArrayList<>();
            list.add(mPeopleCheckListVo.idCard);
            list.add(mPeopleCheckListVo.centerTjid);//体检编号
            return HttpApi.parserData(OldPeopleCheckBasicVo.class, "*.jsonRequest", "hcn.payTradeSynService", "getPeopleHealthCheckYBTJ",
                    list);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(ResultModel<OldPeopleCheckBasicVo> result) {
            closeLoadingDialog();
            if (null == result || result.statue != 1 || null == result.data) {
                return;
            }
            mOldPeopleCheckBasicVo = result.data;
            // initTags runs only here, after a successful reply, so the fragments are always
            // created with non-null data.
            initTags();


        }
    }

}
