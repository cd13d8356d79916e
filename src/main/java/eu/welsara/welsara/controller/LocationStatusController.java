/*
 * Tracks whether coarse location permission is granted, Bluetooth is on and the Play services
 * location settings are satisfied. All three are kept as bits of one StatusFlags held in a
 * BehaviorSubject, which emits only when a bit changes. The bits are fed three ways: startPolling
 * re-reads everything every two seconds on a background thread, and the request methods open the
 * system dialogs. The host activity must also forward onActivityResult and
 * onRequestPermissionsResult so the dialog outcomes reach the flags. stopPolling cancels the
 * repeating task, and startPolling can then schedule a new one.
 */
package eu.welsara.welsara.controller;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import eu.welsara.welsara.R;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LocationStatusController {

    /**
     * Bit mask of the three conditions: locationFlag (1) for the permission, bluetoothFlag (2) for
     * the adapter and 4 for the location settings check.
     */
    public class StatusFlags {

        private Integer bits;

        StatusFlags(int flags) {
            bits = flags;
        }

        /**
         * Sets the bit with OR or clears it with AND of its complement, leaving the other bits as
         * they are.
         */
        void setBit(int bit, boolean value) {
            if (value) {
                bits |= bit;
            } else {
                bits &= ~bit;
            }
        }

        public boolean isBluetoothOn() {
            return hasBit(bluetoothFlag);
        }

        boolean hasBit(int bit) {
            return (bits & bit) != 0;
        }

        public boolean isLocationOn() {
            return hasBit(locationFlag);
        }

        /**
         * Bit 4 is written only from location settings outcomes: a poll check, a resolution dialog
         * result or handleResolution.
         */
        public boolean isSettingsOk() {
            return hasBit(4);
        }

    }

    private final int locationFlag = 1;
    private final int bluetoothFlag = 1<<1;
    /**
     * Request code for the app details settings screen. Bluetooth enabling and the settings
     * resolution use the literal codes 1 and 2, and the permission request also uses 2 but returns
     * through a different callback.
     */
    private final int appSettingsRequest = 3;

    /**
     * Starts with every bit clear; as a BehaviorSubject it hands the latest flags to each new
     * subscriber at once.
     */
    protected final BehaviorSubject<StatusFlags> state;
    private final ScheduledExecutorService scheduler;
    private ScheduledFuture pollTask;


    public LocationStatusController() {
        state = BehaviorSubject.createDefault(new StatusFlags(0));
        // A single thread runs the polls, so polling never runs refreshAll on the caller's thread.
        scheduler = Executors.newScheduledThreadPool(1);
        pollTask = null;
    }


    private void refreshLocationFlag(final Context context) {
        setFlag(locationFlag, ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void refreshBluetoothFlag() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no default adapter counts as Bluetooth off.
        setFlag(bluetoothFlag, adapter != null && adapter.isEnabled());
    }

    /**
     * If permission is already granted, this only sets the flag. From API 23 the system dialog is
     * shown on the first ask or when a rationale is offered. Once asked with no rationale, a
     * dialog sends the user to the app's settings screen instead, and returning from there
     * re-reads the permission through onActivityResult. Older versions request directly.
     */
    public void requestLocationPermission(final Activity activity) {
        boolean hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            setFlag(locationFlag, true);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!AppPreferences.hasAskedLocationPermission()
                        || activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Recorded before requesting so a later call can tell a first ask from a
                    // repeated one.
                    AppPreferences.markLocationPermissionAsked();
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                } else {
                    //Pedir ao utilizador que as autorize nas definições.
                    DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivityForResult(intent, appSettingsRequest);
                    };
                    AppUtils.createDialogWithAction(activity, R.string.permission_location_open_settings, onClickListener).show();
                }
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
            }
        }
    }


    /**
     * Called from the poll thread and from UI callbacks, hence the lock on state. It changes the
     * current StatusFlags in place and emits that same instance only when the bit actually flips,
     * so a poll that finds nothing new emits nothing.
     */
    private void setFlag(int bit, boolean value) {
        synchronized (state) {
            StatusFlags newValue = state.getValue();
            if (newValue.hasBit(bit) != value) {
                newValue.setBit(bit, value);
                state.onNext(newValue);
            }
        }
    }


    /**
     * Code 1 is the Bluetooth enable screen, 2 the location settings resolution, and
     * appSettingsRequest the app settings screen. After the settings screen the permission is
     * re-checked rather than taken from resultCode.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            //bt
            setFlag(bluetoothFlag, resultCode == Activity.RESULT_OK);
        } else if (requestCode == 2) {
            //location services
            setFlag(4, resultCode == Activity.RESULT_OK);
        } else if (requestCode == appSettingsRequest) {
            //user app settings
            refreshLocationFlag(activity);
        }
    }


    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // permissions and grantResults are read in parallel; an empty result leaves the flag
            // as it was.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    setFlag(locationFlag, grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }


    /**
     * Does nothing while a poll is already scheduled. The first poll runs at once, then every two
     * seconds, always with the context given here.
     */
    public void startPolling(Context context) {
        synchronized (this) {
            if (pollTask == null) {
                pollTask = scheduler.scheduleAtFixedRate(() -> pollStatus(context), 0, 2, TimeUnit.SECONDS);
            }
        }
    }


    private void pollStatus(Context context) {
        refreshAll(context);
    }

    public Observable<StatusFlags> getState() { return state; }


    public StatusFlags currentState() {
        return state.getValue();
    }

    public void requestBluetoothEnable(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
    }

    /**
     * The permission and Bluetooth bits update before this returns; the settings bit updates
     * later, when the asynchronous check answers.
     */
    public void refreshAll(Context context) {
        refreshLocationFlag(context);
        refreshBluetoothFlag();

        pollLocationSettings(context);
    }

    private void pollLocationSettings(Context context) {
        requestLocation(context, this::applySettingsResult);
    }

    public void stopPolling() {
        synchronized (this) {
            if (pollTask != null) {
                // cancel(true) interrupts a poll in progress, and clearing the field lets
                // startPolling schedule again.
                pollTask.cancel(true);
                pollTask = null;
            }
        }
    }

    /**
     * If a dialog can fix the settings, its outcome comes back through onActivityResult with code
     * 2; otherwise the check result sets bit 4 directly.
     */
    public void requestLocationSettings(Activity activity) {
        requestLocation(activity, result -> handleResolution(activity, result));
    }

    private void handleResolution(Activity activity, LocationSettingsResult result) {
        Status s = result.getStatus();
        // If the dialog cannot be launched, the exception is swallowed and bit 4 keeps its
        // previous value.
        if (s.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            // Location settings are not satisfied, but this can be fixed
            // by showing the user a dialog.
            try {
                // Show the dialog by calling startResolutionForResult(),
                // and check the result in onActivityResult().
                s.startResolutionForResult(activity, 2);

            } catch (IntentSender.SendIntentException e) {
                // Ignore the error.
            }
        } else {
            // No resolution possible; record whether the settings are satisfied.
            setFlag(4, s.isSuccess());
        }
    }

    private void requestLocation(Context context, ResultCallback<? super LocationSettingsResult> callback) {
        // A new client is built on every call, including each poll, and disconnected once the
        // check answers.
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        // The settings are checked against a single low-power location request.
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        LocationSettingsRequest.Builder locationSettingsRequestBuilder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // The client is disconnected before the callback runs, so callbacks get only the result.
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, locationSettingsRequestBuilder.build()).setResultCallback(result -> {
            mGoogleApiClient.disconnect();
            callback.onResult(result);
        });
    }

    private void applySettingsResult(LocationSettingsResult result) {
        setFlag(4, result.getStatus().isSuccess());
    }
}
