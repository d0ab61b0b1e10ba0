/*
 * Parcelable guide step: descriptions in two language fields, an image string, and an int order
 * value.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

public interface BindGuideBean extends Parcelable {

    String getDesc();

    String getDesc_en();

    String getImg();

    int getOrder();

    void setDesc(String desc);

    void setDesc_en(String desc_en);

    void setImg(String img);

    void setOrder(int order);
}
