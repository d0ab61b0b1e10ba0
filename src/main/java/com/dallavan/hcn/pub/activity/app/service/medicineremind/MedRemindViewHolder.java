/*
 * RecyclerView holder that remembers each child view it finds by id, so repeated binds of a
 * recycled row skip the view-tree search.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用药提醒列表项的 ViewHolder：按 id 缓存查到的控件
 */
public class MedRemindViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public MedRemindViewHolder(View itemView) {
        super(itemView);
        this.convertView = itemView;
    }

    public static MedRemindViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // passed only so the layout's params resolve.
        return new MedRemindViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The first lookup for an id searches the item view and caches the result. An id with no
        // match stores null and is searched again on the next call.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }
}
