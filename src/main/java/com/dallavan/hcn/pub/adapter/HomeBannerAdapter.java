/*
 * Feeds a ViewPager with banner pages that repeat, mapping each page position to a banner by the
 * remainder of dividing by the banner count. With two or more banners it reports a fixed large
 * page count so paging can go on; with zero or one it reports the real count. Each page shows a
 * local drawable when localImages matches banners in size, and otherwise a network image built
 * from the banner's fileId. Tapping a page reports the banner id to the optional listener and
 * opens WebActivity for http links.
 */
package com.dallavan.hcn.pub.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.model.BannerVo;
import com.dallavan.hcn.pub.util.BitmapUtil;

import java.util.List;

/**
 * 首页轮播：平台的 banner（图片为 fileId）或本地图片（localImages 与 banners 一一对应）。
 * 可以一直向后翻；点击有链接的 banner 打开网页，并通过 UpLoadBannerIDListener 统计点击。
 */
public class HomeBannerAdapter extends PagerAdapter {
    /** 可翻的页数（首页从第 1000 页开始，可向两边翻） */
    private static final int LOOP_COUNT = 10000;

    public interface UpLoadBannerIDListener {
        void upLoadBannerID(int bannerId);
    }

    private final Activity activity;
    private final List<Integer> localImages;
    private final List<BannerVo> banners;
    private UpLoadBannerIDListener upLoadBannerIDListener;

    public HomeBannerAdapter(Activity activity, List<Integer> localImages, List<BannerVo> banners) {
        this.activity = activity;
        this.localImages = localImages;
        this.banners = banners;
    }

    public void setUpLoadBannerIDListenter(UpLoadBannerIDListener listener) {
        this.upLoadBannerIDListener = listener;
    }

    @Override
    public int getCount() {
        int size = banners == null ? 0 : banners.size();
        // One banner yields one page, so a lone banner does not loop; a count of zero asks for no
        // pages, which keeps the modulo below from dividing by zero.
        return size <= 1 ? size : LOOP_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 banners, page 1000 maps to 1000 % 3 = 1, the second banner.
        final BannerVo banner = banners.get(position % banners.size());
        View page = LayoutInflater.from(activity).inflate(R.layout.item_home_banner, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.iv_banner);
        // Local images are used only when there is exactly one per banner; any size mismatch falls
        // back to network images.
        if (localImages != null && localImages.size() == banners.size()) {
            image.setImageResource(localImages.get(position % banners.size()));
        } else {
            BitmapUtil.showNetWorkImage(activity, image, Constants.getHcnUrl() + "upload/" + banner.fileId,
                    R.drawable.banner13);
        }
        ((TextView) page.findViewById(R.id.tv_banner_name)).setText(banner.name);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (upLoadBannerIDListener != null) {
                    // The click is reported even when the banner has no link.
                    upLoadBannerIDListener.upLoadBannerID(banner.id);
                }
                // startsWith("http") also admits https links; an empty link or any other scheme
                // opens nothing.
                if (!TextUtils.isEmpty(banner.linkAddress) && banner.linkAddress.startsWith("http")) {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("title", banner.name);
                    intent.putExtra("url", banner.linkAddress);
                    activity.startActivity(intent);
                }
            }
        });
        // The page is added to the container here, and destroyItem removes the same view object
        // later.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
