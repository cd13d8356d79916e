/*
 * Uplight part of a support report: one PickedColorData for each frame of an encoded track, in
 * frame order, each carrying the frame's weight as b.
 */
package eu.welsara.welsara.model.support;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.model.timeline.encoded.EncodedTrack;
import eu.welsara.welsara.model.timeline.encoded.Frame;

import java.util.ArrayList;
import java.util.List;

@DoNotStrip
class IndirectLightModelData {
    public List<PickedColorData> spots = new ArrayList<>();

    IndirectLightModelData(EncodedTrack track) {
        for (Frame frame : track.frames) {
            // A frame whose value is neither hue-saturation nor temperature adds a null entry.
            spots.add(PickedColorData.create(frame.value, frame.getWeight()));
        }
    }
}
