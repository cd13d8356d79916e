/*
 * Describes the demo lamp type to the lamp code and builds its lamps. Each getter returns a
 * constant or a fresh LrFLampConfig, so the factory keeps no state of its own.
 */
package eu.welsara.welsara.model.lamp.demo;

import eu.welsara.welsara.controller.ble.proxy.characteristics.LampUuids;
import eu.welsara.welsara.controller.lamp.storage.Lamp;
import eu.welsara.welsara.controller.lamp.storage.RealmStorage;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.LampFactory;
import eu.welsara.welsara.model.lamp.lightmodels.LrFLampConfig;
import eu.welsara.welsara.model.scene.SceneChannels;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Makes the demo lamps: "lr.f" lamps with no device behind them. No scan and no stored record
 * ever matches them.
 */
public class DemoLampFactory extends LampFactory {
    @Override public String getName() {
        return "lr.f";
    }

    @Override public UUID getId() {
        return LampUuids.NIL_UUID;
    }

    @Override public SceneChannels getSchedule() {
        return new LrFLampConfig();
    }

    @Override public List<String> getCapabilities() {
        // An empty list that cannot be changed: the demo type claims no capabilities.
        return Collections.emptyList();
    }

    @Override public AbstractLamp create(Lamp lamp, RealmStorage storage) {
        // The DemoLamp constructor loads the scene catalog from storage, so each call reads the
        // store.
        return new DemoLamp(lamp, this, storage);
    }
}
