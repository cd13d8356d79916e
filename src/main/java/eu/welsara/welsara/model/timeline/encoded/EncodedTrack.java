/*
 * Holds one color-and-weight frame per index of the layout's second group, encoded into and
 * decoded from a ByteBuffer through a pluggable Codec at four bytes per frame. The copy
 * constructor builds new frames from the same Segments and round-trips the source through toBuffer
 * and fromBuffer, so a copy shares the Segments and Codec but gets its own Frame objects.
 * applyStep, applyGlobal and applyEasing change weights through Frame.setWeight, which clamps them
 * to 0..1, while resample rotates the whole frame list.
 */
package eu.welsara.welsara.model.timeline.encoded;

import android.util.Pair;

import eu.welsara.welsara.model.color.ColorModel;
import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.model.source.Segments;
import eu.welsara.welsara.model.source.Timeline;
import eu.welsara.welsara.util.AppUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class EncodedTrack extends Timeline {
    public interface Codec {
        Pair<ColorModel, Float> decode(ByteBuffer buffer);
        void encode(ColorModel value, float weight, ByteBuffer buffer);
    }
    public List<Frame> frames;
    private Codec codec;
    public EncodedTrack(Segments s, Codec codec) {
        this.segments = s;
        // buildFrames reads s.getLength(1), so a layout with fewer than two groups makes this
        // throw.
        this.frames = buildFrames(this.segments);
        this.codec = codec;
    }

    public EncodedTrack(EncodedTrack track) {
        this.segments = track.segments;
        this.frames = buildFrames(this.segments);
        this.codec = track.codec;
        // fromBuffer decodes through the codec, so this call must stay after the codec field is
        // assigned.
        fromBuffer(track.toBuffer());
    }

    // one frame per index of the second group
    private ArrayList<Frame> buildFrames(Segments s) {
        ArrayList<Frame> frames = new ArrayList<>();
        int groupLength = s.getLength(1);
        for (int i = 0; i < groupLength; i++) {
            frames.add(new Frame(i));
        }
        return frames;
    }


    public ByteBuffer toBuffer() {
        // Capacity is four bytes per frame, so encode must write at most four bytes each or the
        // buffer overflows. Position is reset to 0 so the caller reads from the first frame.
        ByteBuffer buffer = AppUtils.allocateLittleEndian(frames.size() * 4);
        for (Frame f : frames) {
            this.codec.encode(f.value, f.getWeight(), buffer);
        }
        ((Buffer) buffer).position(0);
        return buffer;
    }


    // shifts the frames cyclically by offset (a fraction of their count), blending neighbours
    public void resample(float offset) {
        ArrayList<Frame> frames = buildFrames(segments);
        // With 10 frames and offset 0.25, fPos is 2.5, so output j blends inputs (j+2)%10 and
        // (j+3)%10 half each, and output 9 uses inputs 1 and 2. offset must keep j + fPos
        // non-negative, since a negative remainder would index outside the list.
        float fPos = offset * this.frames.size();
        for (int j = 0; j < this.frames.size(); j++) {
            float sample = j + fPos;
            int sample0 = (int)sample;
            int a = sample0 % this.frames.size();
            int b = (a + 1) % this.frames.size();
            float mu = sample - sample0;
            frames.get(j).interpolate(this.frames.get(a), this.frames.get(b), mu);
        }
        // The results are collected in a separate list so that every blend reads the unshifted
        // frames.
        this.frames = frames;
    }

    public void applyParams(LightState inputState) {

    }

    /**
     * When the state is on, power only lowers the weight. When it is off, the frame takes the
     * state's color and its weight rises by power times brightness: weight 0.3, power 0.5 and
     * brightness 0.8 give 0.7. Both results clamp to 0..1.
     */
    public void applyStep(LightState inputState, float power, int i) {
        if (inputState.on) {
            frames.get(i).setWeight(frames.get(i).getWeight() - power);
        } else {
            frames.get(i).setValue(inputState.color);
            frames.get(i).setWeight(frames.get(i).getWeight() + (power * inputState.brightness));
        }
    }

    public void applyEasing(Easing function) {
        for (Frame f : frames) {
            float val = f.getWeight();
            f.setWeight(function.execute(val));
        }
    }

    public void fromBuffer(ByteBuffer buffer) {
        // A buffer holding less than four bytes per frame is ignored and the frames keep their
        // values. Otherwise the codec reads the frames in order from the buffer's current
        // position.
        if (buffer.remaining() >= frames.size() * 4) {
            for (Frame f : frames) {
                Pair<ColorModel, Float> decoded = this.codec.decode(buffer);
                f.setValue(decoded.first);
                f.setWeight(decoded.second);
            }
        }
    }

    @Override
    public float[] getValues(int index) {
        Frame f = frames.get(index);
        return f.value.toFloatArray(f.getWeight());
    }

    public float getMin() {
        // min takes the first weight while it is still 0, and after that only smaller positive
        // weights. Weights [0, 0.4, 0.2] give 0.2, and an all-zero or empty track gives 0.
        float min = 0.0f;
        for (int i = 0; i < frames.size(); i++) {
            float val = frames.get(i).getWeight();
            if (min == 0.0f || val > 0 && val < min) {
                min = frames.get(i).getWeight();
            }
        }
        return min;
    }

    public float getValue(int index) {
        return frames.get(index).getWeight();
    }

    public void applyGlobal(LightState inputState) {
        for (Frame f : frames) {
            f.setValue(inputState.color);
            f.setWeight(inputState.brightness);
        }
    }

    public float getMax() {
        // An empty track reports 1 as its maximum.
        if (frames.isEmpty()) return 1;
        float max = frames.get(0).getWeight();
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).getWeight() > max) {
                max = frames.get(i).getWeight();
            }
        }
        return max;
    }

    @Override
    public int getPacked(int index) {
        Frame f = frames.get(index);
        return f.value.toArgb(f.getWeight());
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    public float getAverage() {
        if (frames.isEmpty()) return 0;
        float total = 0;
        for (int i = 0; i < frames.size(); i++) {
            total += frames.get(i).getWeight();
        }
        return total / (float)frames.size();
    }

    public boolean isFlat() {
        boolean empty = true;
        for (Frame f : frames) {
            // Only weights above 0.1 count, so an empty track or one at 0.1 everywhere is flat.
            if (f.getWeight() > 0.1) empty = false;
        }
        return empty;
    }

    public EncodedTrack copy() {
        return new EncodedTrack(this);
    }
}
