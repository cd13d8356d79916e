/*
 * Stand-in for Google Play services' location-settings check (the services app is absent under
 * Robolectric): a Robolectric shadow of the SettingsApi that play-services-location 16 installs as
 * LocationServices.SettingsApi. It answers from Android's own location setting: success when
 * location is on, RESOLUTION_REQUIRED (6) when it is off.
 */
package eu.welsara.welsara.testing;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.internal.location.zzbk")
public class ShadowSettingsApi {
    @Implementation
    protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        boolean on = locationManager != null && locationManager.isLocationEnabled();
        Status status = new Status(on ? CommonStatusCodes.SUCCESS : CommonStatusCodes.RESOLUTION_REQUIRED);
        return PendingResults.immediatePendingResult(new LocationSettingsResult(status));
    }
}
