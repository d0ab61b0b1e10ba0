/*
 * Marker interface with no methods; extending Parcelable, it bounds the generic callbacks' data
 * types.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

public interface DataBean extends Parcelable {// 数据接口 多重继承

}
