/*
 * Keeps items in an owned list and shows them in a RecyclerView. onCreateViewHolder inflates the
 * subclass's getLayoutId layout, and onBindViewHolder passes each row view with its item to
 * bindView. Inside bindView, subclasses use setText, loadImage and setOnClick to fill views by id
 * and route taps to the listener set with setItemClick.
 */
package com.ralvomex.xlibs.core.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvomex.xlibs.utils.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: a subclass names the row layout and binds one
 * item to a row; taps that bindView wires with setOnClick reach the item click listener.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.Holder> {

    protected Context mContext;
    /**
     * getList returns this list itself; changes made through it appear only after a notify call.
     */
    private final List<T> mList = new ArrayList<T>();
    private OnListItemPartClickListener mItemClick;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId();

    public abstract void bindView(View view, int position, T item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row uses the same layout.
        return new Holder(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bindView(holder.itemView, position, mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * A null list adds nothing but still refreshes the whole list.
     */
    public void addItems(List<T> items) {
        if (items != null) {
            mList.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void setItemClick(OnListItemPartClickListener itemClick) {
        mItemClick = itemClick;
    }

    /**
     * Sets the text of the TextView with the given id in the row.
     */
    public void setText(View view, int id, String text) {
        // Finds the view by id inside the row through ViewHolder.get.
        TextView textView = ViewHolder.get(view, id);
        textView.setText(text);
    }

    /**
     * Loads the image at url into the ImageView with the given id, showing defaultRes until it
     * arrives and when it fails.
     */
    public void loadImage(View view, int id, String url, int defaultRes) {
        ImageView imageView = ViewHolder.get(view, id);
        // A blank or whitespace-only url is treated like no url, so defaultRes is shown instead.
        String path = url != null && url.trim().length() == 0 ? null : url;
        Picasso.with(mContext).load(path).placeholder(defaultRes).error(defaultRes).into(imageView);
    }

    /**
     * A tap on view tells the item click listener with this row's item and position.
     */
    public void setOnClick(View view, final T item, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets the tap;
                // with none set, taps do nothing.
                if (mItemClick != null) {
                    // The position is the one given at binding time.
                    mItemClick.onListItemPartClick(v, item, position);
                }
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
