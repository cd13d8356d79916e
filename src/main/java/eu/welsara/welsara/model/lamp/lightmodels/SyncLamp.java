package eu.welsara.welsara.model.lamp.lightmodels;

import eu.welsara.welsara.controller.ble.proxy.characteristics.BrightnessCharacteristic;
import eu.welsara.welsara.controller.ble.proxy.characteristics.CommandProxy;
import eu.welsara.welsara.controller.ble.proxy.characteristics.DataCharacteristic;
import eu.welsara.welsara.controller.ble.proxy.characteristics.ErrorLogProxy;
import eu.welsara.welsara.controller.ble.proxy.characteristics.EventLogProxy;
import eu.welsara.welsara.controller.ble.proxy.characteristics.IntegerProxy;
import eu.welsara.welsara.controller.ble.proxy.characteristics.LampStateCharacteristic;
import eu.welsara.welsara.controller.ble.proxy.characteristics.LongTextProxy;
import eu.welsara.welsara.controller.ble.proxy.characteristics.NameCharacteristic;
import eu.welsara.welsara.controller.ble.proxy.characteristics.Reply;
import eu.welsara.welsara.controller.ble.proxy.characteristics.SceneCharacteristic;
import eu.welsara.welsara.controller.ble.proxy.characteristics.SettingsCharacteristic;
import eu.welsara.welsara.controller.ble.proxy.characteristics.ShortTextProxy;
import eu.welsara.welsara.controller.ble.proxy.characteristics.StatusCharacteristic;
import eu.welsara.welsara.controller.ble.proxy.characteristics.VoidProxy;
import eu.welsara.welsara.controller.ble.proxy.silentpush.BLEValueProxyScene;
import eu.welsara.welsara.controller.lamp.storage.Lamp;
import eu.welsara.welsara.controller.lamp.storage.RealmStorage;
import eu.welsara.welsara.model.cache.StateCache;
import eu.welsara.welsara.model.cache.ble.BleStateCache;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.AlarmList;
import eu.welsara.welsara.model.lamp.LampFactory;
import eu.welsara.welsara.model.lamp.Settings;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.model.source.Timeline;
import eu.welsara.welsara.model.support.LampData;
import eu.welsara.welsara.model.support.SceneData;
import eu.welsara.welsara.model.support.SupportPayload;
import eu.welsara.welsara.util.AppUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A lamp on Bluetooth LE. Its settings, scenes, selected scene and brightness live on the lamp:
 * a sync reads them into this model and the local store, and every change is written to the lamp
 * before the model takes it.
 */
public class SyncLamp extends AbstractLamp {

    /** What one read of the lamp state holds. */
    public static class SyncState {
        public int version;
        public Settings settings;
        public AlarmList scenes;
        public int selectedSceneId;
        public int brightness;
        public int selectedIndex;
    }

    public SyncLamp(Lamp lamp, LampFactory factory, RealmStorage storage) {
        super(lamp, factory, storage);
    }

    private static <T> Single<Boolean> done(T ignored) {
        return Single.just(true);
    }

    /**
     * Reads the lamp's state, takes it, stores it and looks for new firmware. A lamp that does not
     * answer within the connect timeout fails the sync.
     */
    @Override
    public Single<Boolean> pushState() {
        return new LampStateCharacteristic(getAddress(), getMode()).read()
                .timeout(getConnectTimeout(), TimeUnit.SECONDS)
                .map(this::takeState)
                .flatMap(done -> super.pushState())
                .doOnSuccess(done -> addSubscription(checkFirmwareUpdate()
                        .subscribe(() -> { }, AppUtils::logException)));
    }

    private Boolean takeState(SyncState state) {
        if (state.settings != null) {
            settings.onNext(state.settings);
        }
        AlarmList scenes = new AlarmList();
        for (SceneState scene : state.scenes) {
            if (scene == null) continue;
            // the lamp keeps no group owner: the local scene's flag stays
            SceneState known = findSceneById(scene.sceneId);
            scene.groupOwner = known != null && known.groupId == scene.groupId && known.groupOwner;
            scenes.add(scene);
        }
        scenes.sortScenes();
        this.scenes.onNext(scenes);
        selectedSceneId.onNext(state.selectedSceneId);
        brightness.onNext(state.brightness);
        return true;
    }

    /** Reads the lamp's identity from its device information, then stores it. */
    @Override
    public Single<Boolean> pushFirmwareState() {
        String address = getAddress();
        return new ShortTextProxy(address).read()
                .doOnSuccess(model -> label = model)
                .flatMap(ignored -> new DataCharacteristic(address).read())
                .doOnSuccess(version -> firmwareVersion = version)
                .flatMap(ignored -> new LongTextProxy(address).read())
                .doOnSuccess(revision -> hardwareRevision = revision)
                .flatMap(ignored -> new NameCharacteristic(address).read())
                .doOnSuccess(serial -> macAddress = serial)
                .flatMap(ignored -> super.pushFirmwareState());
    }

