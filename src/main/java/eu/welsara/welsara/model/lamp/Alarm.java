/*
 * Holds one alarm's day mask, hour, minute, scene and active flag, and can be copied or passed
 * through an Android Parcel. The day constants are single-bit flags that combine with OR: SUNDAY
 * is 1, MONDAY 2, up to SATURDAY 64, so EVERYDAY is 127, WEEKDAYS 62 and WEEKEND 65.
 */
package eu.welsara.welsara.model.lamp;

import android.os.Parcel;
import android.os.Parcelable;

import eu.welsara.welsara.DoNotStrip;

@DoNotStrip
public class Alarm implements Parcelable, Cloneable {
    public boolean active;
    public int dayOfWeek, hour, minute, sceneID;
    public static final int SUNDAY = 1 << 0,
            MONDAY = 1 << 1,
            TUESDAY = 1 << 2,
            WEDNESDAY = 1 << 3,
            THURSDAY = 1 << 4,
            FRIDAY = 1 << 5,
            SATURDAY = 1 << 6,
            EVERYDAY = SUNDAY | MONDAY | TUESDAY | WEDNESDAY | THURSDAY | FRIDAY | SATURDAY,
            WEEKDAYS = MONDAY | TUESDAY | WEDNESDAY | THURSDAY | FRIDAY,
            WEEKEND = SATURDAY | SUNDAY;

    public Alarm() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other would put values into the wrong fields. Any nonzero byte counts as active.
     */
    protected Alarm(Parcel in) {
        dayOfWeek = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        sceneID = in.readInt();
        active = in.readByte() != 0;
    }

    public Alarm(final Alarm in) {
        this.dayOfWeek = in.dayOfWeek;
        this.hour = in.hour;
        this.minute = in.minute;
        this.sceneID = in.sceneID;
        this.active = in.active;
    }

    /**
     * Uses the copy constructor instead of Object.clone, so no CloneNotSupportedException arises,
     * and every field is a primitive copied by value.
     */
    @Override
    public Alarm clone() {
        return new Alarm(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dayOfWeek);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(sceneID);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    /**
     * Android rebuilds Parcelable objects through this static CREATOR field, which delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
