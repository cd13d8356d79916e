/*
 * Lamp factory for the model named lr.f. It reports the lamp service UUID as its id, matches two
 * capability strings, builds a SyncLamp for each stored lamp and hands out LrFLampConfig as the
 * scene channel schedule.
 */
package eu.welsara.welsara.model.lamp.lightmodels;

import eu.welsara.welsara.controller.ble.proxy.characteristics.LampUuids;
import eu.welsara.welsara.controller.lamp.storage.Lamp;
import eu.welsara.welsara.controller.lamp.storage.RealmStorage;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.LampFactory;
import eu.welsara.welsara.model.scene.SceneChannels;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LrFLampModel extends LampFactory {
    /**
     * Passes the stored record, this factory and the storage along; each call builds a new
     * SyncLamp.
     */
    @Override public AbstractLamp create(Lamp lamp, RealmStorage storage) {
        return new SyncLamp(lamp, this, storage);
    }

    @Override public String getName() {
        return "lr.f";
    }

    @Override public UUID getId() {
        return LampUuids.LAMP_SERVICE;
    }

    @Override public List<String> getCapabilities() {
        return Arrays.asList("LR-F01", "LRF01A");
    }

    @Override public SceneChannels getSchedule() {
        return new LrFLampConfig();
    }
}
