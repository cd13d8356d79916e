/*
 * Tests the intensity FloatTrack and colour EncodedTrack that LrFLampConfig builds, and the
 * ChannelConverter they rely on. Tracks are filled with applyGlobal, applyStep or single keyframes
 * and written with toBuffer. They are read back with fromBuffer into a fresh track from the same
 * config, so both sides share one layout. Other tests cover buffers too short to read, eraser
 * steps, interpolation of colours and frames, and cyclic resampling.
 */
package eu.welsara.welsara.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.welsara.welsara.model.color.ColorModel;
import eu.welsara.welsara.model.color.ColorTemperature;
import eu.welsara.welsara.model.color.HueSaturationColor;
import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.model.lamp.lightmodels.LrFLampConfig;
import eu.welsara.welsara.model.timeline.encoded.EncodedTrack;
import eu.welsara.welsara.model.timeline.encoded.Frame;
import eu.welsara.welsara.model.timeline.keyframe.FloatTrack;
import eu.welsara.welsara.util.ChannelConverter;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracksTest {
    /**
     * One step of an 8-bit channel, the tolerance wherever a value has passed through a byte.
     */
    private static final float BYTE = 1 / 255f;

    @Test
    public void intensityTrackRoundTripsThroughItsBufferAndPacksItsTemperature() {
        FloatTrack track = new LrFLampConfig().getIntensity();
        // Every keyframe becomes 0.5 at 3000 K, keyframe 7 is then raised to 1, and applyParams
        // swaps the colour to 4000 K, which the copy shows as its packing.
        track.applyGlobal(LightState.create(new ColorTemperature(3000), 0.5f));
        track.keyframes.get(7).setValue(1f);
        track.applyParams(LightState.ofColor(new ColorTemperature(4000)));

        ByteBuffer buffer = track.toBuffer();
        assertEquals(84, buffer.remaining());
        FloatTrack read = new LrFLampConfig().getIntensity();
        read.fromBuffer(buffer);
        // 1 survives a byte exactly (255 steps), but 0.5 is 127.5 steps, so keyframe 8 is only
        // checked to within BYTE.
        assertEquals(1f, read.getValue(7), 0);
        assertEquals(0.5f, read.getValue(8), BYTE);

        FloatTrack copy = track.copy();
        assertEquals(4000, copy.packing);
        // Keyframe 7 packs to the 4000 K colour at full intensity, whose alpha byte is 0xff.
        assertEquals(new ColorTemperature(4000).toArgb(1f), copy.getPacked(7));
        assertEquals(0xff, copy.getPacked(7) >>> 24);
    }

    @Test
    public void shortBufferLeavesTracksUnchanged() {
        // The buffers are one short or more of what toBuffer writes (10 < 84, 63 < 64); fromBuffer
        // must then leave the values set beforehand.
        FloatTrack intensity = new LrFLampConfig().getIntensity();
        intensity.applyGlobal(LightState.create(new ColorTemperature(3000), 0.5f));
        intensity.fromBuffer(ByteBuffer.allocate(10));
        assertEquals(0.5f, intensity.getValue(0), 0);

        EncodedTrack color = new LrFLampConfig().getColor();
        color.applyGlobal(LightState.create(new ColorTemperature(3000), 0.5f));
        color.fromBuffer(ByteBuffer.allocate(63));
        assertEquals(0.5f, color.getValue(15), 0);
    }

    @Test
    public void colourTrackRoundTripsBothKindsThroughTheCodec() {
        EncodedTrack track = new LrFLampConfig().getColor();
        // Frame 0 gets a full hue-saturation colour and frame 1 3500 K at 0.4; frame 2 is never
        // set and must read back 0.
        track.applyStep(LightState.create(new HueSaturationColor(0.5f, 1f), 1f), 1f, 0);
        track.applyStep(LightState.create(new ColorTemperature(3500), 0.4f), 1f, 1);

        ByteBuffer buffer = track.toBuffer();
        assertEquals(64, buffer.remaining());
        EncodedTrack read = new LrFLampConfig().getColor();
        read.fromBuffer(buffer);

        HueSaturationColor hue = (HueSaturationColor) read.frames.get(0).value;
        // Hue is checked to within a byte step, while saturation and weight of 1 come back exact.
        assertEquals(0.5f, hue.hue, BYTE);
        assertEquals(1f, hue.saturation, 0);
        assertEquals(1f, read.getValue(0), 0);
        assertEquals(3500, read.frames.get(1).value.getTemperature());
        assertEquals(0.4f, read.getValue(1), BYTE);
        assertEquals(0f, read.getValue(2), 0);
    }

    @Test
    public void eraserTakesLightAway() {
        EncodedTrack color = new LrFLampConfig().getColor();
        color.applyGlobal(LightState.create(new ColorTemperature(3000), 1f));
        // The default state used as a step with strength 0.25 erases: 1 − 0.25 leaves 0.75 in both
        // kinds of track.
        color.applyStep(LightState.defaultState(), 0.25f, 3);
        assertEquals(0.75f, color.getValue(3), 1e-6);

        FloatTrack intensity = new LrFLampConfig().getIntensity();
        intensity.applyGlobal(LightState.create(new ColorTemperature(3000), 1f));
        intensity.applyStep(LightState.defaultState(), 0.25f, 3);
        assertEquals(0.75f, intensity.getValue(3), 1e-6);
    }

    @Test
    public void coloursInterpolateWithinTheirKind() {
        // 2700 + (4000 − 2700) × 0.5 = 3350.
        assertEquals(3350, ColorModel.interpolate(new ColorTemperature(2700), new ColorTemperature(4000), 0.5f).getTemperature());

        // hue takes the short way round the circle
        HueSaturationColor hue = (HueSaturationColor) ColorModel.interpolate(
                new HueSaturationColor(0.9f, 0f), new HueSaturationColor(0.2f, 1f), 0.5f);
        // From 0.9 to 0.2 the short way is 0.3 through 1.0, half of it gives 1.05, which wraps to
        // 0.05; the long way would give 0.55.
        assertEquals(0.05f, hue.hue, 1e-5);
        assertEquals(0.5f, hue.saturation, 1e-6);

        ColorModel white = new ColorTemperature(3000);
        // Colours of different kinds are not mixed; the very first instance comes back.
        assertTrue(ColorModel.interpolate(white, new HueSaturationColor(0, 1), 0.25f) == white);

        Frame a = new Frame(0);
        a.setValue(new ColorTemperature(2700));
        a.setWeight(0.8f);
        Frame b = new Frame(1);
        b.setValue(new ColorTemperature(4000));
        b.setWeight(0.4f);
        Frame mix = new Frame(2);
        mix.interpolate(a, b, 0.25f);
        // Weight 0.8 + (0.4 − 0.8) × 0.25 = 0.7, and temperature 2700 + 1300 × 0.25 = 3025.
        assertEquals(0.7f, mix.getWeight(), 1e-6);
        assertEquals(3025, mix.value.getTemperature());
    }

    @Test
    public void resampleShiftsFramesCyclically() {
        EncodedTrack color = new LrFLampConfig().getColor();
        color.applyStep(LightState.create(new ColorTemperature(3000), 1f), 1f, 8);
        // The lit frame 8 ends at frame 0 and frame 8 goes dark, so the shift wraps around the
        // track's end rather than clipping.
        color.resample(0.5f);
        assertEquals(1f, color.getValue(0), 0);
        assertEquals(0f, color.getValue(8), 0);
    }

    @Test
    public void channelValuesConvertToBytesAndBack() {
        assertEquals(255, ChannelConverter.floatToByte(1f));
        // 0.999 × 255 = 254.745 is not rounded up, and values outside 0..1 clamp to 0 or 255; byte
        // −1 and short −1 read as unsigned full scale.
        assertEquals(254, ChannelConverter.floatToByte(0.999f));
        assertEquals(0, ChannelConverter.floatToByte(-2f));
        assertEquals(255, ChannelConverter.floatToByte(7f));
        assertEquals(1f, ChannelConverter.unsignedByteToFloat((byte) -1), 0);
        assertEquals(65535, ChannelConverter.floatToShort(1f));
        assertEquals(1f, ChannelConverter.unsignedShortToFloat((short) -1), 0);
    }
}
