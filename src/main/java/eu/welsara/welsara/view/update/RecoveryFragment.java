package eu.welsara.welsara.view.update;

import static eu.welsara.welsara.controller.ble.proxy.characteristics.LampUuids.DFU_SERVICE;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.BleScanner.ScanMatch;
import eu.welsara.welsara.controller.ble.MacAddress;
import eu.welsara.welsara.controller.dfu.DfuProgress;
import eu.welsara.welsara.controller.dfu.DfuUpdater;
import eu.welsara.welsara.controller.dfu.FirmwareInfo;
import eu.welsara.welsara.controller.dfu.FirmwareService;
import eu.welsara.welsara.extension.ValueHolder;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.BaseFragment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.parceler.Parcels;

import java.util.Collections;

public class RecoveryFragment extends BaseFragment {

    @BindView(R.id.viewFlipper)
    ViewFlipper viewFlipper;

    @BindView(R.id.versionInfo)
    TextView versionInfo;

    @BindView(R.id.progress)
    TextView progress;

    /**
     * Child indices of viewFlipper. The page at index 1 is shown once a device has been found.
     */
    private final int flipperPageDefault = 0;
    private final int flipperPageAlt = 1;

    private FirmwareInfo firmwareInfo;
    private String macAddress;

    public RecoveryFragment() { }

    /**
     * Scans for a lamp offering the DFU service and maps the match to its address.
     */
    private Single<String> scanForDevice() {
        // Only lamps that advertise the DFU service match, so a lamp running normally is not
        // picked up here.
        return BleScanner.scan(Collections.singletonList(DFU_SERVICE))
                .retry()
                .firstOrError()
                .map(this::extractMacAddress);
    }

    private String extractMacAddress(ScanMatch match) {
        // Also stored in the field, so the address found by scanning is written to the saved state
        // and reused the next time the screen starts.
        macAddress = MacAddress.previousAddress(match.getScanResult().getBleDevice().getMacAddress());

        return macAddress;
    }

    private void updateProgress(DfuProgress progress) {
        String progressDisplay = progress.describe(getContext());

        this.progress.setText(progressDisplay);

        // A finished update closes every fragment, not just this one.
        if (progress.status == DfuProgress.Status2.STATUS_COMPLETE) {
            popAllFragments();
        }
    }

    private void onError(Throwable error) {
        progress.setText(R.string.error);

        AppUtils.logException(error);
    }

    private void onFirmwareInfoLoaded(String address, ValueHolder<FirmwareInfo> valueHolder) {
        // An empty result leaves the found-device page showing and starts no update.
        if (!valueHolder.isEmpty()) {
            firmwareInfo = valueHolder.getValue();

            versionInfo.setText(firmwareInfo.version);

            DfuUpdater.startUpdate(getActivity(),
                    address,
                    getString(R.string.unknown_lamp),
                    firmwareInfo.version,
                    firmwareInfo.file, true);
        }
    }

    private void onDeviceFound(String address) {
        AppUtils.logVerbose("[DFU] Found device " + address);

        viewFlipper.setDisplayedChild(flipperPageAlt);

        DfuProgress previousUpdate = DfuUpdater.getStatusObservable(address).getValue();

        // Firmware is only fetched and an update started when no update is active for this
        // address, so a second start is never issued for the same lamp.
        if (!previousUpdate.isActive()) {
            addSubscriptions(new FirmwareService().fetchRecovery("")
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(fwInfo -> onFirmwareInfoLoaded(address, fwInfo), this::onError));
        }
    }

    /**
     * Creates a recovery fragment that scans for a lamp in DFU state.
     *
     * @return Instance of {@link RecoveryFragment}
     */
    public static RecoveryFragment newInstance() {
        return new RecoveryFragment();
    }

    /**
     * Creates a recovery fragment for a specific lamp.
     *
     * @param macAddress {@link String}: Mac address of lamp in DFU state
     * @return Instance of {@link RecoveryFragment}
     */
    public static RecoveryFragment newInstance(String macAddress) {
        // Stored under "macAddress", the same key that onCreate reads and onSaveInstanceState writes.
        RecoveryFragment fragment = new RecoveryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("macAddress", macAddress);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Follows the DFU status of the current device and shows its progress.
     */
    private void startDfu() {
        addSubscriptions(
                DfuUpdater.getStatusObservable(macAddress)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateProgress, this::onError));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recovery, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without saved state the values come from the arguments, so the address given to
        // newInstance(String) is read on first creation. That bundle has no "firmwareInfo" entry.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            macAddress = savedInstanceState.getString("macAddress");
            firmwareInfo = Parcels.unwrap(savedInstanceState.getParcelable("firmwareInfo"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate.
        outState.putString("macAddress", macAddress);
        outState.putParcelable("firmwareInfo", Parcels.wrap(firmwareInfo));
    }

    @OnClick
    public void onCancel() {
        handleBackPress();
    }

    /**
     * Unless an update is already running or finished, finds the device (by its known address
     * or by scanning) and starts the recovery update. Always follows the DFU progress.
     */
    @Override
    public void onResume() {
        super.onResume();

        DfuProgress status = DfuUpdater.getStatusObservable(macAddress).getValue();

        // A running or finished update is not searched for or restarted. Only its progress is
        // followed.
        if (!status.isActive() && !status.isComplete()) {
            if (macAddress != null) {
                // Device address already known, go straight there
                onDeviceFound(macAddress);
            } else {
                addSubscriptions(scanForDevice()
                        .doOnSuccess(address -> startDfu())
                        .subscribe(this::onDeviceFound, AppUtils::logException));
            }
        }

        // Subscribes even when no new update was started, so a recovery already in progress keeps
        // updating the progress text.
        startDfu();
    }
}
