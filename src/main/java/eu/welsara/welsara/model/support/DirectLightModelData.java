/*
 * Downlight part of a support report, built from an intensity track. The track's packing becomes a
 * color temperature, and each keyframe value becomes one byte-scaled entry in spots, in keyframe
 * order.
 */
package eu.welsara.welsara.model.support;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.model.color.ColorTemperature;
import eu.welsara.welsara.model.timeline.keyframe.FloatTrack;
import eu.welsara.welsara.model.timeline.keyframe.Keyframe;
import eu.welsara.welsara.util.ChannelConverter;

import java.util.ArrayList;
import java.util.List;

@DoNotStrip
class DirectLightModelData {
    public PickedColorData color;
    public List<Integer> spots;

    DirectLightModelData(FloatTrack track) {
        // A ColorTemperature is passed, so create returns a white entry whose b stays null.
        color = PickedColorData.create(new ColorTemperature(track.packing));
        spots = new ArrayList<>();
        for (Keyframe keyframe : track.keyframes) {
            spots.add(ChannelConverter.floatToByte(keyframe.getValue()));
        }
    }


}
