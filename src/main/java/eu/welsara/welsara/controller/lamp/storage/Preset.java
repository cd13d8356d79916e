/*
 * Realm-stored scene of a lamp: raw scene bytes and a thumbnail, playback settings, a list of
 * timestamps, and links to presets, plus a scene id, profile, priority and separate intensity and
 * color tracks. The constructor only injects the Realm context on proxies, so every field of a new
 * Preset starts at Java defaults: zero, false or null, including both lists. Like Lamp, several
 * fields are reachable through both realmGet$/realmSet$ and plain accessors.
 */
package eu.welsara.welsara.controller.lamp.storage;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Preset extends RealmObject {
    public int position;
    /**
     * The byte-array getters and setters here pass the array itself, so a caller that changes a
     * returned array also changes the stored field.
     */
    public byte[] data;
    public byte[] thumbnail;
    public int brightness;
    public int duration;
    public boolean active;
    public String name;
    public RealmList<Timestamp> timestamps;
    /**
     * Each PresetLink holds an index and a Preset, and is keyed by its groupIdentifier.
     */
    public RealmList<PresetLink> links;

    public Preset(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int realmGet$position() {
        return position;
    }

    public byte[] realmGet$data() {
        return data;
    }

    public byte[] realmGet$thumbnail() {
        return thumbnail;
    }

    public int realmGet$brightness() {
        return brightness;
    }

    public int realmGet$duration() {
        return duration;
    }

    public boolean realmGet$active() {
        return active;
    }

    public String realmGet$name() {
        return name;
    }

    /**
     * Untyped view of timestamps; no setter for this list is defined here.
     */
    public RealmList realmGet$timestamps() {
        return timestamps;
    }

    /**
     * Same field that getLinks returns typed; setLinks replaces the list object as given.
     */
    public RealmList realmGet$links() {
        return links;
    }

    public void setLinks(RealmList links) {
        this.links = links;
    }

    public void realmSet$position(int position) {
        this.position = position;
    }

    public void realmSet$data(byte[] data) {
        this.data = data;
    }

    public void realmSet$thumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void realmSet$brightness(int brightness) {
        this.brightness = brightness;
    }

    public void realmSet$duration(int duration) {
        this.duration = duration;
    }

    public void realmSet$active(boolean active) {
        this.active = active;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    /**
     * sceneId, profile and priority have only plain accessors, with no realmGet$/realmSet$ pair.
     */
    public int sceneId;
    public int profile;
    public int priority;
    /** FloatTrack bytes, then the 2-byte packing. */
    public byte[] intensityData;
    /** EncodedTrack bytes. */
    public byte[] colorData;

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Reads the same field as realmGet$name, and setName writes the same field as realmSet$name.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public byte[] getIntensityData() {
        return intensityData;
    }

    public void setIntensityData(byte[] intensityData) {
        this.intensityData = intensityData;
    }

    public byte[] getColorData() {
        return colorData;
    }

    public void setColorData(byte[] colorData) {
        this.colorData = colorData;
    }

    public RealmList<PresetLink> getLinks() {
        return links;
    }
}
