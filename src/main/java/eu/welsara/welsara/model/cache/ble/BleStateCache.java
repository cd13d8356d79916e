package eu.welsara.welsara.model.cache.ble;

import eu.welsara.welsara.controller.ble.proxy.characteristics.LevelProxy;
import eu.welsara.welsara.controller.ble.proxy.characteristics.SceneProxy;
import eu.welsara.welsara.controller.ble.proxy.characteristics.ScheduleMapProxy;
import eu.welsara.welsara.model.cache.PendingChanges;
import eu.welsara.welsara.model.cache.StateCache;
import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.scene.SceneState;

import io.reactivex.Single;

/**
 * Writes each channel change to the lamp and applies it locally again only when the write reports
 * success.
 */
public class BleStateCache extends StateCache {
    public BleStateCache(AbstractLamp lamp, SceneState state, boolean applyRemotely) {
        super(lamp, state, applyRemotely);

        // Remote mode marks the working state with scene id 255; local mode keeps the given id.
        if (applyRemotely) this.state.sceneId = 255;
    }

    /**
     * Performs response handling after a Bluetooth force-unset operation.
     * @param channel Channel ID.
     * @param value Light state value.
     * @param success Whether operation was successful.
     * @return Observable.
     */
    private Single<Boolean> confirmUnset(final int channel, final LightState value, Boolean success) {
        // On failure the global change is not applied a second time.
        if (success) {
            return super.unsetChannel(channel, value);
        } else {
            return Single.just(false);
        }
    }

    /**
     * Performs response handling after a schedule-send Bluetooth operation.
     * @param changes Changes.
     * @param success Whether operation was successful.
     * @return Observable.
     */
    private Single<Boolean> confirmSend(final PendingChanges changes, Boolean success) {
        // On failure the batch is not passed to the base handling.
        if (success) {
            return super.sendPending(changes);
        } else {
            return Single.just(false);
        }
    }

    /**
     * Performs response handling after a Bluetooth force-set operation.
     * @param channel Channel ID.
     * @param value Light state value.
     * @param success Whether operation was successful.
     * @return Observable.
     */
    private Single<Boolean> confirmSet(final int channel, final LightState value, Boolean success) {
        // On failure the params are not applied a second time.
        if (success) {
            return super.setChannel(channel, value);
        } else {
            return Single.just(false);
        }
    }

    /**
     * Applies a change to the snapshot and the lamp.
     * @param channel Channel ID.
     * @param value Light state value.
     * @return Observable.
     */
    @Override
    public Single<Boolean> setChannel(final int channel, final LightState value) {
        // The snapshot changes here before the write, so it keeps the change even if the write
        // fails.
        super.setChannel(channel, value);

        // Apply a force-set operation to the remote lamp.
        final LevelProxy.LevelParams params = new LevelProxy.LevelParams();
        // flags carries the channel id, level the value's color.
        params.flags = channel;
        params.level = value.color;

        return new LevelProxy(this.lamp.getAddress()).write(params).flatMap(success -> confirmSet(channel, value, success));
    }

    /**
     * Sends pending channel changes to the lamp.
     * @param changes Pending changes.
     * @return Operation observable.
     */
    @Override
    protected Single<Boolean> sendPending(final PendingChanges changes) {
        // An empty batch skips the Bluetooth write.
        if (!changes.isEmpty()) {
            return new ScheduleMapProxy(lamp.getAddress())
                    .write(changes)
                    .flatMap(success -> confirmSend(changes, success));
        }

        return super.sendPending(changes);
    }

    /**
     * Applies a global change to the snapshot and the lamp.
     * @param channel Channel ID.
     * @param value Light state value.
     */
    @Override
    public Single<Boolean> unsetChannel(final int channel, LightState value) {
        // The snapshot changes here before the write, so it keeps the change even if the write
        // fails.
        super.unsetChannel(channel, value);

        // Apply a force-unset operation to the remote lamp.
        final SceneProxy.SceneParams params = new SceneProxy.SceneParams();
        // flags carries the channel id, brightness the value's brightness.
        params.flags = channel;
        params.brightness = value.brightness;

        return new SceneProxy(lamp.getAddress()).write(params).flatMap(success -> confirmUnset(channel, value, success));
    }

    /**
     * Always applies a copy of the snapshot to the lamp.
     * @return Observable.
     */
    @Override
    public Single<Boolean> applyCurrent() {
        // Sends a copy so later snapshot edits cannot alter what was handed to the lamp;
        // applyRemotely is not checked.
        final SceneState realSnapshot = snapshot.copy();
        return lamp.applyRemoteState(realSnapshot);
    }

    /**
     * Applies the current selected state.
     * @return Observable.
     */
    @Override
    public Single<Boolean> applyState() {
        // Selects the lamp's currently selected scene instead of storing the working state.
        return lamp.selectScene(lamp.getSelectedSceneId().getValue());
    }
}
