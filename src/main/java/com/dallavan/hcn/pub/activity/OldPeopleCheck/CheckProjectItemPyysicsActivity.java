/*
 * Shows one person's physical-exam results as tabbed pages. onCreate reads the PeopleCheckListVo
 * from the intent, builds the empty page list in initUI and starts GetDataTask. That task requests
 * the exam record in the background, using the person's idCard and centerTjid. Only after a result
 * with statue 1 does initTags create one CheckProjectItemPyysicsFragment per enabled tag, each
 * given the same fetched record, and attach them to the pager.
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
import com.dallavan.hcn.pub.model.OldPeopleCheckPyysicstVo;
import com.dallavan.hcn.pub.model.PeopleCheckListVo;
import com.dallavan.hcn.pub.model.TagVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检
 */
public class CheckProjectItemPyysicsActivity extends BaseActivity {
    public static final int HEALTHY_NEWS = 701;// 健康要闻
    public static final int HEALTHY_ACTIVITIES = 702;// 健康活动

    @Override
    public void findView() {

    }

    List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkproject_item);
        type = getIntent().getIntExtra("key1", HEALTHY_NEWS);
        // mPeopleCheckListVo must be set before the task starts, because doInBackground reads its
        // fields.
        mPeopleCheckListVo = (PeopleCheckListVo) getIntent().getSerializableExtra("PeopleCheckListVo");
        initUI();
        dataTask=new GetDataTask();
        dataTask.execute();
    }


    private TabLayout tab;
    private ViewPager viewpager;
    int type;
    PeopleCheckListVo mPeopleCheckListVo;

    private void initUI() {
        addActionBar("物理体检项目");
        tab = (TabLayout) findViewById(R.id.tab);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tab.setupWithViewPager(viewpager);

        // Created here so that initTags, which runs later from onPostExecute, can append to it.
        fragments = new ArrayList<>();

    }
    List<TagVo> tagVos;
    OldPeopleCheckPyysicstVo mOldPeopleCheckPyysicstVo;
    private TabAdapter adapter;
    private void initTags(){
        List<TagVo> temptagVos = new ArrayList<>();
        // Each add at index 0 pushes the earlier entries back, so the final order is 心电图,
        // 胸部正位X光摄影, 腹部彩超, the reverse of these lines.
        temptagVos.add(0, new TagVo("0", 0, "腹部彩超", "hcn.zhongshan", "healthNewsType", -1));
        temptagVos.add(0, new TagVo("0", 0, "胸部正位X光摄影", "hcn.zhongshan", "healthNewsType", -1));
        temptagVos.add(0, new TagVo("0", 0, "心电图", "hcn.zhongshan", "healthNewsType", -1));

        tagVos = new ArrayList<>();
        for (TagVo tagVo : temptagVos) {
            LogCat.w(tagVo.toString());
            // Tags whose isEnable is 0 get no page. tagVos and fragments grow together, so one
            // position indexes both lists.
            if (tagVo.isEnable == 0) {
                continue;
            }
            tagVos.add(tagVo);
            fragments.add(CheckProjectItemPyysicsFragment.newInstance(mOldPeopleCheckPyysicstVo,tagVo));
        }
        adapter = new TabAdapter(getSupportFragmentManager(), fragments);
        // With a single page, the tab strip is replaced by default_tab and the tag name goes into
        // R.id.top. Up to six pages use fixed tabs; more than six scroll.
        if (fragments.size() == 1) {
            GONE(tab);
            VISIBLE($(R.id.default_tab));
            setText(R.id.top, tagVos.get(0).tagName);
        } else {
            if (fragments.size() <= 6)
                tab.setTabMode(TabLayout.MODE_FIXED);
            else
                tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // A limit equal to the page count keeps every page alive while the user swipes, instead of
        // releasing pages far from the current one.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(adapter);
    }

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

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the outer tagVos list, which must match fragments position for
            // position.
            return tagVos.get(position).tagName;
        }

    }

    GetDataTask dataTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(dataTask);
    }

    private class GetDataTask extends AsyncTask<Object, Void, ResultModel<OldPeopleCheckPyysicstVo>> {// 获取物理体检数据

        @Override
        protected ResultModel<OldPeopleCheckPyysicstVo> doInBackground(Object... arg0) {

            List<Object> param = new ArrayList<>();
            // The parameters are sent in this order, idCard then centerTjid, to
            // getPeopleHealthCheckWLFZJC of hcn.payTradeSynService.
            param.add(mPeopleCheckListVo.idCard);
            param.add(mPeopleCheckListVo.centerTjid);

            return HttpApi.parserData(OldPeopleCheckPyysicstVo.class, "*.jsonRequest", "hcn.payTradeSynService", "getPeopleHealthCheckWLFZJC", param);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(ResultModel<OldPeopleCheckPyysicstVo> result) {
            closeLoadingDialog();
            // On a null result or any statue other than 1, the dialog still closes but no tags or
            // pages are built, so the pager stays empty.
            if (result != null && result.statue == 1) {
                mOldPeopleCheckPyysicstVo = result.data;
                initTags();
            }
        }
    }
}
