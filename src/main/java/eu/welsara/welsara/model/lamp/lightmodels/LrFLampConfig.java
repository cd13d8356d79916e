/*
 * Gives the scene channels for this lamp type: intensity as a FloatTrack over DirectLightParams,
 * and color as an EncodedTrack over IndirectLightParams with a SceneCodec. Each call builds new
 * objects.
 */
package eu.welsara.welsara.model.lamp.lightmodels;

import eu.welsara.welsara.model.scene.SceneChannels;
import eu.welsara.welsara.model.timeline.encoded.EncodedTrack;
import eu.welsara.welsara.model.timeline.keyframe.FloatTrack;

public class LrFLampConfig extends SceneChannels {
    @Override public FloatTrack getIntensity() {
        return new FloatTrack(new DirectLightParams());
    }

    @Override public EncodedTrack getColor() {
        return new EncodedTrack(new IndirectLightParams(), new SceneCodec());
    }
}
