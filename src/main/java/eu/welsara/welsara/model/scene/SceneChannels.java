package eu.welsara.welsara.model.scene;

import eu.welsara.welsara.model.timeline.encoded.EncodedTrack;
import eu.welsara.welsara.model.timeline.keyframe.FloatTrack;

/**
 * Provides the channel tracks that make up the state of a scene.
 */
public abstract class SceneChannels {
    /**
     * SceneState keeps the returned tracks and loads record data into them.
     */
    public abstract FloatTrack getIntensity();
    public abstract EncodedTrack getColor();
}
