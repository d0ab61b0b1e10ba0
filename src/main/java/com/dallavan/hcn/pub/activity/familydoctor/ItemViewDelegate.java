package com.dallavan.hcn.pub.activity.familydoctor;

/**
 * Itemview代理
 */

public interface ItemViewDelegate<T> {
    /**获取Itemview的布局
     * @return 布局id
     */
    int getItemViewLayoutId();

    /**判断该条目是否由此代理处理
     * @param item
     * @param position
     * @return 是否由此代理处理
     */
    boolean isForViewType(T item, int position);

    /**
     * 将数据和控件绑定
     *
     * @param holder   View控件
     * @param t        JavaBean
     * @param position 条目位置
     */
    void convert(ViewHolder holder, T t, int position);
}
