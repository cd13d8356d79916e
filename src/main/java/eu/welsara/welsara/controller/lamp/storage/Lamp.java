package eu.welsara.welsara.controller.lamp.storage;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-stored lamp record. The constructor gives address, power, notes, owner and presets no
 * default, so they start as null or 0.
 */
public class Lamp extends RealmObject {

    public String address;
    public Date created;
    public Date lastUpdated;
    public int power;
    public int status;
    public int mode;
    public int brightness;
    public String name;
    public boolean enabled;
    public String description;
    public String group;
    public String label;
    public String location;
    public String room;
    public String notes;
    public String owner;
    public int version;
    public RealmList<Preset> presets;

    public Lamp() {
        // lets Realm set up the context of a managed instance
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Defaults go through the setters, not the fields, so a subclass that overrides the
        // setters also gets them. The creation time is the moment of construction.
        realmSet$created(new Date());
        realmSet$name("New Lamp");
        realmSet$brightness(0);
        realmSet$description("");
        realmSet$status(0);
        realmSet$group("");
        realmSet$label("");
        realmSet$location("");
        realmSet$room("");
        realmSet$mode(0);
        // Last update starts at the epoch, so any real update time compares as later.
        realmSet$lastUpdated(new Date(0));
        // A new record starts at version 1 and disabled.
        realmSet$version(1);
        realmSet$enabled(false);
    }

    public String realmGet$name() {
        return name;
    }

    public int realmGet$brightness() {
        return brightness;
    }

    public Date realmGet$created() {
        return created;
    }

    public String realmGet$address() {
        return address;
    }

    public boolean realmGet$enabled() {
        return enabled;
    }

    public int realmGet$version() {
        return version;
    }

    public String realmGet$description() {
        return description;
    }

    public int realmGet$mode() {
        return mode;
    }

    public String realmGet$group() {
        return group;
    }

    public String realmGet$label() {
        return label;
    }

    public String realmGet$location() {
        return location;
    }

    public String realmGet$room() {
        return room;
    }

    public String realmGet$notes() {
        return notes;
    }

    public String realmGet$owner() {
        return owner;
    }

    public RealmList realmGet$presets() {
        return presets;
    }

    /**
     * Not part of the interface. It replaces the whole list reference, not its contents.
     */
    public void setPresets(RealmList presets) {
        this.presets = presets;
    }

    public Date realmGet$lastUpdated() {
        return lastUpdated;
    }

    public int realmGet$status() {
        return status;
    }


    public int realmGet$power() {
        return power;
    }

    public void realmSet$created(Date dateCreated) {
        this.created = dateCreated;
    }

    public void realmSet$name(String lampName) {
        this.name = lampName;
    }

    public void realmSet$description(String lampDescription) {
        this.description = lampDescription;
    }

    public void realmSet$brightness(int lampBrightness) {
        this.brightness = lampBrightness;
    }

    public void realmSet$group(String lampGroup) {
        this.group = lampGroup;
    }

    public void realmSet$label(String lampLabel) {
        this.label = lampLabel;
    }

    public void realmSet$location(String lampLocation) {
        this.location = lampLocation;
    }

    public void realmSet$room(String lampRoom) {
        this.room = lampRoom;
    }

    public void realmSet$notes(String lampNotes) {
        this.notes = lampNotes;
    }

    public void realmSet$owner(String lampOwner) {
        this.owner = lampOwner;
    }

    public void realmSet$lastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void realmSet$status(int lampStatus) {
        this.status = lampStatus;
    }

    public void realmSet$enabled(boolean active) {
        this.enabled = active;
    }

    public void realmSet$version(int lampVersion) {
        this.version = lampVersion;
    }

    public void realmSet$mode(int lampMode) {
        this.mode = lampMode;
    }

    public void realmSet$power(int power) {
        this.power = power;
    }

    /**
     * Address has no interface setter and no default.
     */
    public void setAddress(String address) {
        this.address = address;
    }

}
