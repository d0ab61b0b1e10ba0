/*
 * Holds a function entry of an int id, a name string and an int data source code, and moves it
 * through an Android Parcel. The parcel order differs from the order the fields are declared in:
 * both ints come before the name.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.FunctionInfoBean;

public class FunctionInfoBeanImpl implements FunctionInfoBean {

    /**
     * functional_id : 2008
     * functional_name : 心电
     * data_source : 0
     */

    private int functional_id;
    private String functional_name;
    private int data_source;

    public int getFunctional_id() {
        return functional_id;
    }

    public void setFunctional_id(int functional_id) {
        this.functional_id = functional_id;
    }

    public String getFunctional_name() {
        return functional_name;
    }

    public void setFunctional_name(String functional_name) {
        this.functional_name = functional_name;
    }

    @Override
    public int getData_source() {
        return data_source;
    }

    @Override
    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes functional_id, then data_source, then functional_name. The constructor must read the
     * two ints before the string, so a new field means editing both methods together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.functional_id);
        dest.writeInt(this.data_source);
        dest.writeString(this.functional_name);
    }

    public FunctionInfoBeanImpl() {
    }

    /**
     * Reads data_source second to match the write. Reading functional_name second, as declared,
     * would misparse the parcel.
     */
    protected FunctionInfoBeanImpl(Parcel in) {
        this.functional_id = in.readInt();
        this.data_source = in.readInt();
        this.functional_name = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray gives an array of nulls.
     */
    public static final Parcelable.Creator<FunctionInfoBeanImpl> CREATOR = new Parcelable.Creator<FunctionInfoBeanImpl>() {
        @Override
        public FunctionInfoBeanImpl createFromParcel(Parcel source) {
            return new FunctionInfoBeanImpl(source);
        }

        @Override
        public FunctionInfoBeanImpl[] newArray(int size) {
            return new FunctionInfoBeanImpl[size];
        }
    };


}
