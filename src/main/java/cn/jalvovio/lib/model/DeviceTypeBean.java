/*
 * Parcelable device category: an int id, name, description and logo strings, and an int sort
 * number, each with a getter and setter. MiaoDeviceTypeListener delivers it as a list.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

public interface DeviceTypeBean extends Parcelable {

    int getId();

    String getType_name();

    String getType_desc();

    String getLogo();

    int getSort_no();

    void setId(int id);

    void setType_name(String type_name);

    void setType_desc(String type_desc);

    void setLogo(String logo);

    void setSort_no(int sort_no);
}
