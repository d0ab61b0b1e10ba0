/*
 * Binds health news items to recycled cards through the helper methods of the library BaseAdapter.
 * HTML summaries are turned into plain text, and image URLs are built from the upload path.
 */
package com.dallavan.hcn.pub.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.service.HealthyNewsVo;
import com.ralvomex.xlibs.core.recycler.BaseAdapter;

/**
 * 首页的健康资讯：标题、摘要、阅读数与点赞数、配图
 */
public class HealthyNewsAdapterV2 extends BaseAdapter<HealthyNewsVo> {

    public HealthyNewsAdapterV2(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_healthy_news_v2;
    }

    @Override
    public void bindView(View view, int position, HealthyNewsVo item) {
        setText(view, R.id.tv_news_title, item.title);
        // HTML markup is reduced to its text and trimmed; an empty or null summary shows nothing.
        setText(view, R.id.tv_news_desc, TextUtils.isEmpty(item.newsdesc) ? "" : Html.fromHtml(item.newsdesc).toString().trim());
        setText(view, R.id.tv_news_read, "阅读 " + item.readCount);
        setText(view, R.id.tv_news_praise, "赞 " + item.praiseCount);
        // File name "a.jpg" becomes the HCN base URL plus "upload/a.jpg"; an empty name passes
        // null along with the default drawable.
        loadImage(view, R.id.iv_news_pic, TextUtils.isEmpty(item.listpic) ? null
                : Constants.getHcnUrl() + "upload/" + item.listpic, R.drawable.ic_default_img);
        setOnClick(view, item, position);
    }
}
