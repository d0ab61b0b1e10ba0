/*
 * Shows intro pages in a swipeable pager, with a start button on the last page and a skip button
 * on every page. Both buttons lead to one exit path. Unless the launching intent carries flag 2,
 * that path records that the guide was seen and opens the main tab screen. In every case the guide
 * then finishes. Page images and captions come from two parallel arrays indexed by page position.
 */
package com.dallavan.hcn.pub.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.TPreferences;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 引导页：第一次启动时显示，看完进首页；从“关于”打开（flag 为 2）时看完回到关于。
 */
public class GuideActivity extends BaseActivity {
    /** 已看过引导页 */
    public static final String KEY_GUIDED = "guided";

    /**
     * PAGES and TEXTS must stay the same length, because instantiateItem reads both at the same
     * index.
     */
    private static final int[] PAGES = {R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3};
    private static final int[] TEXTS = {R.string.guide_page1, R.string.guide_page2, R.string.guide_page3};

    private ViewPager vpGuide;
    private TextView tvStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findView();
    }

    @Override
    public void findView() {
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        tvStart = (TextView) findViewById(R.id.tv_guide_start);
        vpGuide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(baseContext).inflate(R.layout.item_guide_page, container, false);
                ((ImageView) page.findViewById(R.id.iv_guide)).setImageResource(PAGES[position]);
                ((TextView) page.findViewById(R.id.tv_guide)).setText(TEXTS[position]);
                // The page object returned is the view itself, which is why isViewFromObject
                // compares by identity.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vpGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The button is visible only on the last page; with three pages that is position
                // 2.
                tvStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // ViewPager does not call onPageSelected for the first page, so the initial visibility is
        // set here. The button is visible at once only when there is a single page.
        tvStart.setVisibility(PAGES.length == 1 ? View.VISIBLE : View.INVISIBLE);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        findViewById(R.id.tv_guide_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    private void start() {
        // With flag 2 the saved marker and the main screen are both skipped, so finish simply
        // returns to the screen that launched the guide.
        if (getIntent().getIntExtra("flag", 0) != 2) {
            TPreferences.getInstance().setStringData(KEY_GUIDED, "1");
            startActivity(new Intent(baseContext, MainTabActivity2.class));
        }
        finish();
    }
}
