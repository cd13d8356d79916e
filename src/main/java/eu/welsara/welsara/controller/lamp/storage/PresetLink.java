package eu.welsara.welsara.controller.lamp.storage;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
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

    /** The scene group's id, shared by the linked scenes of several lamps. */
    @PrimaryKey
    public int groupIdentifier;

    public int getGroupIdentifier() {
        return groupIdentifier;
    }

    /** The group's owner is the link's preset. */
    public Preset getOwner() {
        return preset;
    }

    public void setOwner(Preset owner) {
        this.preset = owner;
    }
}
