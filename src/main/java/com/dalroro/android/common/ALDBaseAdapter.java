/*
 * A base adapter over a list. Subclasses supply getView and call setOnClick on child views to
 * route each tap, with the row's item and position, to the single listener set by
 * setOnItemPartClickListener.
 */
package com.dalroro.android.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list of items; taps that getView wires with setOnClick reach the
 * item part click listener.
 */
public abstract class ALDBaseAdapter<T> extends BaseAdapter {

    public interface OnItemPartClickListener<T> {
        void onItemPartClick(View view, T item, int position);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    private final List<T> mList;
    private OnItemPartClickListener<T> mListener;

    public ALDBaseAdapter(Context context, List<T> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount is 0 instead of throwing. A given list is
        // kept by reference, not copied, so the caller and getAllList share it.
        mList = list == null ? new ArrayList<T>() : list;
    }

    public List<T> getAllList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    public void setOnItemPartClickListener(OnItemPartClickListener<T> listener) {
        mListener = listener;
    }

    public void setOnClick(View view, final T item, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the rows were bound still
                // gets taps; with none set, a tap does nothing.
                if (mListener != null) {
                    mListener.onItemPartClick(v, item, position);
                }
            }
        });
    }
}
