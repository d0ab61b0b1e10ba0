/*
 * Lists four location-session states with codes 1 to 4. A state is passed through a Parcel as just
 * its code.
 */
package cn.garrotro.brisavan.sport.map.eume;

import android.os.Parcel;
import android.os.Parcelable;

public enum LocationEnum implements Parcelable {
    START(1),
    PAUST(2),
    CONTINUE(3),
    END(4);
    private int code;
    LocationEnum(Parcel parcel) {
        code = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
    }

    /**
     * Reading maps the code back through the lookup, so an unknown code yields null.
     */
    public static final Creator<LocationEnum> CREATOR = new Creator<LocationEnum>() {
        @Override
        public LocationEnum createFromParcel(Parcel parcel) {
            return getDataTypeEnumType(parcel.readInt());
        }

        @Override
        public LocationEnum[] newArray(int i) {
            return new LocationEnum[i];
        }
    };

    public static LocationEnum getDataTypeEnumType(Integer code) {

        // Null is checked first because unboxing null for the 0 test would throw. For example, 3
        // gives CONTINUE, while null, 0 or 5 give null.
        if (code == null || code == 0)
            return null;

        for (LocationEnum c : LocationEnum.values()) {
            if (c.getCode() == code) {
                return c;
            }
        }

        return null;
    }

    LocationEnum(Integer code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
