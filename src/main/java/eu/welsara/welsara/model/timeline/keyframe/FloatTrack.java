/*
 * Keeps one brightness value in 0..1 for every flat index of every Segments group, and tints it
 * for display with the color temperature held in packing. toBuffer and fromBuffer store one
 * unsigned byte per keyframe through ChannelConverter. The copy constructor round-trips the source
 * that way, so a copy shares the Segments and holds the values as they come back from bytes.
 * resample rotates each group on its own, and applyStep moves a value toward the state's
 * brightness.
 */
package eu.welsara.welsara.model.timeline.keyframe;

import eu.welsara.welsara.model.color.ColorTemperature;
import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.model.source.Segments;
import eu.welsara.welsara.model.source.Timeline;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.util.ChannelConverter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FloatTrack extends Timeline {
    public ArrayList<Keyframe> keyframes = new ArrayList<>();
    /**
     * Temperature used by getPacked until applyParams or the copy constructor replaces it.
     */
    public int packing = 2700;

    public FloatTrack(FloatTrack timeline) {
        this.segments = timeline.segments;
        this.keyframes = buildKeyframes(this.segments);
        fromBuffer(timeline.toBuffer());
        packing = timeline.packing;
    }

    public FloatTrack(Segments s) {
        this.segments = s;
        this.keyframes = buildKeyframes(this.segments);
    }

    private ArrayList<Keyframe> buildKeyframes(Segments s) {
        ArrayList<Keyframe> keyframes = new ArrayList<>();
        // loop each group
        for (int group = 0; group < s.getGroupCount(); group++) {
            // get the length of each group
            int groupLength = s.getLength(group);
            // and each index in it
            for (int j = 0; j < groupLength; j++) {
                int i = s.getIndex(group, j);
                // Groups are walked in order and Segments indices run consecutively from 0, so a
                // keyframe's list position equals its flat index. resample and applyStep rely on
                // this when they call keyframes.get with a flat index.
                keyframes.add(new Keyframe(i));
            }
        }
        return keyframes;
    }

    public ByteBuffer toBuffer() {
        // One byte per keyframe. Position is reset so readers start at the first value.
        ByteBuffer buffer = AppUtils.allocateLittleEndian(keyframes.size());
        for (Keyframe f : keyframes) {
            buffer.put((byte)ChannelConverter.floatToByte(f.getValue()));
        }
        ((Buffer) buffer).position(0);
        return buffer;
    }


    // shifts each group cyclically by offset (a fraction of its length), interpolating linearly
    public void resample(float offset) {
        // A fresh list receives the results, so every interpolation reads the unshifted values.
        ArrayList<Keyframe> frames = buildKeyframes(segments);
        // loop each group
        for (int group = 0; group < segments.getGroupCount(); group++) {
            // get the length of each group
            int groupLength = segments.getLength(group);
            // In a group of 4 with offset 0.5, fPos is 2 and mu is 0, so output j copies input
            // (j+2)%4. offset must keep j + fPos non-negative, or the remainder goes negative and
            // the lookup leaves the group.
            float fPos = groupLength * offset;

            for (int j = 0; j < groupLength; j++) {
                float sample = j + fPos;
                int sample0 = (int)sample;
                int a = sample0 % groupLength;
                int b = (a + 1) % groupLength;
                int aIndex = segments.getIndex(group, a);
                float aVal = keyframes.get(aIndex).getValue();
                int bIndex = segments.getIndex(group, b);
                float bVal = keyframes.get(bIndex).getValue();
                int d = segments.getIndex(group, j);
                float mu = sample - sample0;
                float val = (aVal * (1 - mu)) + (bVal * mu);
                frames.get(d).setValue(val);
            }
        }
        keyframes = frames;
    }

    public void applyParams(LightState inputState) {
        // Only the temperature of the state's color is kept, and getPacked applies it to every
        // keyframe.
        packing = inputState.color.getTemperature();
    }

    /**
     * Moves the value toward brightness without overshooting. With brightness 0.6 and power 0.5,
     * the value 0.2 rises to min(0.5, 0.6) = 0.5, and 0.9 falls to max(0.9 - 0.2, 0.6) = 0.7. A
     * value already equal to brightness stays unchanged.
     */
    public void applyStep(LightState inputState, float power, int i) {
        float offin = keyframes.get(i).getValue();
        if (offin < inputState.brightness) {
            keyframes.get(i).setValue(Math.min(offin + (power * inputState.brightness), inputState.brightness));
        } else if (offin > inputState.brightness) {
            keyframes.get(i).setValue(Math.max(offin - (power * (1 - inputState.brightness)), inputState.brightness));
        }
    }

    public void applyEasing(Easing function) {
        for (Keyframe f : keyframes) {
            float val = f.getValue();
            f.setValue(function.execute(val));
        }
    }

    public void fromBuffer(ByteBuffer buffer) {
        // A buffer shorter than one byte per keyframe is ignored. Otherwise bytes are read in
        // order from the current position and converted as unsigned.
        if (buffer.remaining() >= keyframes.size()) {
            for (Keyframe f : keyframes) {
                float val = ChannelConverter.unsignedByteToFloat(buffer.get());
                f.setValue(val);
            }
        }
    }

    @Override
    public float[] getValues(int index) {
        return new float[] {keyframes.get(index).getValue()};
    }

    public float getMin() {
        float min = 0.0f;
        for (int i = 0; i < keyframes.size(); i++) {
            float val = keyframes.get(i).getValue();
            // min takes the first value while it is still 0, and after that only smaller positive
            // values. Values [0, 0.5, 0.3] give 0.3, and an all-zero track gives 0.
            if (min == 0.0f || val > 0 && val < min) {
                min = keyframes.get(i).getValue();
            }
        }
        return min;
    }

    public float getValue(int index) {
        return keyframes.get(index).getValue();
    }

    public void applyGlobal(LightState inputState) {
        for (Keyframe f : keyframes) {
            f.setValue(inputState.brightness);
        }
    }

    public float getMax() {
        // An empty track reports 1 as its maximum.
        if (keyframes.isEmpty()) return 1;
        float max = keyframes.get(0).getValue();
        for (int i = 0; i < keyframes.size(); i++) {
            if (keyframes.get(i).getValue() > max) {
                max = keyframes.get(i).getValue();
            }
        }
        return max;
    }

    @Override
    public int getPacked(int index) {
        Keyframe f = keyframes.get(index);
        // Each call builds a ColorTemperature from packing and passes the keyframe's value in as
        // the brightness.
        return new ColorTemperature(packing).toArgb(f.getValue());
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    public float getAverage() {
        if (keyframes.isEmpty()) return 0;
        float total = 0;
        for (int i = 0; i < keyframes.size(); i++) {
            total += keyframes.get(i).getValue();
        }
        return total / (float)keyframes.size();
    }

    public boolean isFlat() {
        boolean empty = true;
        for (Keyframe f : keyframes) {
            // Only values above 0.1 count, and an empty track is flat.
            if (f.getValue() > 0.1) empty = false;
        }
        return empty;
    }

    public FloatTrack copy() {
        return new FloatTrack(this);
    }
}
