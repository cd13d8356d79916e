package eu.welsara.welsara.model.cache;

import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.model.source.Timeline;
import eu.welsara.welsara.util.AppPreferences;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Edits go to the snapshot and are batched as pending changes per segment; the working state
 * stays untouched until stored.
 */
public class StateCache {
    /**
     * Lamp to send state changes to.
     */
    public AbstractLamp lamp;

    /**
     * Working state.
     */
    public SceneState state;

    /**
     * Copy of the working state that changes are applied to.
     */
    public SceneState snapshot;

    /**
     * Whether cache applies state changes to lamp.
     */
    public boolean applyRemotely;

    /**
     * Pending changes waiting to be sent.
     */
    private PendingChanges pending;

    /**
     * Constructs a new state cache.
     * @param lamp Lamp interface to use.
     * @param state Access to state.
     * @param applyRemotely Whether to apply changes remotely.
     */
    public StateCache(AbstractLamp lamp, SceneState state, boolean applyRemotely) {
        this.lamp = lamp;
        this.state = state;
        this.applyRemotely = applyRemotely;
        // The snapshot is a separate copy so edits never reach the working state; applyState
        // stores the working state and applySnapshot stores the edited copy.
        snapshot = this.state.copy();
    }

    /**
     * Returns the timeline for a given channel.
     * @param channel Channel ID.
     * @return Channel timeline.
     */
    private Timeline channelFor(final int channel) {
        // Channel 0 selects intensity; every other value, including negatives, selects the color
        // track.
        switch(channel) {
            case 0: return snapshot.intensity;
            default: return snapshot.color;
        }
    }

    /**
     * Swaps out the pending changes and sends them.
     * @param time Interval tick.
     * @return Observable.
     */
    private Single<Boolean> flushPending(Long time) {
        // Swap the batch before sending so changes recorded during the send land in the fresh
        // batch, not the one being sent.
        PendingChanges changes;
        synchronized (this) {
            changes = pending;
            pending = new PendingChanges();
        }

        return sendPending(changes);
    }

    /**
     * Schedules flush on interval.
     * @return Observable.
     */
    public Observable<Boolean> scheduleFlush() {
        synchronized (this) {
            // Must run before recordChange; until then pending is null.
            this.pending = new PendingChanges();
        }

        // The flush interval is read once here, in milliseconds; a changed preference takes effect
        // only on the next call.
        return  Observable
            .interval(AppPreferences.getFlushInterval(), TimeUnit.MILLISECONDS)
            .flatMapSingle(this::flushPending);
    }

    /**
     * Applies a change to the given channel of the snapshot.
     * @param channel Channel ID.
     * @param value Light state value.
     * @return Observable.
     */
    public Single<Boolean> setChannel(final int channel, final LightState value) {
        channelFor(channel).applyParams(value);

        return Single.just(true);
    }

    /**
     * Sends pending channel changes to the lamp.
     * @param changes Pending changes.
     * @return Operation observable.
     */
    protected Single<Boolean> sendPending(final PendingChanges changes) {
        // The base class sends nothing; subclasses override this to transfer the batch.
        return Single.just(true);
    }

    /**
     * Applies a stepwise change to the snapshot and records it as pending.
     * @param channel Channel ID.
     * @param step Step value to apply.
     * @param segment Segment the step applies to.
     */
    public void recordChange(final int channel, final LightState value, final float step, final int segment) {
        // Values are read before and after the step so a step that leaves the track unchanged
        // records nothing.
        float[] oldValue = channelFor(channel).getValues(segment);
        channelFor(channel).applyStep(value, step, segment);
        float[] timelineValue = channelFor(channel).getValues(segment);

        // Don't send if the change won't do anything.
        if (Arrays.equals(oldValue, timelineValue)) return;

        synchronized (this) {
            // Only one change is kept per segment; a later call for the same segment replaces the
            // earlier one, whichever channel it was for.
            PendingChange change = channel == 0 ?
                    new IntensityChange(segment, timelineValue, channelFor(channel).getValue(segment)) :
                    new ColorChange(segment, timelineValue, channelFor(channel).getValue(segment));

            pending.put(segment, change);
            // The batch takes the on flag of the most recently recorded value.
            pending.animated = value.on;
        }
    }

    /**
     * Applies a global change to the given channel of the snapshot.
     * @param channel Channel ID.
     * @param value Light state value.
     */
    public Single<Boolean> unsetChannel(final int channel, final LightState value) {
        channelFor(channel).applyGlobal(value);

        return Single.just(true);
    }

    public void onReady() {

    }

    /**
     * Applies changes in the snapshot to the lamp.
     * @return Operation observable.
     */
    public Single<Boolean> applyCurrent() {
        // In local mode nothing is sent to the lamp.
        if (applyRemotely) {
            return lamp.applyRemoteState(snapshot);
        } else {
            return Single.just(true);
        }
    }

    /**
     * Applies changes in the snapshot's color channel to the lamp.
     * @return Operation observable.
     */
    public Single<Boolean> applyColor() {
        // Option 1 is color, matching the channel ids in channelFor.
        return lamp.setOption(1, snapshot.color);
    }

    /**
     * Applies changes in the snapshot's intensity channel to the lamp.
     * @return Operation observable.
     */
    public Single<Boolean> applyIntensity() {
        // Option 0 is intensity, matching the channel ids in channelFor.
        return lamp.setOption(0, snapshot.intensity);
    }

    /**
     * Stores the working state when changes are not applied remotely.
     * @return Operation observable.
     */
    public Single<Boolean> applyState() {
        // Only local mode stores the working state.
        if (!applyRemotely) {
            return lamp.storeState(state);
        } else {
            return Single.just(true);
        }
    }

    /**
     * Stores or commits the snapshot, depending on remote application.
     * @return Operation observable.
     */
    public Single<Boolean> applySnapshot() {
        // Local mode stores the snapshot; remote mode commits it instead.
        if (!applyRemotely) {
            return lamp.storeState(snapshot);
        } else {
            return lamp.commitState(snapshot);
        }
    }
}
