/*
 * Carries the configuration returned by a server call: the current time and a nested patch
 * description. The outer bean writes curr_time and then the PatchBean to an Android Parcel. The
 * PatchBean records its own class and writes its own four fields. Reads in both Parcel
 * constructors follow the same order as the writes.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 配置信息模型
 */

public class ConfigBeanImpl implements Parcelable {

    /**
     * patch : {"end_time":0,"patch_url":"","patch_version":0,"start_time":0}
     * curr_time : 1465373911
     */

    private long curr_time;
    /**
     * May be null. writeParcelable writes a null marker for it and readParcelable returns null, so
     * an absent patch stays absent.
     */
    private PatchBean patch;

    public long getCurr_time() {
        return curr_time;
    }

    public void setCurr_time(long curr_time) {
        this.curr_time = curr_time;
    }

    public PatchBean getPatch() {
        return patch;
    }

    public void setPatch(PatchBean patch) {
        this.patch = patch;
    }


    // 以下是对类的序列化操作
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // curr_time must go first because the constructor reads the long before the nested
        // parcelable.
        dest.writeLong(this.curr_time);
        dest.writeParcelable(this.patch, flags);
    }

    public ConfigBeanImpl() {
    }

    protected ConfigBeanImpl(Parcel in) {
        this.curr_time = in.readLong();
        // PatchBean's class loader is used to resolve the class name that writeParcelable stored
        // ahead of the nested data.
        this.patch = in.readParcelable(PatchBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android framework finds it by name, so it must stay public, static, final and named
     * CREATOR.
     */
    public static final Creator<ConfigBeanImpl> CREATOR = new Creator<ConfigBeanImpl>() {
        @Override
        public ConfigBeanImpl createFromParcel(Parcel source) {
            return new ConfigBeanImpl(source);
        }

        @Override
        public ConfigBeanImpl[] newArray(int size) {
            return new ConfigBeanImpl[size];
        }
    };

    /**
     * A static nested class, so it can be built and parceled without an enclosing ConfigBeanImpl,
     * and it has its own CREATOR.
     */
    public static class PatchBean implements Parcelable {
        /**
         * end_time : 0
         * patch_url :
         * patch_version : 0
         * start_time : 0
         */

        private int patch_version;
        /**
         * start_time and end_time are both long and sit next to each other in the parcel. Swapping
         * their reads would still run cleanly but exchange the two values.
         */
        private long start_time;
        private long end_time;
        private String patch_url;

        public int getPatch_version() {
            return patch_version;
        }

        public void setPatch_version(int patch_version) {
            this.patch_version = patch_version;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public String getPatch_url() {
            return patch_url;
        }

        public void setPatch_url(String patch_url) {
            this.patch_url = patch_url;
        }


        // 以下是对类的序列化操作
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is int, long, long, String; the PatchBean Parcel constructor below reads the
            // same types in this order.
            dest.writeInt(this.patch_version);
            dest.writeLong(this.start_time);
            dest.writeLong(this.end_time);
            dest.writeString(this.patch_url);
        }

        public PatchBean() {
        }

        protected PatchBean(Parcel in) {
            this.patch_version = in.readInt();
            this.start_time = in.readLong();
            this.end_time = in.readLong();
            this.patch_url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PatchBean> CREATOR = new Creator<PatchBean>() {
            @Override
            public PatchBean createFromParcel(Parcel source) {
                return new PatchBean(source);
            }

            @Override
            public PatchBean[] newArray(int size) {
                return new PatchBean[size];
            }
        };
    }
}
