/*
 * Wraps a single list of contact beans as a Parcelable, writing it with writeTypedList and
 * rebuilding it through ElderContactBeanImpl.CREATOR.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;

import cn.jalvovio.lib.model.ElderContactsListBean;

import java.util.ArrayList;

public class ElderContactsListBeanImpl implements ElderContactsListBean {

    private ArrayList<ElderContactBeanImpl> elderContactsBeen;

    @Override
    public ArrayList getElderContactsBeen() {
        if(elderContactsBeen == null){
            elderContactsBeen = new ArrayList<ElderContactBeanImpl>();
        }
        return elderContactsBeen;
    }

    @Override
    public void setElderContactsBeen(ArrayList elderContactsBeen) {
        this.elderContactsBeen = elderContactsBeen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.elderContactsBeen);
    }

    public ElderContactsListBeanImpl() {
    }

    protected ElderContactsListBeanImpl(Parcel in) {
        // A null list written by writeTypedList comes back as null here, and the getter covers
        // that case. Elements must be ElderContactBeanImpl to be read correctly.
        this.elderContactsBeen = in.createTypedArrayList(ElderContactBeanImpl.CREATOR);
    }

    public static final Creator<ElderContactsListBeanImpl> CREATOR = new Creator<ElderContactsListBeanImpl>() {
        @Override
        public ElderContactsListBeanImpl createFromParcel(Parcel source) {
            return new ElderContactsListBeanImpl(source);
        }

        @Override
        public ElderContactsListBeanImpl[] newArray(int size) {
            return new ElderContactsListBeanImpl[size];
        }
    };
}
