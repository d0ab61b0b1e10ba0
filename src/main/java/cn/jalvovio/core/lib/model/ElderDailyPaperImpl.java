/*
 * Holds seven integer daily figures and carries them across an Android Parcel. Values come in
 * through the setters or the Parcel constructor, and go out through the getters, writeToParcel or
 * toString. writeToParcel and the protected constructor must keep one fixed field order. CREATOR
 * is the hook the framework uses to rebuild an instance from a parcel.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.ElderDailyPaperBean;

public class ElderDailyPaperImpl implements ElderDailyPaperBean {

    private int step_sum;// 每日总步数(日计步)
    private int sit_long;// 每日久坐时长
    private int liveness;// 每日活跃度
    private int point_today;// 每日分数(时间轴)
    private int sleep_time;// 每日睡眠时长
    private int valid_wear;// 佩戴时长
    private int step_freq;// 每日步频

    @Override
    public int getStep_sum() {
        return step_sum;
    }

    @Override
    public void setStep_sum(int step_sum) {
        this.step_sum = step_sum;
    }

    @Override
    public int getSit_long() {
        return sit_long;
    }

    @Override
    public void setSit_long(int sit_long) {
        this.sit_long = sit_long;
    }

    @Override
    public int getLiveness() {
        return liveness;
    }

    @Override
    public void setLiveness(int liveness) {
        this.liveness = liveness;
    }

    @Override
    public int getPoint_today() {
        return point_today;
    }

    @Override
    public void setPoint_today(int point_today) {
        this.point_today = point_today;
    }

    @Override
    public int getSleep_time() {
        return sleep_time;
    }

    @Override
    public void setSleep_time(int sleep_time) {
        this.sleep_time = sleep_time;
    }

    @Override
    public int getValid_wear() {
        return valid_wear;
    }

    @Override
    public void setValid_wear(int valid_wear) {
        this.valid_wear = valid_wear;
    }

    @Override
    public int getStep_freq() {
        return step_freq;
    }

    @Override
    public void setStep_freq(int step_freq) {
        this.step_freq = step_freq;
    }

    /**
     * Returns 0 because no field is a file descriptor, so no special-content flag is reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the seven ints from step_sum to step_freq and ignores flags. Any reordering or new
     * field here must be mirrored in the Parcel constructor. Otherwise each later value lands in
     * the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.step_sum);
        dest.writeInt(this.sit_long);
        dest.writeInt(this.liveness);
        dest.writeInt(this.point_today);
        dest.writeInt(this.sleep_time);
        dest.writeInt(this.valid_wear);
        dest.writeInt(this.step_freq);
    }

    /**
     * Every figure stays 0 until a setter is called.
     */
    public ElderDailyPaperImpl() {
    }

    /**
     * Reads the ints back in exactly the order writeToParcel wrote them. Each readInt takes the
     * next four bytes, so skipping one shifts every field after it.
     */
    protected ElderDailyPaperImpl(Parcel in) {
        this.step_sum = in.readInt();
        this.sit_long = in.readInt();
        this.liveness = in.readInt();
        this.point_today = in.readInt();
        this.sleep_time = in.readInt();
        this.valid_wear = in.readInt();
        this.step_freq = in.readInt();
    }

    /**
     * Android finds this static field by name when unparcelling the type. newArray only allocates
     * an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<ElderDailyPaperImpl> CREATOR = new Parcelable.Creator<ElderDailyPaperImpl>() {
        @Override
        public ElderDailyPaperImpl createFromParcel(Parcel source) {
            return new ElderDailyPaperImpl(source);
        }

        @Override
        public ElderDailyPaperImpl[] newArray(int size) {
            return new ElderDailyPaperImpl[size];
        }
    };

    /**
     * Prints all seven fields as name=value pairs, for logging.
     */
    @Override
    public String toString() {
        return "ElderDailyPaperImpl{" +
                "step_sum=" + step_sum +
                ", sit_long=" + sit_long +
                ", liveness=" + liveness +
                ", point_today=" + point_today +
                ", sleep_time=" + sleep_time +
                ", valid_wear=" + valid_wear +
                ", step_freq=" + step_freq +
                '}';
    }
}
