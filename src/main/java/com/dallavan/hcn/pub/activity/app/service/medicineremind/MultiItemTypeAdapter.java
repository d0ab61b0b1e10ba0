/*
 * RecyclerView adapter whose row layouts come from registered ItemViewDelegates. A position's view
 * type is the index of the first delegate that accepts its item; onCreateViewHolder inflates that
 * delegate's layout, and onBindViewHolder has the same delegate fill the row. Clicks and long
 * clicks go to one optional listener along with the live data list. Register delegates before the
 * list is shown, because view types are indexes into the delegate list.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 多种布局的列表适配器：每种布局由一个 ItemViewDelegate 处理；项的点击、长按与项中子控件的点击
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<MedRemindViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(ViewGroup parent, View view, MedRemindViewHolder holder, List<T> datas, int position);

        boolean onItemLongClick(ViewGroup parent, View view, MedRemindViewHolder holder, List<T> datas, int position);

        /** 项中的子控件被点击 */
        void onItemViewClick(View view, MedRemindViewHolder holder, T t, int position, int requestCode);
    }

    protected List<T> mDatas;
    protected final List<ItemViewDelegate<T>> delegates = new ArrayList<>();
    protected OnItemClickListener<T> mOnItemClickListener;

    public MultiItemTypeAdapter(List<T> datas) {
        // A null list is replaced by an empty one, so getItemCount and getItemViewType never see
        // null.
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * The list is stored as given, without a copy, so later outside changes appear only after
     * another notify call.
     */
    public void setDatas(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates are tried in registration order, so when two accept the same item the earlier
        // one wins. If none accepts, an exception is thrown.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(mDatas.get(position), position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no ItemViewDelegate for position " + position);
    }

    @Override
    public MedRemindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MedRemindViewHolder.createViewHolder(parent.getContext(), parent, delegates.get(viewType).getItemViewLayoutId());
    }

    @Override
    public void onBindViewHolder(final MedRemindViewHolder holder, int position) {
        // holder.getItemViewType() is the index chosen in getItemViewType, so the delegate that
        // picked the layout is also the one that binds it.
        delegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
        final View itemView = holder.getConvertView();
        // The listeners are set again on every bind. They read holder.getAdapterPosition() at
        // click time, so a row that moved since binding reports its current position.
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
                // With no listener set, the long click returns false and is not consumed.
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(
                        (ViewGroup) itemView.getParent(), v, holder, mDatas, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
