/*
 * Panel that guides the user through location and Bluetooth setup. It shows a page chosen by the
 * auth controller's status, and a search hint that follows the same status three seconds late.
 * Button handlers ask the auth controller to request permissions or settings, or open the demo
 * lamps or troubleshooting screens. The activity and permission results that come back are passed
 * to the same controller, so the requests started here can finish. Click wiring is done by the
 * matching binding class.
 */
package eu.welsara.welsara.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.LocationStatusController;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view.home.lamps.LampsFragment;
import eu.welsara.welsara.view.troubleshooting.SettingsTroubleshootingFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class PermissionFragment extends BaseFragment {

    @BindView(R.id.lrLogo) View lrLogo;
    @BindView(R.id.viewFlipper) ViewFlipper viewFlipper;
    @BindView(R.id.searchHintFlipper) ViewFlipper searchHintFlipper;
    @BindView(R.id.locationDescriptionFlipper) ViewFlipper locationDescriptionFlipper;

    /**
     * Location is checked first, so with both location and Bluetooth off, page 1 is shown; page 0
     * is never selected here.
     */
    private void updateViewState(LocationStatusController.StatusFlags status) {
        synchronized (this) {
            if (!status.isLocationOn()) {
                viewFlipper.setDisplayedChild(1);
            } else if (!status.isBluetoothOn()) {
                viewFlipper.setDisplayedChild(2);
            } else {
                viewFlipper.setDisplayedChild(3);
            }
        }
    }

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    private void updateSearchHint(LocationStatusController.StatusFlags statusFlags) {
        // Child 0 when settings are fine, otherwise child 1.
        searchHintFlipper.setDisplayedChild(statusFlags.isSettingsOk() ? 0 : 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on so that the auth controller can finish a request started from this
        // fragment.
        MainActivity.from(getContext()).authController.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the permission result on to the auth controller, as with activity results.
        MainActivity.from(getContext()).authController.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attaches the glow-and-shrink animation to the logo each time the view is created.
        lrLogo.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.glow_and_shrink));
    }

    /**
     * The annotation has no id; the binding class connects this method to bluetoothButton.
     */
    @OnClick
    public void onBluetoothButton() {
        MainActivity.from(getContext()).authController.requestBluetoothEnable(getActivity());
    }

    @OnClick
    public void onDemoClick() {
        Analytics.logEvent("TryDemo");
        // Opens the lamps screen in demo mode and logs the event first.
        showFragment(LampsFragment.newDemoInstance());
    }

    @OnClick
    public void onLocationButton() {
        MainActivity.from(getContext()).authController.requestLocationSettings(getActivity());
    }

    @OnClick
    public void onLocationDescriptionMore() {
        locationDescriptionFlipper.setDisplayedChild(1);
    }

    /**
     * Runs the same request as onLocationPermissionButton; the two are bound to different buttons.
     */
    @OnClick
    public void onLocationGrantPermissionButton() {
        MainActivity.from(getContext()).authController.requestLocationPermission(getActivity());
    }

    @OnClick
    public void onLocationPermissionButton() {
        MainActivity.from(getContext()).authController.requestLocationPermission(getActivity());
    }

    @OnClick
    public void onSupportButton() {
        Analytics.logEvent("SupportTapped");
        // Opens troubleshooting with an empty string argument.
        showFragment(SettingsTroubleshootingFragment.newInstance(""));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Updates the main page as soon as the status changes.
        addSubscriptions(
                MainActivity.from(getContext()).authController.getState()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateViewState, AppUtils::logException)
        );

        // delay emits on RxJava's computation scheduler, so observeOn brings each value back to
        // the main thread before the view is touched.
        addSubscriptions(
                MainActivity.from(getContext()).authController.getState()
                        .delay(3, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateSearchHint, AppUtils::logException)
        );

    }
}
