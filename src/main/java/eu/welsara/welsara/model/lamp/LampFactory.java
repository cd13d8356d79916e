/*
 * Describes one lamp type: its name, UUID, scene channel schedule and capabilities. It also builds
 * the matching AbstractLamp from a stored Lamp and a RealmStorage.
 */
package eu.welsara.welsara.model.lamp;

import eu.welsara.welsara.controller.lamp.storage.Lamp;
import eu.welsara.welsara.controller.lamp.storage.RealmStorage;
import eu.welsara.welsara.model.scene.SceneChannels;

import java.util.List;
import java.util.UUID;

public abstract class LampFactory {
    public abstract String getName();
    public abstract UUID getId();
    public abstract SceneChannels getSchedule();
    public abstract List<String> getCapabilities();

    public abstract AbstractLamp create(Lamp lamp, RealmStorage syncHandler);
}
