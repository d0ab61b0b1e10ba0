/*
 * Holds the list data for a RecyclerView and routes row clicks and long clicks to one listener.
 * Subclasses fill a row in convert, and each bind then reattaches both handlers. The handlers look
 * up the row's current adapter position when the event happens, not the position it was bound at.
 * The listener receives the live data list itself.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：数据、项的点击与长按，项中子控件的点击（onItemViewClick）
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener<T> {
        /** 项中的子控件被点击 */
        void onItemViewClick(View view, ViewHolder holder, T t, int position, int subPosition);

        void onItemClick(ViewGroup parent, View view, ViewHolder holder, List<T> datas, int position);

        boolean onItemLongClick(ViewGroup parent, View view, ViewHolder holder, List<T> datas, int position);
    }

    protected List<T> mDatas = new ArrayList<>();
    protected OnItemClickListener<T> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Appends to the end; a null list adds nothing but still refreshes the whole list.
     */
    public void addDatas(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // convert runs before the handlers are set, so these handlers replace any click listeners
        // that convert put on the row root.
        convert(holder, mDatas.get(position), position);
        final View itemView = holder.getConvertView();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick((ViewGroup) itemView.getParent(), v, holder, mDatas, holder.getAdapterPosition());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener this returns false, so the long press is not consumed.
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(
                        (ViewGroup) itemView.getParent(), v, holder, mDatas, holder.getAdapterPosition());
            }
        });
    }
}
