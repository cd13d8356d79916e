package eu.welsara.welsara.controller.lamp.storage;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Pairs an index with a Preset and is held in Preset.links. Only the preset has a setter. The
 * index stays 0 unless the field is assigned directly.
 */
public class PresetLink extends RealmObject {
    public int index;
    public Preset preset;

    public PresetLink(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int realmGet$index() {
        return index;
    }

    public Preset realmGet$preset() {
        return preset;
    }

    public void realmSet$preset(Preset preset) {
        this.preset = preset;
    }
}
