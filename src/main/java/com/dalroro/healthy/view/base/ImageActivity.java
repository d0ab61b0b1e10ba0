/*
 * Reads one URL or an array of URLs from the intent and builds a black ViewPager whose inline
 * adapter creates an ImageView for each page and fills it through Picasso. The pager opens at the
 * requested page, and tapping any picture finishes the activity.
 */
package com.dalroro.healthy.view.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows pictures full screen, one page each: extra "key1" holds the URL or an array of URLs,
 * "key3" the page to open on. A tap closes the screen.
 */
public class ImageActivity extends Activity {

    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] array = getIntent().getStringArrayExtra("key1");
        String single = getIntent().getStringExtra("key1");
        // The array getter is tried first because the String getter returns null when the extra
        // holds an array, and the array getter returns null for a single String. With neither
        // present the list is empty and the pager shows no pages.
        urls = array != null ? array : single != null ? new String[]{single} : new String[0];
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView is made each time a page is instantiated and is discarded by
                // destroyItem, so no view is reused between positions.
                ImageView image = new ImageView(ImageActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Picasso loads the picture asynchronously, so the page appears before its picture
                // does.
                Picasso.with(ImageActivity.this).load(urls[position]).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the index to the page range; for example "key3" of 5 with two URLs
        // opens the second page.
        pager.setCurrentItem(getIntent().getIntExtra("key3", 0));
        setContentView(pager);
    }
}
