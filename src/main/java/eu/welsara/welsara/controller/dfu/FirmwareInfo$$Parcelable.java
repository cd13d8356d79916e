/*
 * Carries a FirmwareInfo through an Android Parcel by writing its file, its release-note history
 * and its version in a fixed order, then reading them back in that order. Both directions use an
 * IdentityCollection that numbers each object the first time it is seen. Write emits that number
 * before the fields, or only the number for an object already written. Read rebuilds the objects
 * from those numbers. Release notes are handed to FirmwareInfo$FirmwareReleaseNotes$$Parcelable
 * along with the same collection, so parent and notes share one numbering.
 */
package eu.welsara.welsara.controller.dfu;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FirmwareInfo$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<eu.welsara.welsara.controller.dfu.FirmwareInfo>
{
    private eu.welsara.welsara.controller.dfu.FirmwareInfo firmwareInfo$$0;
    /**
     * Android looks up this static field to rebuild the wrapper from a parcel.
     */
    public static final android.os.Parcelable.Creator<eu.welsara.welsara.controller.dfu.FirmwareInfo$$Parcelable> CREATOR;

    static {
        CREATOR = new android.os.Parcelable.Creator<eu.welsara.welsara.controller.dfu.FirmwareInfo$$Parcelable>() {


            @Override
            public eu.welsara.welsara.controller.dfu.FirmwareInfo$$Parcelable createFromParcel(android.os.Parcel parcel)
            {
                // Each read from CREATOR starts with a fresh IdentityCollection, just as
                // writeToParcel does for each write.
                return new eu.welsara.welsara.controller.dfu.FirmwareInfo$$Parcelable(read(parcel, (new org.parceler.IdentityCollection())));
            }

            // Allocates an empty typed array of length i; newArray delegates here.
            public eu.welsara.welsara.controller.dfu.FirmwareInfo$$Parcelable[] createArray(int i)
            {
                return new eu.welsara.welsara.controller.dfu.FirmwareInfo$$Parcelable[i];
            }

            @Override
            public eu.welsara.welsara.controller.dfu.FirmwareInfo$$Parcelable[] newArray(int i)
            {
                return createArray(i);
            }

        }
        ;
    }

    public FirmwareInfo$$Parcelable(eu.welsara.welsara.controller.dfu.FirmwareInfo firmwareThisInfo)
    {
        firmwareInfo$$0 = firmwareThisInfo;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags)
    {
        write(firmwareInfo$$0, parcel, flags, (new org.parceler.IdentityCollection()));
    }

    /**
     * The field order (file, history count and items, version) must match read exactly, because
     * the parcel carries no field names. A null history is written as count -1 so that read can
     * restore null rather than an empty list. For example, a history of two notes writes 2
     * followed by two note records.
     */
    public static void write(eu.welsara.welsara.controller.dfu.FirmwareInfo firmwareInput, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap)
    {
        // getKey gives -1 for an object not yet in this collection. Any other value means the
        // instance was already written, so only its identity is emitted.
        int identity = identityMap.getKey(firmwareInput);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns the next identity and returns it, and that identity becomes the record's
            // header.
            parcel.writeInt(identityMap.put(firmwareInput));
            parcel.writeString(firmwareInput.file);
            if (firmwareInput.history == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(firmwareInput.history.size());
                Iterator iterator = firmwareInput.history.iterator();
                while (iterator.hasNext()) {
                    eu.welsara.welsara.controller.dfu.FirmwareInfo.FirmwareReleaseNotes firmwareReleasenotes = (eu.welsara.welsara.controller.dfu.FirmwareInfo.FirmwareReleaseNotes)iterator.next();
                    // Notes get the same IdentityCollection as this record, so they share one
                    // identity sequence within the parcel.
                    eu.welsara.welsara.controller.dfu.FirmwareInfo$FirmwareReleaseNotes$$Parcelable.write(firmwareReleasenotes, parcel, flags, identityMap);
                }
            }
            parcel.writeString(firmwareInput.version);
        }
    }

    /**
     * Reads the identity header first. If the number is already known, the earlier instance is
     * returned and no fields are read.
     */
    public static eu.welsara.welsara.controller.dfu.FirmwareInfo read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved identity belongs to an object still being built, so meeting it again is a
            // loop this reader cannot resolve and it throws.
            if (identityMap.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (eu.welsara.welsara.controller.dfu.FirmwareInfo)identityMap.get(identity);
        }
        // The new instance is put under a reserved slot before its fields are read. The identity
        // from the parcel is mapped to it only after all fields are in.
        int i = identityMap.reserve();
        eu.welsara.welsara.controller.dfu.FirmwareInfo firmwareInfo = new eu.welsara.welsara.controller.dfu.FirmwareInfo();
        identityMap.put(i, firmwareInfo);
        firmwareInfo.file = parcel.readString();
        int size = parcel.readInt();
        List firmwarehistory;
        // A negative count restores the null that write emitted for a null history.
        if (size < 0) {
            firmwarehistory = null;
        } else {
            firmwarehistory = new ArrayList(size);
            for (int index = 0; index < size; index++) {
                firmwarehistory.add(FirmwareInfo$FirmwareReleaseNotes$$Parcelable.read(parcel, identityMap));
            }
        }
        firmwareInfo.history = firmwarehistory;
        firmwareInfo.version = parcel.readString();
        // Later headers carrying this identity now resolve to this same instance.
        identityMap.put(identity, firmwareInfo);
        return firmwareInfo;
    }

    @Override
    public eu.welsara.welsara.controller.dfu.FirmwareInfo getParcel() {
        return firmwareInfo$$0;
    }
}
