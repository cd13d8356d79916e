/*
 * Holds a scene's settings plus its intensity and color tracks, built from a SceneChannels
 * provider, from another state, or from a stored Preset, and written back to a Preset inside a
 * Realm. Stored intensity data is the track's buffer followed by a two-byte packing value, while
 * color data is the track's buffer alone.
 */
package eu.welsara.welsara.model.scene;

import eu.welsara.welsara.controller.lamp.storage.Preset;
import eu.welsara.welsara.controller.lamp.storage.PresetLink;
import eu.welsara.welsara.model.timeline.encoded.EncodedTrack;
import eu.welsara.welsara.model.timeline.keyframe.FloatTrack;
import eu.welsara.welsara.util.AppUtils;

import io.realm.RealmList;
import io.realm.Realm;

import java.nio.ByteBuffer;

/**
 * A scene-defined lamp state.
 * Corresponds to a local Scene Preset.
 */
public class SceneState {
    public int sceneId = 0;
    public String sceneName = "";
    /**
     * A profile of 2 is what isDefaultProfile treats as the default profile.
     */
    public int profile = 2;
    public int priority = 0;
    /**
     * A groupId of 0 means no group; hasGroup and writeToRecord both test for it.
     */
    public int groupId = 0;
    public boolean groupOwner = false;
    public double fadeSpeed = 1.0;
    public FloatTrack intensity;
    public EncodedTrack color;

    /** Last updated timestamp. */
    private long lastUpdated;

    /**
     * Takes the tracks from the provider as given and stamps lastUpdated with the current time.
     */
    public SceneState(final SceneChannels channels) {
        this.lastUpdated = System.currentTimeMillis();
        this.intensity = channels.getIntensity();
        this.color = channels.getColor();
    }

    /**
     * Each track is replaced by the result of its copy(), while lastUpdated is carried over, so a
     * copy keeps the source's timestamp.
     */
    public SceneState(final SceneState scene) {
        sceneId = scene.sceneId;
        sceneName = scene.sceneName;
        profile = scene.profile;
        priority = scene.priority;
        groupId = scene.groupId;
        groupOwner = scene.groupOwner;
        intensity = scene.intensity.copy();
        color = scene.color.copy();
        fadeSpeed = scene.fadeSpeed;
        lastUpdated = scene.lastUpdated;
    }

    /**
     * The tracks must be set before loadFromRecord, because it fills them with fromBuffer and
     * would fail on null tracks.
     */
    public SceneState(final Preset preset, final SceneChannels channels) {
        this.lastUpdated = System.currentTimeMillis();
        this.intensity = channels.getIntensity();
        this.color = channels.getColor();

        loadFromRecord(preset);
    }

    private void loadFromRecord(Preset record) {
        sceneId = record.getSceneId();
        sceneName = record.getName();
        profile = record.getProfile();

        // fromBuffer must consume the track bytes first so that the position lands on the packing
        // short; if fewer than two bytes remain, packing keeps its current value.
        final ByteBuffer decoded = AppUtils.wrapLittleEndian(record.getIntensityData());
        this.intensity.fromBuffer(decoded);
        if (decoded.remaining() >= 2) {
            intensity.packing = decoded.getShort();
        }

        this.color.fromBuffer(AppUtils.wrapLittleEndian(record.getColorData()));
        priority = record.getPriority();

        // Only the first link is read, and groupOwner is true only when that link's owner is this
        // same record object, since == compares references.
        if (record.getLinks() != null && record.getLinks().size() > 0) {
            PresetLink preset = record.getLinks().get(0);
            if (preset != null) {
                groupId = preset.getGroupIdentifier();
                groupOwner = preset.getOwner() == record;
            }
        }
    }

    /**
     * Gets the dominant channel for this scene.
     */
    public int dominantChannel() {
        // Ties go to intensity: with both averages at 0.5, the result is 0.
        return this.color.getAverage() > this.intensity.getAverage() ? 1 : 0;
    }

    /**
     * Saves this scene to a record.
     * @param record Scene record.
     */
    public void writeToRecord(Realm realm, Preset record) {
        record.setSceneId(sceneId);
        record.setName(sceneName);
        record.setProfile(profile);
        final ByteBuffer prospective = intensity.toBuffer();
        // Sized as the track buffer's capacity plus two for the packing short; for example, a
        // 40-byte track gives a 42-byte buffer, matching the layout loadFromRecord reads.
        final ByteBuffer encoded = AppUtils.allocateLittleEndian(prospective.capacity() + 2 /* packing */);
        encoded.put(prospective);
        encoded.putShort((short) intensity.packing);

        record.setIntensityData(encoded.array());
        record.setColorData(color.toBuffer().array());
        record.setPriority(priority);
        // Links are replaced with an empty list on every save, so a scene saved with groupId 0
        // ends up with no link.
        record.setLinks(new RealmList<>());

        // Finds the link by groupIdentifier or creates one keyed by groupId. Realm requires a
        // write transaction for this, and an existing owner is left unchanged unless groupOwner is
        // set.
        if (groupId != 0) {
            PresetLink preset = realm.where(PresetLink.class)
                    .equalTo("groupIdentifier", groupId)
                    .findFirst();
            if (preset == null) {
                preset = realm.createObject(PresetLink.class, groupId);
            }
            if (groupOwner) {
                preset.setOwner(record);
            }

            record.getLinks().add(preset);
        }
    }

    /**
     * Whether this scene is in a group.
     * @return Grouped.
     */
    public boolean hasGroup() {
        return groupId != 0;
    }

    /**
     * Whether this scene is the default profile.
     * @return Default.
     */
    public boolean isDefaultProfile() {
        return profile == 2;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Gets last update timestamp.
     * @return Last update date.
     */
    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Touches last-updated property.
     */
    public void touchLastUpdated() {
        lastUpdated = System.currentTimeMillis();
    }

    /**
     * Makes a copy of the state.
     * @return Copy.
     */
    public SceneState copy() {
        return new SceneState(this);
    }
}
