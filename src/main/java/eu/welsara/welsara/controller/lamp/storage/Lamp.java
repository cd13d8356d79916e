/*
 * Realm-stored record of one lamp, keyed by its BLE address in the uuid field. Most fields are
 * exposed twice: through realmGet$ and realmSet$ accessors, which the constructor uses, and
 * through plain getters and setters. Several of these pairs touch the same field under different
 * names; for example, getAddress, setAddress and realmGet$address all use uuid. Field initialisers
 * run before the constructor body, and the constructor then fills the remaining defaults.
 */
package eu.welsara.welsara.controller.lamp.storage;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Lamp extends RealmObject {

    /** The lamp's BLE address. */
    @PrimaryKey
    public String uuid;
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

    /**
     * The constructor sets these defaults: created is the current time, name is "New Lamp", the
     * text fields other than notes and owner are empty, status, brightness and mode are 0, version
     * is 1 and enabled is false. power, notes, owner, presets, protocolId and the
     * available-firmware fields are not set here, so they keep Java defaults (0 or null).
     */
    public Lamp() {
        // lets Realm set up the context of a managed instance
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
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
        // A zero timestamp, which is earlier than any real update time until one is stored.
        realmSet$lastUpdated(new Date(0));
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

    /**
     * Despite its name, this reads uuid. No realmSet$address exists; setAddress writes the same
     * field.
     */
    public String realmGet$address() {
        return uuid;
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

    /**
     * Untyped view of the same field that getPresets returns typed as RealmList<Preset>.
     */
    public RealmList realmGet$presets() {
        return presets;
    }

    /**
     * Stores the given list object itself, replacing any earlier list.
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
     * Writes uuid, the primary-key field.
     */
    public void setAddress(String address) {
        this.uuid = address;
    }

    // The lamp reports its MAC address as its serial number: the cloud and push messages name a lamp
    // by it, and it is stored as serialNumber. The firmware server's "revision" is the hardware
    // revision.
    /** The protocol (LampFactory name) of the lamp's scenes. */
    public String protocolId;
    public int selectedSceneId;
    /**
     * These initialisers apply to every new Lamp: empty strings for the firmware, serial and
     * hardware fields, a zero date for lastFirmwareCheck, and 1 for ledMode.
     */
    public String firmwareVersion = "";
    public String serialNumber = "";
    public String hardwareRevision = "";
    public int firmwareInstance;
    /**
     * A zero timestamp, which is earlier than any real firmware check time.
     */
    public Date lastFirmwareCheck = new Date(0);
    public String availableFirmwareVersion;
    public String availableFirmwareFile;
    /** Scene-selection preview. */
    public int ledMode = 1;
    /** Cloud remote control on (1) or off (0). */
    public int ledSpeed;

    public String getAddress() {
        return uuid;
    }

    /**
     * Reads the same name field as realmGet$name; setLampName and realmSet$name both write that
     * field.
     */
    public String getLampName() {
        return name;
    }

    public void setLampName(String name) {
        this.name = name;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Writes the same field as realmSet$room. No getRoom is defined here, so reads go through
     * realmGet$room.
     */
    public void setRoom(String room) {
        this.room = room;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public RealmList<Preset> getPresets() {
        return presets;
    }

    /**
     * Stores the value in protocolId; no getter for that field is defined in this class.
     */
    public void setLampType(String protocolId) {
        this.protocolId = protocolId;
    }

    public int getSelectedSceneId() {
        return selectedSceneId;
    }

    public void setSelectedSceneId(int selectedSceneId) {
        this.selectedSceneId = selectedSceneId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Returns serialNumber, which is an empty string until it is set.
     */
    public String getMacAddress() {
        return serialNumber;
    }

    public void setMacAddress(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public int getFirmwareInstance() {
        return firmwareInstance;
    }

    public void setFirmwareInstance(int firmwareInstance) {
        this.firmwareInstance = firmwareInstance;
    }

    public Date getLastFirmwareCheck() {
        return lastFirmwareCheck;
    }

    public void setLastFirmwareCheck(Date lastFirmwareCheck) {
        this.lastFirmwareCheck = lastFirmwareCheck;
    }

    public String getAvailableFirmwareVersion() {
        return availableFirmwareVersion;
    }

    public void setAvailableFirmwareVersion(String availableFirmwareVersion) {
        this.availableFirmwareVersion = availableFirmwareVersion;
    }

    public String getAvailableFirmwareFile() {
        return availableFirmwareFile;
    }

    public void setAvailableFirmwareFile(String availableFirmwareFile) {
        this.availableFirmwareFile = availableFirmwareFile;
    }

    public int getLedMode() {
        return ledMode;
    }

    public void setLedMode(int ledMode) {
        this.ledMode = ledMode;
    }

    public int getLedSpeed() {
        return ledSpeed;
    }

    /**
     * Stores the value unchecked, so any int can be saved.
     */
    public void setLedSpeed(int ledSpeed) {
        this.ledSpeed = ledSpeed;
    }
}