    @Override
    public Single<Boolean> refresh() {
        return pushState();
    }

    @Override
    public Single<Boolean> saveSettings(Settings settings) {
        return new SettingsCharacteristic(getAddress()).write(settings)
                .flatMap(written -> super.saveSettings(settings));
    }

    /** Acts at once, as the base class's does: AbstractLamp.removeSceneById does not subscribe. */
    @Override
    public Single<Boolean> selectScene(int sceneId) {
        BLEValueProxyScene.Payload payload = new BLEValueProxyScene.Payload();
        payload.scene = sceneId;
        Single<Boolean> write = new BLEValueProxyScene(getAddress()).write(payload);
        Single<Boolean> selected = write.flatMap(written -> super.selectScene(sceneId)).cache();
        selected.subscribe(done -> { }, AppUtils::logException);
        return selected;
    }

    @Override
    public Single<Boolean> setBrightness(int level) {
        return new BrightnessCharacteristic(getAddress()).write(level)
                .flatMap(written -> super.setBrightness(level));
    }

    @Override
    public Single<Integer> readIntegrationStatus() {
        return new IntegerProxy(getAddress()).read();
    }

    /** Sends a track to the lamp: option 0 the intensity, 1 the colour. */
    @Override
    public Single<Boolean> setOption(int id, Timeline track) {
        CommandProxy.CommandParams params = new CommandProxy.CommandParams();
        params.mode = id;
        params.command = track;
        return new CommandProxy(getAddress()).write(params);
    }

    /** Shows a scene on the lamp: under the preview id 255, which the lamp shows and does not store. */
    @Override
    public Single<Boolean> applyRemoteState(SceneState scene) {
        SceneState preview = scene.copy();
        preview.sceneId = 255;
        return writeScene(preview);
    }

    /** Writes a scene record, which the lamp stores under the scene's id and shows. */
    private Single<Boolean> writeScene(SceneState scene) {
        return new SceneCharacteristic(getAddress()).request(scene).map(Reply::isOk);
    }

    @Override
    public Single<Boolean> addScene(SceneState newScene) {
        return writeScene(newScene).flatMap(written -> super.addScene(newScene));
    }

    @Override
    public Single<Boolean> updateScene(SceneState scene) {
        return writeScene(scene).flatMap(written -> super.updateScene(scene));
    }

    /** A scene record without a profile (its header alone) removes the scene from the lamp. */
    @Override
    public Single<Boolean> removeSceneById(int sceneId) {
        SceneState removed = findSceneById(sceneId);
        if (removed == null) return super.removeSceneById(sceneId);
        SceneState header = removed.copy();
        header.profile = -1;
        return writeScene(header).flatMap(written -> super.removeSceneById(sceneId));
    }

    /**
     * The lamp's reset command and its reply, then a sync of what it holds afterwards, ending on
     * the main thread as the base class's does.
     */
    @Override
    public Single<Boolean> cancelSync() {
        return new VoidProxy(getAddress()).request(null).flatMap(reply -> pushState())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public StateCache createController(SceneState scene, boolean manualMode) {
        return new BleStateCache(this, scene, manualMode);
    }

    private void describe(LampData data, Settings settings, List<SceneState> scenes, int selectedSceneId) {
        data.settings = settings;
        data.selectedSceneId = selectedSceneId;
        data.scenes = new ArrayList<>();
        for (SceneState scene : scenes) {
            if (scene != null) data.scenes.add(new SceneData(scene));
        }
        data.model = getLabel();
        data.serial = getMacAddress();
        data.firmware = getFirmwareVersion();
        data.revision = getHardwareRevision();
    }

    /** What this app and, when it is online, the lamp itself hold, with its status and logs. */
    @Override
    public Single<SupportPayload> getSupportPayload() {
        SupportPayload payload = new SupportPayload();
        payload.protocolId = getDescriptor().getName();
        payload.online = isOnline();
        describe(payload.localData, getSettings().getValue(), getScenes().getValue(), getSelectedSceneId().getValue());
        if (!payload.online) return Single.just(payload);
        String address = getAddress();
        return new LampStateCharacteristic(address, getMode()).read()
                .doOnSuccess(state -> {
                    describe(payload.remoteData, state.settings, state.scenes, state.selectedSceneId);
                    payload.remoteData.version = state.version;
                })
                .flatMap(ignored -> new StatusCharacteristic(address).read())
                .doOnSuccess(status -> payload.status = status)
                .flatMap(ignored -> new ErrorLogProxy(address).read())
                .doOnSuccess(errors -> payload.errors = errors)
                .flatMap(ignored -> new EventLogProxy(address).read())
                .doOnSuccess(events -> payload.events = events)
                .map(ignored -> payload)
                .onErrorReturnItem(payload);
    }
}
