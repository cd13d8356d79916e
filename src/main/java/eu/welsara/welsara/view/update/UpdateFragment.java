package eu.welsara.welsara.view.update;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zafarkhaja.semver.Version;

import org.parceler.Parcels;

import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.dfu.DfuUpdater;
import eu.welsara.welsara.controller.dfu.FirmwareInfo;
import eu.welsara.welsara.controller.dfu.FirmwareService;
import eu.welsara.welsara.extension.ValueHolder;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class UpdateFragment extends BaseFragment {

    /**
     * State of the entire fragment:
     * <p>
     * <li><b>CHECK:</b> Shows the 'loading' screen while checking for an update, after which
     * it shifts to the appropriate page once the result is known (UPDATE_AVAILABLE or
     * NO_UPDATE).</li>
     * <li><b>CHECK_ERROR:</b> The check failed, the user can try again.</li>
     * <li><b>UPDATE_AVAILABLE:</b> User is prompted to install an update to a specific version.
     * From this view the release notes can be opened.</li>
     * <li><b>NO_UPDATE:</b> No update is available for the lamp.</li>
     */
    private enum UpdateState {
        /**
         * INVALID makes showState do nothing.
         */
        INVALID, CHECK, CHECK_ERROR, UPDATE_AVAILABLE, NO_UPDATE
    }

    /* UUID of the lamp, used to look up its connection */
    private String lampUuid;

    /* Used to check against the base firmware instead of the latest firmware */
    private boolean debug;

    @BindView(R.id.lampName)
    TextView lampName;

    @BindView(R.id.lampImage)
    View lampImage;

    /** Switches between the check, update available and no update pages. */
    @BindView(R.id.viewFlipper)
    ViewFlipper viewFlipper;

    /** Switches between progress and error of the 'check' page. */
    @BindView(R.id.checkViewFlipper)
    ViewFlipper checkViewFlipper;

    /**
     * Shows the installed version and the version of the found update when an update is
     * available.
     */
    @BindView(R.id.versionInfo)
    TextView versionInfo;

    /** Firmware found by the update check. */
    private FirmwareInfo firmwareInfo;

    /**
     * Creates the firmware lookup: the base firmware in debug mode, otherwise the latest
     * firmware.
     *
     * @param abstractLamp {@link AbstractLamp}: Lamp to check
     * @param updatePushedFirmwareState {@link Boolean}: Pushed firmware state of the lamp, not used
     * @return the firmware lookup
     */
    private SingleSource<ValueHolder<FirmwareInfo>> createUpdateObservable(
            final AbstractLamp abstractLamp, final Boolean updatePushedFirmwareState) {

        // The debug flag comes from newDebugInstance. newInstance always sets it to false.
        if (debug) {
            // Load the base firmware for the lamp
            return new FirmwareService().fetchBaseFirmware(abstractLamp);
        } else {
            // Load the latest firmware in general
            return new FirmwareService().fetchLatest(abstractLamp);
        }
    }

    /**
     * Called when the update check of a lamp has completed and decides whether an update is
     * available.
     *
     * @param lamp {@link AbstractLamp}: Lamp that performed the update check
     * @param updateInfo {@link ValueHolder}: Possibly empty result of the update check
     */
    private void onUpdateCheckResult(AbstractLamp lamp, ValueHolder updateInfo) {
        // Check if there is a new remote version available
        final boolean newRemoteVersionAvailable;

        // Check if there is an update
        if (updateInfo.isEmpty()) {
            newRemoteVersionAvailable = false;
        } else {
            // If either version cannot be parsed, no update is offered.
            Version remoteVersion = AppUtils.parseFirstWord(((FirmwareInfo) updateInfo.getValue()).version);
            Version installedVersion = AppUtils.parseFirstWord(lamp.getFirmwareVersion());

            if (remoteVersion != null && installedVersion != null) {
                // A lamp in DFU status also takes the same version, not only a newer one, so it is
                // offered firmware under a different rule than a lamp running normally.
                if (lamp.getStatusSubject().getValue() == AbstractLamp.Status.STATUS_DFU) {
                    newRemoteVersionAvailable = remoteVersion.greaterThanOrEqualTo(installedVersion);
                } else {
                    newRemoteVersionAvailable = remoteVersion.greaterThan(installedVersion);
                }
            } else {
                newRemoteVersionAvailable = false;
            }
        }

        UpdateState resultState = UpdateState.NO_UPDATE;

        if (newRemoteVersionAvailable) {
            // The found firmware is kept only when an update is offered. The update and release
            // notes buttons and the saved state all use this value.
            firmwareInfo = (FirmwareInfo) updateInfo.getValue();
            resultState = UpdateState.UPDATE_AVAILABLE;
        }

        showState(resultState);
    }

    /**
     * Looks up the lamp and checks for an update; shows the error page when the lamp is not
     * found.
     */
    private void checkForUpdate() {
        // The lamp is looked up by UUID on every check instead of being held, so a lamp without a
        // connection shows the error page.
        final AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);

        if (lamp != null) {
            // Check for an update once the lamp has pushed its firmware state
            addSubscriptions(lamp.pushFirmwareState()
                    .flatMap(updatePushedFirmwareState ->
                            createUpdateObservable(lamp, updatePushedFirmwareState))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(firmwareInfo -> onUpdateCheckResult(lamp, firmwareInfo),
                            this::onCheckError));
        } else {
            // No lamp found for this UUID
            showState(UpdateState.CHECK_ERROR);
        }
    }

    /**
     * Called when the update check failed
     *
     * @param error {@link Throwable}: Error that occurred during the check
     */
    private void onCheckError(Throwable error) {
        AppUtils.logException(error);
        showState(UpdateState.CHECK_ERROR);
    }

    /**
     * Shows the page that belongs to the given state.
     *
     * @param evenToShow {@link UpdateState}: State of the upgrade process
     */
    private void showState(UpdateState evenToShow) {
        switch (evenToShow) {
            case UPDATE_AVAILABLE:
                viewFlipper.setDisplayedChild(1);
                // For example, installed "1.2" and found "1.3" shows "1.2 ≫ 1.3".
                versionInfo.setText(String.format("%s ≫ %s", getInstalledVersion(), getOfferedVersion()));

                // Brings the image from its half opacity during the check back to full over 250
                // ms.
                lampImage.animate()
                        .setDuration(250)
                        .alpha(1f);
                break;
            case NO_UPDATE:
                viewFlipper.setDisplayedChild(2);
                break;
            case CHECK:
                viewFlipper.setDisplayedChild(0);
                // The loading child is shown before the check starts, so a retry replaces the
                // error page.
                checkViewFlipper.setDisplayedChild(0);

                // NO_UPDATE and CHECK_ERROR leave the image at this dimmed opacity.
                lampImage.setAlpha(.5f);
                // Every entry into CHECK, including try again, starts a new check subscription.
                checkForUpdate();
                break;
            case CHECK_ERROR:
                viewFlipper.setDisplayedChild(0);
                checkViewFlipper.setDisplayedChild(1);
                break;
            case INVALID:
                // Do nothing
                break;
        }
    }

    /** Version of the firmware found by the update check, or "?" if none was found */
    private String getOfferedVersion() {
        return firmwareInfo != null ? firmwareInfo.version : "?";
    }

    /**
     * Firmware version the lamp reports, or "?" when the lamp is not found.
     */
    private String getInstalledVersion() {
        final AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        return lamp != null ? lamp.getFirmwareVersion() : "?";
    }

    public static UpdateFragment newInstance(String lampUuid) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle arguments = new Bundle();
        arguments.putString("lampUUID", lampUuid);
        // False selects the latest-firmware lookup.
        arguments.putBoolean("debug", false);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static UpdateFragment newDebugInstance(String lampUuid) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle arguments = new Bundle();
        arguments.putString("lampUUID", lampUuid);
        // True selects the base firmware lookup instead.
        arguments.putBoolean("debug", true);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the arguments when there is no saved state, so the values set in newInstance or
        // newDebugInstance are read on first creation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            lampUuid = savedInstanceState.getString("lampUUID");
            debug = savedInstanceState.getBoolean("debug");

            firmwareInfo = Parcels.unwrap(savedInstanceState.getParcelable("firmwareInfo"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a connected lamp, no state is shown and no check starts.
        final AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);

        if (lamp != null) {
            lampName.setText(lamp.getSettings().getValue().lampName);

            // Show an already found update again, otherwise start the check
            UpdateState initialState = firmwareInfo == null ? UpdateState.CHECK : UpdateState.UPDATE_AVAILABLE;
            showState(initialState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate.
        outState.putString("lampUUID", lampUuid);
        outState.putBoolean("debug", debug);

        outState.putParcelable("firmwareInfo", Parcels.wrap(firmwareInfo));
    }

    @OnClick
    public void onButtonCheckTryAgain() {
        showState(UpdateState.CHECK);
    }

    @OnClick
    public void onButtonReleaseNotes() {
        showFragment(UpdateReleaseNotesFragment.newInstance(firmwareInfo));
    }

    @OnClick
    public void onButtonUpdate() {
        performUpdate();
    }

    @OnClick
    public void onCancel() {
        handleBackPress();
    }

    /**
     * Starts the DFU update of the lamp with the found firmware and leaves this screen.
     */
    private void performUpdate() {
        final AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);

        if (lamp != null) {
            // Uses the firmware found by the check. The last argument is false here, while the
            // recovery screen passes true.
            DfuUpdater.startUpdate(getActivity(),
                    lamp.getAddress(),
                    lamp.getSettings().getValue().lampName,
                    firmwareInfo.version,
                    firmwareInfo.file, false);

            lamp.resetFirmwareInfo();
        }

        // Leaves all fragments even when the lamp was not found and no update started.
        popAllFragments();
    }
}
