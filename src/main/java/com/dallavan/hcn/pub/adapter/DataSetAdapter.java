/*
 * Base for supplying rolling text: subclasses turn each item into a string through text().
 */
package com.dallavan.hcn.pub.adapter;

import java.util.List;

/**
 * 滚动文字（VerticalRollingTextView）的数据：每项显示 text 给出的文字
 */
public abstract class DataSetAdapter<T> {
    private final List<T> data;

    public DataSetAdapter(List<T> data) {
        this.data = data;
    }

    protected abstract String text(T t);

    public int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    public String getText(int position) {
        return text(data.get(position));
    }
}
