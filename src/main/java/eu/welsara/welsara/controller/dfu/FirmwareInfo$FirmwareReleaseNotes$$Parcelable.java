/*
 * Uses the same identity scheme for a single release note: an identity header followed by the
 * releaseNotes and version strings. It works standalone through CREATOR and writeToParcel, each
 * with its own fresh IdentityCollection. It also works inside the FirmwareInfo wrapper, which
 * passes in its own collection. A note instance that appears twice in one history is written in
 * full once and then only as its identity.
 */
package eu.welsara.welsara.controller.dfu;

import android.os.Parcelable;

public class FirmwareInfo$FirmwareReleaseNotes$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<eu.welsara.welsara.controller.dfu.FirmwareInfo.FirmwareReleaseNotes>
{
    private eu.welsara.welsara.controller.dfu.FirmwareInfo.FirmwareReleaseNotes firmwareReleaseNotes$$0;
    /**
     * Android uses this static field to rebuild the wrapper from a parcel on its own.
     */
    public static final android.os.Parcelable.Creator<eu.welsara.welsara.controller.dfu.FirmwareInfo$FirmwareReleaseNotes$$Parcelable> CREATOR;

    static {
        CREATOR = new android.os.Parcelable.Creator<eu.welsara.welsara.controller.dfu.FirmwareInfo$FirmwareReleaseNotes$$Parcelable>() {


            @Override
            public eu.welsara.welsara.controller.dfu.FirmwareInfo$FirmwareReleaseNotes$$Parcelable createFromParcel(android.os.Parcel parcel)
            {
                // A standalone parcel gets a fresh IdentityCollection; inside FirmwareInfo the
                // outer one is passed to write and read instead.
                return new eu.welsara.welsara.controller.dfu.FirmwareInfo$FirmwareReleaseNotes$$Parcelable(read(parcel, (new org.parceler.IdentityCollection())));
            }

            // Allocates an empty typed array of length i; newArray delegates here.
            public eu.welsara.welsara.controller.dfu.FirmwareInfo$FirmwareReleaseNotes$$Parcelable[] createArray(int i)
            {
                return new eu.welsara.welsara.controller.dfu.FirmwareInfo$FirmwareReleaseNotes$$Parcelable[i];
            }

            @Override
            public eu.welsara.welsara.controller.dfu.FirmwareInfo$FirmwareReleaseNotes$$Parcelable[] newArray(int i)
            {
                return createArray(i);
            }

        }
        ;
    }

    public FirmwareInfo$FirmwareReleaseNotes$$Parcelable(eu.welsara.welsara.controller.dfu.FirmwareInfo.FirmwareReleaseNotes firmwarereleasenotes)
    {
        firmwareReleaseNotes$$0 = firmwarereleasenotes;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags)
    {
        write(firmwareReleaseNotes$$0, parcel, flags, (new org.parceler.IdentityCollection()));
    }

    /**
     * Writes releaseNotes before version, and read takes them in that same order, so the two
     * methods must change together.
     */
    public static void write(eu.welsara.welsara.controller.dfu.FirmwareInfo.FirmwareReleaseNotes firmwareReleaseNotes, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap)
    {
        // -1 means this note has not been written into the current collection yet.
        int identity = identityMap.getKey(firmwareReleaseNotes);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // Records the note under a new identity and writes that identity as the header.
            parcel.writeInt(identityMap.put(firmwareReleaseNotes));
            parcel.writeString(firmwareReleaseNotes.releaseNotes);
            parcel.writeString(firmwareReleaseNotes.version);
        }
    }

    /**
     * Mirrors write. An already-known identity returns the earlier instance, so a shared note is
     * still one object after reading.
     */
    public static eu.welsara.welsara.controller.dfu.FirmwareInfo.FirmwareReleaseNotes read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved identity is an object still under construction, and meeting it again
            // means a loop, so this throws.
            if (identityMap.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (eu.welsara.welsara.controller.dfu.FirmwareInfo.FirmwareReleaseNotes)identityMap.get(identity);
        }
        // Registers the new note in a reserved slot before reading its strings.
        int i = identityMap.reserve();
        eu.welsara.welsara.controller.dfu.FirmwareInfo.FirmwareReleaseNotes firmwareReleaseNotes = new eu.welsara.welsara.controller.dfu.FirmwareInfo.FirmwareReleaseNotes();
        identityMap.put(i, firmwareReleaseNotes);
        firmwareReleaseNotes.releaseNotes = parcel.readString();
        firmwareReleaseNotes.version = parcel.readString();
        // Maps the parcel's identity to the finished note for any later back-reference.
        identityMap.put(identity, firmwareReleaseNotes);
        return firmwareReleaseNotes;
    }

    @Override
    public eu.welsara.welsara.controller.dfu.FirmwareInfo.FirmwareReleaseNotes getParcel() {
        return firmwareReleaseNotes$$0;
    }
}
