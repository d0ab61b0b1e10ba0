/*
 * Feeds PicListVo entries to list rows that show a short caption and a picture loaded with Picasso
 * from the upload path plus navigatorField. Rows are reused through a ViewHolder stored in the
 * tag. Each load decodes as RGB_565 and bypasses Picasso's memory cache, showing a default image
 * while loading and on error.
 */
package com.dallavan.hcn.pub.adapter.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.app.map.PicListVo;
import com.dallavan.hcn.pub.view.AdjustImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 功能描述:院内导航adapter
 */
public class NavigationAdapter extends BaseAdapter {
    private Context context;
    private List<PicListVo> navigationVos;

    /**
     * The list is held by reference and the class has no refresh method, so a change shows only
     * once the host list is told to redraw.
     */
    public NavigationAdapter(Context context, List<PicListVo> nevigationVosList) {
        this.context = context;
        navigationVos = nevigationVosList;
    }

    @Override
    public int getCount() {
        return navigationVos.size();
    }

    @Override
    public Object getItem(int i) {
        return navigationVos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PicListVo navigationVo = navigationVos.get(position);
        View view = null;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_hos_navigation, null); // 获取View
            holder.tv_explain = (TextView) view.findViewById(R.id.tv_explain);
            holder.iv_pic = (AdjustImageView) view.findViewById(R.id.iv_pic);
            // The tag holds the holder that the else branch reads back for recycled rows.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_explain.setText(navigationVo.shortName);
        // With no picture path, no load is made and a recycled row has its previous image cleared.
        if (navigationVo.navigatorField != null && !navigationVo.navigatorField.equals("")) {
            // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the result out of it, so
            // images are not served from or kept in memory; RGB_565 uses two bytes per pixel
            // against four for ARGB_8888.
            Picasso.with(context).load(
                    "http://cdn.example/hcn-web/upload/" + navigationVo.navigatorField)
                    .error(R.drawable.ic_default_img)
                    .placeholder(R.drawable.ic_default_img)
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(holder.iv_pic);
        } else {
            // On a recycled row an earlier load may still be running, and cancelling stops it from
            // landing in this row after the image is cleared.
            Picasso.with(context).cancelRequest(holder.iv_pic);
            holder.iv_pic.setImageDrawable(null);
        }
        return view;
    }

    class ViewHolder {
        public TextView tv_explain;
        public AdjustImageView iv_pic;
    }

}
