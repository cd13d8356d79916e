/*
 * Shows one lamp, found by its UUID through the activity's BLE controller, as a page with its
 * name, connection status, DFU message and a scrollable scene selector. onStart subscribes to the
 * stored-lamp list, and each emission rebuilds the per-lamp subscriptions for status, settings,
 * selected scene, scene list and DFU progress; their handlers write to the bound views on the main
 * thread. Scroll events come back through the two listener interfaces, and a scene is sent to the
 * lamp either after a short pause while scrolling or at once when the scroll settles. Most user
 * actions are passed up to the parent fragment, which is cast to LampsFragment.
 */
package eu.welsara.welsara.view.home.lamps;

import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.dfu.DfuProgress;
import eu.welsara.welsara.controller.dfu.DfuUpdater;
import eu.welsara.welsara.controller.lamp.LampController;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.AlarmList;
import eu.welsara.welsara.model.lamp.LampList;
import eu.welsara.welsara.model.lamp.Settings;
import eu.welsara.welsara.model.lamp.demo.DemoLamp;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.SceneLabelView;
import eu.welsara.welsara.view._custom.scrollselector.SelectorScrollView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class LampFragment extends BaseFragment implements SelectorScrollView.SelectionListener<SceneState>, LampSelectorSceneScrollView.SceneScrollListener {

    /**
     * Set when onCreateView binds the layout, so they are null before the view exists.
     */
    @BindView(R.id.lampName) TextView lampName;
    @BindView(R.id.lampStatusContainer) View lampStatusContainer;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.lampStatus) TextView lampStatus;
    @BindView(R.id.sceneScrollView) LampSelectorSceneScrollView sceneScrollView;
    @BindView(R.id.viewFlipper) ViewFlipper viewFlipper;
    @BindView(R.id.sceneLabel) SceneLabelView sceneLabel;
    @BindView(R.id.updateMessage) TextView updateMessage;

    /**
     * Looked up with findLampByAddress. It is stored under "lampUUID" in both the arguments and the
     * saved state, so those keys must stay identical.
     */
    private String lampUuid;
    /** The lamp's streams of the latest subscribeLampUpdates, replaced by the next one. */
    private CompositeDisposable lampSubscriptions;
    /**
     * Created on the thread that constructs the fragment and bound to its Looper; it runs the
     * delayed scene selection posted by scheduleUpdate.
     */
    Handler handler = new Handler();
    /**
     * Only the latest scheduled selection is kept, and cancelPendingUpdate can remove just that
     * one.
     */
    Runnable pendingUpdate;

    @OnClick(R.id.lampName)
    public void onLampName() {
        // Without a parent the tap does nothing.
        LampsFragment lampsFragment = getLampsFragment();
        if(lampsFragment != null){
            lampsFragment.openSettingsFromTap();
        }
    }

    @OnClick(R.id.startRecovery)
    public void onStartRecovery() {
        LampsFragment lampsFragment = getLampsFragment();
        if(lampsFragment != null){
            lampsFragment.confirmRecovery();
        }
    }

    @OnClick(R.id.tryAgain)
    public void onTryAgain() {
        // Only disconnects the lamp; nothing happens if the UUID no longer matches a stored lamp.
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);
        if(lamp != null){
            lamp.disconnect();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment LampFragment.
     */
    public static LampFragment newInstance(String lampUuid) {

        LampFragment fragment = new LampFragment();

        Bundle arguments = new Bundle();
        arguments.putString("lampUUID", lampUuid);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_lamp, container, false);
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments, so the UUID survives recreation; both
        // carry the same key.
        if(savedInstanceState == null){
            savedInstanceState = getArguments();
        }
        if(savedInstanceState != null){
            lampUuid = savedInstanceState.getString("lampUUID");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Any change to the stored-lamp list looks the lamp up again and resubscribes, so a lamp
        // that appears after start is picked up.
        addSubscriptions(
            MainActivity.from(getActivity()).bleController.storedLamps
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLampEvent, AppUtils::logException)
        );

        // Also called directly; if storedLamps emits as well, the per-lamp subscriptions are
        // rebuilt again, and disposing first keeps them from doubling.
        subscribeLampUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops a delayed scene selection from reaching the lamp once the page is stopped.
        cancelPendingUpdate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the selector once from the current values; later changes arrive through
        // updateSceneList and onSceneIndexChanged. If the lamp is missing, no listeners are
        // attached.
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);

        if(lamp != null){
            sceneScrollView.setListener(this);
            sceneScrollView.setSourceView(sceneLabel);
            sceneScrollView.setSceneScrollViewListener(this);
            sceneScrollView.setItems(lamp.getScenes().getValue());
            sceneScrollView.setSelectedItem(lamp.getSelectedScene());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("lampUUID", lampUuid);
    }

    private void subscribeLampUpdates(){
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);

        // Disposing first keeps each handler to one run per emission; if the lamp is gone, the old
        // streams stop and the field keeps the disposed set.
        if (lampSubscriptions != null) lampSubscriptions.dispose();
        if(lamp != null){
            lampSubscriptions = new CompositeDisposable(
                lamp.getStatusSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateLampStatus, AppUtils::logException),
                lamp.getSettings()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateLampName, AppUtils::logException),
                lamp.getSelectedSceneId()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSceneIndexChanged, AppUtils::logException),
                lamp.getScenes()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateSceneList, AppUtils::logException),
                DfuUpdater.getStatusObservable(lamp.getAddress())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateMessageFromDfu, AppUtils::logException)
            );
        }
    }

    /**
     * Maps the DFU state to the update message text; only uploading and error format the numeric
     * progress into their string, and every other status gets the generic message.
     */
    protected void updateMessageFromDfu(DfuProgress progress) {
        String message;

        switch(progress.status){
            case STATUS_QUEUED:
                message = getString(R.string.dfu_notification_queued);
                break;
            case STATUS_DOWNLOADING:
                message = getString(R.string.dfu_notification_downloading);
                break;
            case STATUS_DOWNLOAD_COMPLETE:
                message = getString(R.string.dfu_notification_starting);
                break;
            case STATUS_UPLOADING:
                message = String.format(getString(R.string.dfu_notification_uploading), progress.progress);
                break;
            case STATUS_ABORTED:
                message = getString(R.string.dfu_notification_aborted);
                break;
            case STATUS_ERROR:
                message = String.format(getString(R.string.dfu_notification_error), progress.progress);
                break;
            default:
                message = getString(R.string.dfu_view_message);
        }

        updateMessage.setText(message);
    }

    /**
     * The list itself is not read; any change just repeats the lookup by UUID.
     */
    protected void onLampEvent(LampList lamps) {
        subscribeLampUpdates();
    }

    protected void updateSceneList(AlarmList list) {
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);

        if(lamp != null){
            sceneScrollView.setItems(list);
            // Re-applies the selected id so the label shows that scene from the new list.
            onSceneIndexChanged(lamp.getSelectedSceneId().getValue());
        }
    }

    /**
     * Derives three independent things from one status: the flipper page with the scroll lock, the
     * progress bar, and the status text. An active DFU overrides the status for the page and the
     * text, and a demo lamp always reads DEMO. Example: STATUS_SYNCHRONIZING with no active DFU
     * shows child 0 with scrolling on, the progress bar visible and the synchronizing text.
     */
    protected void updateLampStatus(AbstractLamp.Status status) {
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);
        if(lamp != null){

            DfuProgress dfuStatus = DfuUpdater.getStatusObservable(lamp.getAddress()).getValue();

            // Child 1 while a DFU runs, 3 when not reachable, 2 in STATUS_DFU and 0 otherwise;
            // scrolling is enabled only on child 0.
            if(dfuStatus.isActive()){
                viewFlipper.setDisplayedChild(1);
                sceneScrollView.setScrollEnabled(false);
            }
            else {
                switch (status) {
                    case STATUS_NOT_REACHABLE:
                        viewFlipper.setDisplayedChild(3);
                        sceneScrollView.setScrollEnabled(false);
                        break;
                    case STATUS_DFU:
                        viewFlipper.setDisplayedChild(2);
                        sceneScrollView.setScrollEnabled(false);
                        break;
                    default:
                        viewFlipper.setDisplayedChild(0);
                        sceneScrollView.setScrollEnabled(true);
                        break;
                }
            }

            switch(status){
                case STATUS_SYNCHRONIZING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    progressBar.setVisibility(View.GONE);
            }

            if (lamp instanceof DemoLamp) {
                lampStatus.setText("DEMO");
            } else {
                if (dfuStatus.isActive()) {
                    lampStatus.setText(R.string.lamp_status_updating);
                } else {
                    switch (status) {
                        case STATUS_NOT_REACHABLE:
                            lampStatus.setText(R.string.lamp_status_not_reachable);
                            break;
                        case STATUS_OFFLINE:
                            lampStatus.setText(R.string.lamp_status_offline);
                            break;
                        case STATUS_SYNCHRONIZING:
                            lampStatus.setText(R.string.lamp_status_synchronizing);
                            break;
                        default:
                            lampStatus.setText("");
                    }
                }
            }

            // Logged on every ONLINE emission with the number of stored lamps at that moment, so a
            // lamp that reconnects is counted again.
            if (status == AbstractLamp.Status.STATUS_ONLINE) {
                LampController lampController = MainActivity.from(getActivity()).bleController;
                if (lampController != null) {
                    Analytics.logEvent("LampsConnected",
                        new Analytics.EventParam("count", lampController.storedLamps.getValue().size())
                    );
                }
            }
        }
    }

    public void updateLampName(Settings lampSettings) {
        lampName.setText(lampSettings.lampName);
    }

    /**
     * Called by the selected-id stream and by updateSceneList; the parent refresh runs even when
     * the lamp lookup fails.
     */
    public void onSceneIndexChanged(int sceneId) {
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);
        if(lamp != null){
            SceneState scene = lamp.findSceneById(sceneId);
            sceneLabel.setScene(scene);
        }

        LampsFragment lampsFragment = getLampsFragment();
        if(lampsFragment != null){
            lampsFragment.refreshAfterEvent();
        }
    }

    /**
     * Fires as the list passes each scene; the parent preview updates at once, but the lamp itself
     * changes only in mode 1, through a 300 ms debounce. Example: selecting A and then B 100 ms
     * later cancels A, and B is sent 300 ms after it unless the scroll settles first.
     */
    @Override
    public void onItemSelected(SceneState scene) {
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);
        if(lamp != null){
            LampsFragment lampsFragment = getLampsFragment();
            if(lampsFragment != null){
                lampsFragment.updateScenePreviewIfCurrent(lamp, scene);

                cancelPendingUpdate();
                if(lamp.getMode() == 1){
                    scheduleUpdate(scene);
                }
            }
        }
    }

    /**
     * Settling replaces any pending delayed selection with an immediate, tracked one, so the
     * debounce cannot send it a second time.
     */
    @Override
    public void onItemSettled(SceneState scene) {
        cancelPendingUpdate();
        selectSceneAndTrack(scene);
    }

    /**
     * Opens the editor only for an online lamp whose selected scene is the default profile;
     * scrolling is locked before the editor opens.
     */
    @Override
    public void onLongPress() {
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);
        if(lamp != null) {
            SceneState scene = lamp.getSelectedScene();
            if(lamp.isOnline() && scene != null && scene.isDefaultProfile()){
                LampsFragment lampsFragment = getLampsFragment();
                if(lampsFragment != null){
                    sceneScrollView.setScrollEnabled(false);
                    sceneScrollView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    lampsFragment.openEditorFromLongPress();
                }
            }
        }
    }

    /**
     * Null when there is no parent; a parent of another type makes the cast throw.
     */
    private LampsFragment getLampsFragment(){
        return (LampsFragment) getParentFragment();
    }

    /**
     * Resyncs the selector to the lamp's current scene and fades out the name and status while the
     * scene list is shown; onSceneHidden fades them back in.
     */
    @Override
    public void onSceneShown() {
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);

        if(lamp != null){
            sceneScrollView.setSelectedItem(lamp.getSelectedScene());

            AppUtils.fadeOutDefault(lampName);
            AppUtils.fadeOutDefault(lampStatusContainer);

            LampsFragment lampsFragment = getLampsFragment();
            if(lampsFragment != null){
                lampsFragment.onScenePressed();
            }
            Analytics.logEvent("SceneListShown");
        }
    }

    /**
     * The no-argument overload from the scene scroll listener, separate from
     * onItemSelected(SceneState).
     */
    @Override
    public void onItemSelected() {
        LampsFragment lampsFragment = getLampsFragment();
        if(lampsFragment != null){
            lampsFragment.resetTutorialCounter();
        }
    }

    @Override
    public void onSceneHidden() {
        AppUtils.fadeInDefault(lampName);
        AppUtils.fadeInDefault(lampStatusContainer);

        LampsFragment lampsFragment = getLampsFragment();
        if(lampsFragment != null){
            lampsFragment.onSceneReleased();
        }
    }

    /**
     * Overwrites pendingUpdate, so callers cancel first; otherwise the earlier runnable could no
     * longer be removed.
     */
    private void scheduleUpdate(SceneState scene) {
        pendingUpdate = () -> LampFragment.this.runScheduledUpdate(scene);
        handler.postDelayed(pendingUpdate, 300);
    }

    private void cancelPendingUpdate() {
        handler.removeCallbacks(pendingUpdate);
    }

    private void runScheduledUpdate(SceneState scene) {
        selectScene(scene);
    }

    private void selectScene(SceneState scene) {
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);
        if(lamp != null && scene != null) {
            // Skips the write when the lamp already has this scene, so a debounced selection equal
            // to the current one sends nothing.
            if(lamp.getSelectedSceneId().getValue() != scene.sceneId) {
                addSubscriptions(lamp.selectScene(scene.sceneId)
                        .subscribe(LampFragment::onFlagCleared, AppUtils::logException));
            }
        }
    }

    /**
     * The Boolean outcome is ignored; errors go to AppUtils.logException through subscribe.
     */
    private static void onFlagSet(Boolean success){

    }

    private static void onFlagCleared(Boolean success){

    }

    private void selectSceneAndTrack(SceneState scene){
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);
        if(lamp != null && scene != null) {
            // Read before selectScene, so the event records the index from before the change.
            int previousSceneId = lamp.getSelectedSceneId().getValue();
            Analytics.logEvent("SelectScene",
                new Analytics.EventParam("uplight", !scene.color.isFlat()),
                new Analytics.EventParam("listIndex", lamp.getScenes().getValue().indexOfId(scene.sceneId)),
                new Analytics.EventParam("previousListIndex", lamp.getScenes().getValue().indexOfId(previousSceneId))
            );
            // Sent without the same-id check that selectScene makes; the parent then selects the
            // scene's group on every lamp.
            addSubscriptions(lamp.selectScene(scene.sceneId)
                    .subscribe(LampFragment::onFlagSet, AppUtils::logException));
            LampsFragment lampsFragment = getLampsFragment();
            if(lampsFragment != null){
                lampsFragment.selectGroupOnAllLamps(scene.groupId);
            }
        }
    }
}
