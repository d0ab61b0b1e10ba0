/*
 * Shows image pages in a ViewPager, with a strip of dots along the bottom; both are built in code
 * in the constructor. setAdvertData replaces the items and rebuilds the dots, and each page reads
 * its image url by reflection from the public field named by imageField. start posts the turn
 * runnable on the main looper. turn moves one page forward every TURN_MILLIS and reposts itself
 * until stop removes it.
 */
package com.ralvomex.xlibs.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A banner: pages of images taken from a field of each item, turning by themselves when started,
 * with a dot per page. A tap on a page tells OnAdvertClick with that page's item.
 */
public class AdvertLayout extends FrameLayout {

    public interface OnAdvertClick {
        void onClick(View v, Object data, int pos);
    }

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long TURN_MILLIS = 4000;

    private final ViewPager viewPager;
    private final LinearLayout flags;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> data = new ArrayList<>();
    private String imageField;
    private int defImgResId;
    private boolean loop;
    private boolean started;
    private OnAdvertClick onAdvertClick;

    /**
     * With three items and loop on, pages go 0, 1, 2, 0 and so on. With loop off it returns at
     * page 2 without reposting, so the turning ends there. With fewer than two items it only
     * reposts.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = data.size();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= count) {
                    if (!loop) {
                        return;
                    }
                    next = 0;
                }
                viewPager.setCurrentItem(next, true);
            }
            // Reposting keeps the cycle going until stop removes the runnable.
            handler.postDelayed(this, TURN_MILLIS);
        }
    };

    public AdvertLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        flags = new LinearLayout(context);
        flags.setGravity(Gravity.CENTER);
        // The dot strip is added after the pager, so it is drawn over the bottom of the pages.
        LayoutParams flagParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(flags, flagParams);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its ImageView itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = imageUrl(data.get(position));
                // With no url, the page shows the default image if one is set; otherwise it stays
                // empty.
                if (url == null || url.isEmpty()) {
                    if (defImgResId != 0) {
                        image.setImageResource(defImgResId);
                    }
                } else if (defImgResId != 0) {
                    Picasso.with(getContext()).load(url).placeholder(defImgResId).error(defImgResId).into(image);
                } else {
                    Picasso.with(getContext()).load(url).into(image);
                }
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAdvertClick != null) {
                            // The position is fixed when the page is created, and the item is
                            // looked up in data at tap time.
                            onAdvertClick.onClick(v, data.get(position), position);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page on
                // notifyDataSetChanged, so new data replaces the old images.
                return POSITION_NONE;
            }
        });
    }

    /**
     * getField finds only public fields, including inherited ones. A missing or unreadable field
     * gives null, which the page treats as no image.
     */
    private String imageUrl(Object item) {
        if (imageField == null || item == null) {
            return null;
        }
        try {
            Field field = item.getClass().getField(imageField);
            Object value = field.get(item);
            return value == null ? null : value.toString();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnAdvertClick(OnAdvertClick onAdvertClick) {
        this.onAdvertClick = onAdvertClick;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setDefImgResId(int defImgResId) {
        this.defImgResId = defImgResId;
    }

    public void hideFlags() {
        flags.setVisibility(GONE);
    }

    /** The pages: one per item, its image at the public field imageField. */
    public void setAdvertData(List<?> items, String imageField) {
        this.imageField = imageField;
        data.clear();
        // items must not be null, since addAll would throw.
        data.addAll(items);
        viewPager.getAdapter().notifyDataSetChanged();
        flags.removeAllViews();
        // Dots are 6dp: at density 2 they are 12 px, with 6 px side margins and 12 px above and
        // below.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            View dot = new View(getContext());
            // Every dot gets the same colour; none is marked as the current page.
            dot.setBackgroundColor(0xCCFFFFFF);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            flags.addView(dot, params);
        }
    }

    public void start() {
        // The flag prevents a second post, which would make the pages turn twice as often.
        if (!started) {
            started = true;
            handler.postDelayed(turn, TURN_MILLIS);
        }
    }

    public void stop() {
        // Clearing the flag lets a later start post again.
        started = false;
        handler.removeCallbacks(turn);
    }
}
