/*
 * Shows a list of image URLs full screen, one per page, starting at a given index, with a position
 * label kept in step with the page. start packs the index and the list into the launch extras.
 * readExtras unpacks them before initViews builds the pager, and the label is refreshed on each
 * page change. Tapping any image closes the screen.
 */
package com.sq580.lib.illnesscheck.ui.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sq580.lib.illnesscheck.R;

import java.util.ArrayList;

/**
 * 图片预览：一页一张，从 currentPosition 那张开始，下方显示第几张
 */
public class ImageBrowserActivity extends BaseActivity {

    private int currentPosition;
    private ArrayList<String> urls;
    private TextView indexTv;

    /**
     * The keys written here must match those read in readExtras; a null list arrives there as an
     * empty one.
     */
    public static void start(Activity activity, int currentPosition, ArrayList<String> urls) {
        Bundle bundle = new Bundle();
        bundle.putInt("CURRENT_POSITION", currentPosition);
        bundle.putStringArrayList("IMAGE_URLS", urls);
        Intent intent = new Intent(activity, ImageBrowserActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_image_browser;
    }

    @Override
    protected void readExtras(Bundle bundle) {
        currentPosition = bundle.getInt("CURRENT_POSITION", 0);
        urls = bundle.getStringArrayList("IMAGE_URLS");
        // An empty list gives a pager with no pages, and the label then reads, for example, 1/0.
        if (urls == null) {
            urls = new ArrayList<>();
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        indexTv = findViewById(R.id.image_browser_index_tv);
        ViewPager viewPager = findViewById(R.id.image_browser_vp);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView is made for each page; destroyItem removes it from the
                // container, so views are not reused.
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                String url = urls.get(position);
                // A null or empty URL leaves the page blank instead of calling Picasso.
                if (url != null && !url.isEmpty()) {
                    Picasso.with(container.getContext()).load(url).into(imageView);
                }
                // The view is added to the container and also returned as the page key, which
                // isViewFromObject compares by identity.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // false skips the scroll animation. When the position is already 0, no page change is
        // reported, so the label is set directly below.
        viewPager.setCurrentItem(currentPosition, false);
        showIndex(currentPosition);
    }

    private void showIndex(int position) {
        // Shown 1-based; for example, position 2 of five URLs reads 3/5.
        indexTv.setText((position + 1) + "/" + urls.size());
    }
}
