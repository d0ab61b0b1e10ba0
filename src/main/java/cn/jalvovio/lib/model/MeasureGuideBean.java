/*
 * Parcelable accessors for an entry holding desc and desc_en strings, an img string and an int
 * order.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

public interface MeasureGuideBean extends Parcelable {
    public String getDesc() ;

    public void setDesc(String desc) ;

    public String getDesc_en() ;

    public void setDesc_en(String desc_en) ;

    public String getImg();

    public void setImg(String img);

    public int getOrder() ;

    public void setOrder(int order);
}
