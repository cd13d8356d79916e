package eu.welsara.welsara.controller.lamp.storage;

import io.realm.RealmObject;
import io.realm.as;
import io.realm.internal.RealmObjectProxy;

/**
 * Pairs an index with a Preset and is held in Preset.links. Only the preset has a setter. The
 * index stays 0 unless the field is assigned directly.
 */
public class PresetLink extends RealmObject implements as {
    public int index;
    public Preset preset;

    public PresetLink(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int a() {
        return index;
    }

    @Override
    public Preset b() {
        return preset;
    }

    @Override
    public void a(Preset preset) {
        this.preset = preset;
    }
}
