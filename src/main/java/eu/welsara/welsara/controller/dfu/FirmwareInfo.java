/*
 * Plain data record for one firmware release, holding its version, its file and a history of
 * release notes, carried across parcels by the two wrapper classes.
 */
package eu.welsara.welsara.controller.dfu;

import eu.welsara.welsara.DoNotStrip;

import java.util.Collections;
import java.util.List;

import org.parceler.Parcel;

@Parcel
@DoNotStrip
public class FirmwareInfo {

    public String version;
    public String file;
    /**
     * Defaults to an immutable empty list; reading from a parcel replaces it with a new list or
     * null.
     */
    public List<FirmwareReleaseNotes> history = Collections.emptyList();


    @Parcel
    @DoNotStrip
    public static class FirmwareReleaseNotes {
        public String version;
        public String releaseNotes;
    }
}
