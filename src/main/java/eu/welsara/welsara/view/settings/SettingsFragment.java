/*
 * Builds and drives the settings list for one lamp, found by address in the activity's BLE
 * controller. createItems rebuilds every row from the lamp's status, settings and LED speed, and
 * from the login, unlink and integration state held in fields. loadItems runs again when status,
 * settings or integration status emit, and when login or unlink starts or ends. Rows open selector
 * or editor fragments through showFragment. Selections come back through onOptionSelected into
 * pendingChanges, which onResume drains by writing to the lamp. Alarm rows can be swiped left to
 * remove that alarm.
 */
package eu.welsara.welsara.view.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextPaint;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.controller.silentpush.SilentPushManager;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.Alarm;
import eu.welsara.welsara.model.lamp.Settings;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view.calibration.CalibrationFragment;
import eu.welsara.welsara.view.settings.items.SettingsAlarmItem;
import eu.welsara.welsara.view.settings.items.SettingsButtonItem;
import eu.welsara.welsara.view.settings.items.SettingsHeaderItem;
import eu.welsara.welsara.view.settings.items.SettingsItem;
import eu.welsara.welsara.view.settings.items.SettingsItemFragment;
import eu.welsara.welsara.view.settings.items.SettingsLampNameItem;
import eu.welsara.welsara.view.settings.items.SettingsOfflineLampItem;
import eu.welsara.welsara.view.settings.items.SettingsRegulatoryItem;
import eu.welsara.welsara.view.settings.items.SettingsSpinningItem;
import eu.welsara.welsara.view.settings.items.SettingsTextItem;
import eu.welsara.welsara.view.settings.selector.OptionSelectedListener;
import eu.welsara.welsara.view.settings.selector.SettingsOptionList;
import eu.welsara.welsara.view.settings.selector.SettingsOptionSelectorFragment;
import eu.welsara.welsara.view.settings.selector.SettingsSceneSelectorFragment;
import eu.welsara.welsara.view.troubleshooting.SettingsTroubleshootingFragment;
import eu.welsara.welsara.view.update.UpdateFragment;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Settings screen for the lamp whose id is held in lampUuid. Choices made in the selector
 * fragments arrive through onOptionSelected and are queued. They are only sent to the lamp when
 * onResume runs again and finds the lamp.
 */
public class SettingsFragment extends SettingsItemFragment implements OptionSelectedListener {

    /**
     * Stays -1 until readIntegrationStatus reports through onIntegrationStatus. createItems shows
     * a spinner for -1, a selectable row for 3 or more, and an unavailable text for anything else.
     */
    private int integrationStatus = -1;
    /**
     * Non-null only while the chain started by startLogin runs; createItems shows the log-in row
     * as a spinner while it is set.
     */
    private Disposable loginSubscription;
    /**
     * Non-null only while the chain started by confirmUnlink runs; createItems shows the unlink
     * row as a spinner while it is set.
     */
    private Disposable unlinkSubscription;

    /**
     * Swipe handler attached to the list in onViewCreated. It lets only alarm rows slide toward
     * the start edge and removes the alarm from the lamp when a swipe completes.
     */
    private class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

        private TextPaint textPaint = new TextPaint();

