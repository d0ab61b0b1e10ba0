/*
 * Parcelable accessors for an int id, a name and an int data source, unlike the string data source
 * in the DataBean types here.
 */
package cn.jalvovio.lib.model;

import android.os.Parcelable;

public interface FunctionInfoBean extends Parcelable {
    public int getFunctional_id() ;

    public void setFunctional_id(int functional_id);

    public int getData_source();

    public void setData_source(int data_source);

    public String getFunctional_name() ;

    public void setFunctional_name(String functional_name) ;
}
