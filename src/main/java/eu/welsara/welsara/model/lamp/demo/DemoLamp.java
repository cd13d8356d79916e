package eu.welsara.welsara.model.lamp.demo;

import eu.welsara.welsara.controller.lamp.storage.Lamp;
import eu.welsara.welsara.controller.lamp.storage.RealmStorage;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.AlarmList;
import eu.welsara.welsara.model.lamp.LampFactory;

/**
 * A lamp to try the app with: always online, with the catalog's scenes. It has no stored record,
 * so its changes live in memory only.
 */
public class DemoLamp extends AbstractLamp {
    public DemoLamp(Lamp lamp, LampFactory factory, RealmStorage storage) {
        super(lamp, factory, storage);
        AlarmList scenes = storage.loadSceneCatalog(factory);
        scenes.sortScenes();
        this.scenes.onNext(scenes);
        if (!scenes.isEmpty()) selectedSceneId.onNext(scenes.get(0).sceneId);
        status.onNext(Status.STATUS_ONLINE);
    }

    /** Settings show their demo-only rows for lamps that answer true here. */
    @Override
    public boolean isDemo() {
        return true;
    }
}