        /**
         * Reads resources through SettingsFragment.this, so it can only be built while the
         * fragment is attached, as it is in onViewCreated.
         */
        SwipeToDeleteCallback() {
            textPaint.setTypeface(TypefaceUtils.load(SettingsFragment.this.getResources().getAssets(), "fonts/MuseoSansCyrl-500.otf"));
            textPaint.setTextSize(SettingsFragment.this.getResources().getDimension(R.dimen.font_size_small));
            textPaint.setColor(SettingsFragment.this.getResources().getColor(R.color.white));
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false refuses every drag-reorder; only swipes take effect.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only alarm rows can be swiped away
            if (viewHolder instanceof SettingsAlarmItem.ViewHolder) {
                // Every other row gets 0 and does not react.
                return makeMovementFlags(0, ItemTouchHelper.START);
            } else {
                return 0;
            }
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // While swiping, the alarm row's main view is shifted by hand. Other states and
            // other rows fall back to the superclass drawing.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                if (viewHolder instanceof SettingsAlarmItem.ViewHolder) {
                    SettingsAlarmItem.ViewHolder alarmHolder = (SettingsAlarmItem.ViewHolder) viewHolder;

                    // Only the main view moves, so the row behind it stays in place. hintDelete
                    // shows only while dX is negative, that is while the row is moved left.
                    alarmHolder.main.setTranslationX(dX);
                    alarmHolder.hintDelete.setVisibility(dX < 0 ? View.VISIBLE : View.INVISIBLE);
                }
            } else {
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        /**
         * Result callback for removeAlarm: the Boolean is dropped and errors go to
         * AppUtils.logException.
         */
        private void ignoreResult(Boolean b1) {
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (viewHolder instanceof SettingsAlarmItem.ViewHolder) {
                SettingsAlarmItem.ViewHolder alarmHolder = (SettingsAlarmItem.ViewHolder) viewHolder;

                if (direction == ItemTouchHelper.START) {
                    // The lamp is looked up again at swipe time. If it is no longer in the
                    // controller, nothing is sent and the row is not removed from the adapter.
                    AbstractLamp lamp = MainActivity.from(SettingsFragment.this.getContext()).bleController.findLampByAddress(lampUuid);

                    if (lamp != null) {
                        // Registered with the fragment's other subscriptions. The adapter is
                        // notified right after, without waiting for this request to finish.
                        addSubscriptions(lamp.removeAlarm(alarmHolder.alarm).subscribe(this::ignoreResult, AppUtils::logException));

                        // The position is taken from the swiped holder so that notifyItemRemoved
                        // drops that row's slot.
                        int position = viewHolder.getAdapterPosition();

                        getItemAdapter().notifyItemRemoved(position);
                    }
                }
            }
        }
    }

    @BindView(R.id.touchInterceptor)
    View touchInterceptor;

    /**
     * FIFO of (request code, selection) pairs, drained in order by applyPendingChanges. Duplicates
     * are kept, so a later choice for the same code overwrites an earlier one when applied.
     */
    private Queue<Pair<Integer, Integer>> pendingChanges = new ArrayDeque<>();

    /**
     * Lamp address used for every bleController lookup and passed to child fragments. onCreate
     * sets it from saved state or from the arguments.
     */
    private String lampUuid;

    /**
     * Positive-button handler of the hide dialog. It marks the lamp hidden in preferences, removes
     * it from the controller, then pops all fragments because this screen has no lamp left.
     */
    private void confirmHideLamp(DialogInterface di, int i) {
        AppPreferences.hideLamp(lampUuid);
        MainActivity.from(getContext()).bleController.removeLamp(lampUuid);
        popAllFragments();
    }

    /**
     * Any status change rebuilds the list, because online or offline decides which rows
     * createItems adds.
     */
    private void onStatusChanged(AbstractLamp.Status status) {
        loadItems();
    }

    private static void onSyncResult(Boolean b1) {
    }

    /**
     * Sends the whole Settings object, not one field. The result is observed on the main thread
     * because a failure opens an error dialog.
     */
    private void syncSettings(AbstractLamp lamp, Settings settings) {
        addSubscriptions(lamp.saveSettings(settings)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SettingsFragment::onSyncResult, this::showSyncError));
    }

    private void onIntegrationStatus(Integer integer) {
        // Replacing -1 with the read value turns the integration spinner into a button or a text
        // row on the next loadItems.
        integrationStatus = integer;

        loadItems();
    }

    private void showSyncError(Throwable e1) {
        AppUtils.createErrorDialog(getActivity(), R.string.settings_sync_error).show();
        AppUtils.logException(e1);
    }

    /**
     * Supplies the lamp name for the integration option labels, or an empty name when the lamp is
     * not found. It uses the value the settings subject currently holds.
     */
    private String getLampName() {
        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);

        if (lamp != null) {
            Settings settings = lamp.getSettings().getValue();

            return settings.lampName;
        } else {
            return "";
        }
    }

    /**
     * Completion handler for unlink. Clearing the field turns the spinner back into a button on
     * the following loadItems.
     */
    private void disposeUnlink() {
        unlinkSubscription.dispose();
        unlinkSubscription = null;

        loadItems();
    }

    /**
     * Completion handler for login. Clearing the field lets createItems show the normal rows
     * again.
     */
    private void disposeLogin() {
        loginSubscription.dispose();
        loginSubscription = null;

        loadItems();
    }

    /**
     * Builds one request per lamp currently in the controller: cloud update first, then LED speed
     * 1. With no lamps the list is empty.
     */
    private CompletableSource createAllSilentPushes() {
        List<CompletableSource> completables = new ArrayList<>();

        // Reads the controller's stored lamps when this runs. startLogin defers the call, so the
        // list is taken after syncDevice completes, not when login starts.
        for (AbstractLamp lamp : MainActivity.from(getActivity()).bleController.storedLamps.getValue()) {
            completables.add(SilentPushManager.updateLamp(lamp).andThen(lamp.setLedSpeed(1)).ignoreElement());
        }

        // merge subscribes to every lamp chain at once and completes when all have completed. With
        // an empty list it completes at once, and the first error ends the whole merge with that
        // error.
        return Completable.merge(completables);
    }

    /**
     * Carries the lamp address in the arguments bundle so it is still there after the fragment is
     * recreated.
     */
    public static SettingsFragment newInstance(String lampUuid) {
        SettingsFragment fragment = new SettingsFragment();

        Bundle args = new Bundle();
        // Same key is read back in onCreate and written in onSaveInstanceState.
        args.putString("lampUUID", lampUuid);

        fragment.setArguments(args);

        return fragment;
    }

    private void confirmUnlink(DialogInterface di, int i) {
        // Runs on an IO thread. Assigning the Disposable before loadItems makes createItems show
        // the unlink row as a spinner.
        unlinkSubscription = SilentPushManager.removeBridge()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::disposeUnlink, this::onUnlinkError);

        loadItems();
    }

    private static void onSuccess(Boolean b1) {
    }

    private void reapplySettings(AbstractLamp lamp, Settings settings) {
        syncSettings(lamp, settings);
    }

    /**
     * Errors are only logged. The field is cleared just as on success, so the unlink button comes
     * back.
     */
    private void onUnlinkError(Throwable e1) {
        AppUtils.logException(e1);

        unlinkSubscription.dispose();
        unlinkSubscription = null;

        loadItems();
    }

    /**
     * Errors are only logged. Clearing the field brings the log-in button back.
     */
    private void onLoginError(Throwable e1) {
        AppUtils.logException(e1);

        loginSubscription.dispose();
        loginSubscription = null;

        loadItems();
    }

    /**
     * Applies each queued choice to the lamp's current Settings in queue order. The empty check
     * returns before the settings are read. A null lamp leaves the queue as it is.
     */
    private void applyPendingChanges(AbstractLamp lamp) {
        if (pendingChanges.isEmpty()) {
            return;
        }

        if (lamp != null) {
            // One Settings instance is changed for every entry, so each syncSettings call sends
            // all choices applied so far.
            Settings settings = lamp.getSettings().getValue();

            while (pendingChanges.peek() != null) {
                Pair<Integer, Integer> choice = pendingChanges.poll();

                // Keys are the request codes handed to the selector fragments
                switch (choice.first) {
                    // Code 1 comes from showStartSceneSelector.
                    case 1:
                        settings.initialScene = choice.second;
                        syncSettings(lamp, settings);

                        break;
                    case 2:
                        settings.presenceDetection = choice.second;
                        syncSettings(lamp, settings);

                        break;
                    // Code 3 comes from showClickDetectionSelector.
                    case 3:
                        settings.clickDetection = choice.second;
                        syncSettings(lamp, settings);

                        break;
                    // Code 7 comes from showSceneSelector and sets the LED speed, followed by a
                    // cloud call.
                    case 7:
                        // An unchanged speed skips the write and both cloud calls. Example:
                        // choosing 1 while the speed is already 1 does nothing.
                        if (lamp.getLedSpeed() != choice.second) {
                            addSubscriptions(lamp.setLedSpeed(choice.second).subscribe(SettingsFragment::onSuccess, AppUtils::logException));

                            // The LED speed read here decides the follow-up. At 0 the lamp is
                            // removed from the cloud before the settings are saved; otherwise it
                            // is updated there first.
                            if (lamp.getLedSpeed() == 0) {
                                addSubscriptions(SilentPushManager
                                        .removeLamp(lamp)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(() -> applySettings(lamp, settings), AppUtils::logException));
                            } else {
                                addSubscriptions(SilentPushManager.updateLamp(lamp)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(() -> reapplySettings(lamp, settings), AppUtils::logException));
                            }
                        }

                        break;

                    // Code 4 comes from showLedModeSelector. The LED mode is set on the lamp
                    // directly, not through Settings, so no syncSettings follows.
                    case 4:
                        lamp.setLedMode(choice.second);
                        break;

                    // Code 257 comes from the scene selector opened in showDefaultSceneSelector.
                    case 257:
                        settings.defaultSceneId = choice.second;
                        syncSettings(lamp, settings);
                        break;

                    case 5:
                        settings.securityMode = choice.second;
                        syncSettings(lamp, settings);

                        break;

                    // Unknown codes are taken off the queue and have no effect.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs after SilentPushManager.removeLamp completes, so the settings save follows the cloud
     * removal.
     */
    private void applySettings(AbstractLamp lamp, Settings settings) {
        syncSettings(lamp, settings);
    }

    private void onScenePreviewClicked(AbstractLamp lamp) {
        showLedModeSelector(lamp);
    }

    private void onDefaultSceneClicked(Settings settings) {
        showDefaultSceneSelector(settings);
    }

    private void onDefaultSceneUnknownClicked(Settings settings) {
        showDefaultSceneSelector(settings);
    }

    private void onSceneSelectorClicked(AbstractLamp lamp) {
        showSceneSelector(lamp);
    }

    private void onClickDetectionClicked(Settings settings) {
        showClickDetectionSelector(settings);
    }

    private void onStartSceneClicked(Settings settings) {
        showStartSceneSelector(settings);
    }

    /**
     * Each new Settings value rebuilds the list. The emitted value is not used, because
     * createItems reads the settings again from the lamp.
     */
    private void onSettingsChanged(Settings s) {
        loadItems();
    }

    /**
     * The login and unlink Disposables live in their own fields rather than being passed to
     * addSubscriptions, so they are disposed here. The null checks cover chains that never started
     * or already finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loginSubscription != null) {
            loginSubscription.dispose();
            loginSubscription = null;
        }

        if (unlinkSubscription != null) {
            unlinkSubscription.dispose();
            unlinkSubscription = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Fills touchInterceptor and wires the cancel button through SettingsFragment_ViewBinding.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments, so a restored fragment uses the address
        // written in onSaveInstanceState. If both are null, lampUuid stays null.
        Bundle args = savedInstanceState;

        if (args == null) {
            args = getArguments();
        }

        if (args != null) {
            lampUuid = args.getString("lampUUID");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callback reads resources, so it is created here, when the view exists and the
        // fragment is attached.
        ItemTouchHelper dragSwipeController = new ItemTouchHelper(new SwipeToDeleteCallback());
        dragSwipeController.attachToRecyclerView(recyclerView);
    }

    public void showStartSceneSelector(Settings settings) {
        // Request code 1 routes the answer to settings.initialScene in applyPendingChanges.
        this.showFragment(SettingsOptionSelectorFragment.newInstance(settings.initialScene, this, 1));
    }

    public void showLedModeSelector(AbstractLamp lamp) {
        // Request code 4 routes the answer to lamp.setLedMode.
        this.showFragment(SettingsOptionSelectorFragment.newInstance(lamp.getLedMode(), this, 4));
    }

    @Override
    public boolean handleBackPress() {
        // Hides the soft keyboard before the normal back handling runs.
        AppUtils.hideKeyboard(getActivity());

        return super.handleBackPress();
    }

    public void openLampNameEditor() {
        this.showFragment(SettingsLampNameFragment.newInstance(lampUuid));
    }

    public void openAlarms() {
        this.showFragment(SettingsAlarmFragment.newInstanceForLamp(lampUuid));
    }

    public void openUpdate() {
        this.showFragment(UpdateFragment.newInstance(lampUuid));
    }

    public void openCalibration() {
        this.showFragment(CalibrationFragment.newInstance(lampUuid, true));
    }

    /**
     * Rebuilds the whole row list on every loadItems. It returns an empty list when the fragment
     * has no context or the lamp is not in the controller.
     */
    @Override
    protected List<SettingsItem> createItems() {
        List<SettingsItem> items = new ArrayList<>();

        Context context = getContext();
        if (context == null) {
            return items;
        }

        SettingsOptionList defaultOptions = SettingsOptionList.createDefaultOptions(context);
        SettingsOptionList.createPowerOptions(context);
        SettingsOptionList clickOptions = SettingsOptionList.createClickOptions(context);
        SettingsOptionList scenePreviewOptions = SettingsOptionList.createScenePreviewOptions(context);
        // The integration labels include both the lamp name and this device's name.
        SettingsOptionList integrationOptions = SettingsOptionList.createIntegrationOptions(context, getLampName(), AppUtils.getDeviceName(context));

        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        if (lamp == null) {
            return items;
        }

        // Online status gates most sections. An offline lamp gets only a read-only name row, the
        // integration rows and part of maintenance.
        boolean isOnline = lamp.getStatusSubject().getValue() == AbstractLamp.Status.STATUS_ONLINE;
        Settings settings = lamp.getSettings().getValue();

        items.add(new SettingsHeaderItem(getString(R.string.name)));

        if (isOnline) {
            items.add(new SettingsLampNameItem(settings.lampName, this::openLampNameEditor));
        } else {
            items.add(new SettingsOfflineLampItem(settings.lampName));
        }

        if (isOnline) {
            items.add(new SettingsHeaderItem(getString(R.string.alarms)));

            List<Alarm> alarms = settings.alarms;

            // The add button disappears once the lamp's limit is reached. Example: with maxAlarms
            // 4 and 4 alarms, only the alarm rows are listed.
            if (alarms.size() < lamp.getLimits().maxAlarms) {
                items.add(new SettingsButtonItem(getString(R.string.add_new_alarm), this::openAlarms));
            }

            for (int i = 0; i < alarms.size(); i++) {
                Alarm alarm = alarms.get(i);
                // Captured for each row so its listener opens and writes the alarm at this index.
                final int alarmIndex = i;

                items.add(new SettingsAlarmItem(lamp, alarm, new SettingsAlarmItem.AlarmListener() {
                    @Override
                    public void onSelected() {
                        SettingsFragment.this.showFragment(SettingsAlarmFragment.newInstance(lamp.getAddress(), alarmIndex));
                    }

                    @Override
                    public void onToggled() {
                        // Writes the alarm object, as it is when toggled, back to the same index
                        // on the lamp.
                        addSubscriptions(lamp
                                .setAlarm(alarmIndex, alarm)
                                .subscribe(this::ignoreResult, AppUtils::logException));
                    }

                    private void ignoreResult(Boolean b1) {
                    }
                }));
            }
        }

        if (isOnline) {
            items.add(new SettingsHeaderItem(getString(R.string.settings)));
            // The value label is the option whose value equals settings.initialScene.
            items.add(new SettingsButtonItem(getString(R.string.when_switched_on_start_with), defaultOptions.findByValue(settings.initialScene).getLabel(),
                    () -> onStartSceneClicked(settings)));

            if (settings.initialScene == 2) { // Default scene
                SceneState defaultScene = lamp.findSceneById(settings.defaultSceneId);

                // A default scene id that matches none of the lamp's scenes gets a row with no
                // value label, which still opens the selector.
                if (defaultScene != null) {
                    items.add(new SettingsButtonItem(getString(R.string.default_scene), defaultScene.sceneName,
                            () -> onDefaultSceneClicked(settings)));
                } else {
                    items.add(new SettingsButtonItem(getString(R.string.default_scene), () -> onDefaultSceneUnknownClicked(settings)));
                }
            }

            items.add(new SettingsButtonItem(getString(R.string.click_detection),
                    clickOptions.findByValue(settings.clickDetection).getLabel(), () -> onClickDetectionClicked(settings)));

            items.add(new SettingsButtonItem(
                    getString(R.string.settings_name_scene_selection_preview),
                    scenePreviewOptions.findByValue(lamp.getLedMode()).getLabel(), () -> onScenePreviewClicked(lamp)));
        }

        items.add(new SettingsHeaderItem(getString(R.string.settings_integration_header)));

        // When logged in, the section offers unlink and, for an online lamp, the per-lamp
        // integration row. When logged out, it offers log-in.
        if (SilentPushManager.isLoggedIn()) {
            String title = getString(R.string.settings_integration_unlink);

            if (unlinkSubscription != null) {
                items.add(new SettingsSpinningItem(title));
            } else {
                items.add(new SettingsButtonItem(title, this::showUnlinkDialog));
            }

            if (isOnline) {
                String lampTitle = String.format(getString(R.string.settings_integration_lamp_title), settings.lampName);

                if (integrationStatus == -1) {
                    items.add(new SettingsSpinningItem(lampTitle));
                } else if (integrationStatus >= 3) {
                    // The label comes from the lamp's LED speed, the same value showSceneSelector
                    // passes in and request code 7 writes back.
                    items.add(new SettingsButtonItem(lampTitle, integrationOptions.findByValue(lamp.getLedSpeed()).getLabel(), () -> onSceneSelectorClicked(lamp)));
                } else {
                    items.add(new SettingsTextItem(lampTitle, getString(R.string.settings_integration_lamp_title_unavailable)));
                }
            }
        } else {
            if (loginSubscription != null) {
                items.add(new SettingsSpinningItem(getString(R.string.settings_integration_log_in)));
            } else {
                items.add(new SettingsButtonItem(getString(R.string.settings_integration_log_in), this::startLogin));
            }
        }

        items.add(new SettingsHeaderItem(getString(R.string.maintenance)));

        // Demo lamps keep calibration, while troubleshooting, update and hide appear as
        // unavailable text rows.
        if (!lamp.isDemo()) {
            items.add(new SettingsButtonItem(getString(R.string.troubleshooting), this::openTroubleshooting));
            if (isOnline) {
                items.add(new SettingsButtonItem(getString(R.string.check_for_update), this::openUpdate));
                items.add(new SettingsButtonItem(getString(R.string.settings_name_compass_calibration), this::openCalibration));
            }
            items.add(new SettingsButtonItem(getString(R.string.hide_lamp), this::showHideLampDialog));
        } else {
            items.add(new SettingsTextItem(getString(R.string.troubleshooting),
                    getString(R.string.not_available_in_demo_mode)));
            items.add(new SettingsTextItem(getString(R.string.check_for_update),
                    getString(R.string.not_available_in_demo_mode)));

            items.add(new SettingsButtonItem(getString(R.string.settings_name_compass_calibration), this::openCalibration));

            items.add(new SettingsTextItem(getString(R.string.hide_lamp),
                    getString(R.string.not_available_in_demo_mode)));
        }

        // A regulatory section is added only for lamps whose label starts with LRF02.
        if (lamp.getLabel().startsWith("LRF02")) {
            items.add(new SettingsHeaderItem("Regulatory"));
            items.add(new SettingsRegulatoryItem());
        }

        return items;
    }

    public void startLogin() {
        // Syncs the device, then updates every stored lamp. Setting loginSubscription before
        // loadItems shows a spinner until disposeLogin or onLoginError clears it.
        loginSubscription = SilentPushManager.syncDevice()
                .andThen(Completable.defer(this::createAllSilentPushes))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::disposeLogin, this::onLoginError);

        loadItems();
    }

    public void showUnlinkDialog() {
        // Returns without a dialog when the fragment is detached, since the builder needs a
        // context.
        if (getContext() == null) {
            return;
        }

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.settings_integration_unlink_title)
                .setMessage(R.string.settings_integration_unlink_message)
                .setNegativeButton(R.string.settings_integration_unlink_cancel, null)
                .setPositiveButton(R.string.settings_integration_unlink_confirm,
                        (di, i) -> confirmUnlink(di, i))
                .create()
                .show();
    }

    public void openTroubleshooting() {
        this.showFragment(SettingsTroubleshootingFragment.newInstance(lampUuid));
    }

    public void showHideLampDialog() {
        Context context = getActivity();

        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_hide_lamp_title)
                .setMessage(R.string.settings_hide_lamp_description)
                .setPositiveButton(R.string.settings_hide_lamp_confirm,
                        (di, i) -> confirmHideLamp(di, i))
                .setNegativeButton(R.string.delete_cancel, null)
                .create()
                .show();
    }

    @Override
    public void onOptionSelected(int requestCode, int selectionIndex) {
        // Only queued here; applyPendingChanges sends it the next time onResume runs with the lamp
        // available.
        pendingChanges.add(new Pair<>(requestCode, selectionIndex));
    }

    public void showDefaultSceneSelector(Settings settings) {
        // Request code 257 routes the chosen scene id to settings.defaultSceneId.
        this.showFragment(SettingsSceneSelectorFragment.newInstance(lampUuid, settings.defaultSceneId, this, 257));
    }

    public void showSceneSelector(AbstractLamp lamp) {
        // Request code 7 routes the answer to the LED speed handling in applyPendingChanges.
        this.showFragment(SettingsOptionSelectorFragment.newInstance(lamp.getLedSpeed(), lampUuid, this, 7));
    }

    public void showClickDetectionSelector(Settings settings) {
        // Request code 3 routes the answer to settings.clickDetection.
        this.showFragment(SettingsOptionSelectorFragment.newInstance(settings.clickDetection, this, 3));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same key that newInstance writes and onCreate reads.
        outState.putString("lampUUID", lampUuid);
    }

    @OnClick
    public void onCancel() {
        handleBackPress();
    }

    @Override
    public void onResume() {
        // This runs again when a selector returns, so queued choices reach the lamp here. If the
        // lamp is missing, they stay queued.
        super.onResume();

        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);

        if (lamp != null) {
            applyPendingChanges(lamp);

            // Status and settings emissions each trigger loadItems. The integration status read
            // sets integrationStatus, which replaces the spinner.
            addSubscriptions(
                    lamp.getStatusSubject()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onStatusChanged, AppUtils::logException),
                    lamp.getSettings()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onSettingsChanged, AppUtils::logException),
                    lamp
                            .readIntegrationStatus()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onIntegrationStatus, AppUtils::logException)
            );
        }
    }
}
