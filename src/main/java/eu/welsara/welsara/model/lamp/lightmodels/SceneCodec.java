/*
 * Converts a colour and its weight to bytes and back for EncodedTrack. decode reads the fields in
 * the order encode writes them and returns the colour paired with its weight.
 */
package eu.welsara.welsara.model.lamp.lightmodels;

import android.util.Pair;

import eu.welsara.welsara.model.color.ColorModel;
import eu.welsara.welsara.model.color.ColorTemperature;
import eu.welsara.welsara.model.color.HueSaturationColor;
import eu.welsara.welsara.model.timeline.encoded.EncodedTrack;
import eu.welsara.welsara.util.ChannelConverter;

import java.nio.ByteBuffer;

/**
 * Wire format of one colour frame, four bytes: the weight, the kind (0 white, 1 hue), then the
 * white's temperature in kelvin (unsigned short, the buffer's order), or the hue and saturation.
 */
public class SceneCodec implements EncodedTrack.Codec {
    private static final byte WHITE = 0;
    private static final byte HUE = 1;

    @Override
    public Pair<ColorModel, Float> decode(ByteBuffer buffer) {
        // The weight comes first, one unsigned byte turned into a float by ChannelConverter.
        float weight = ChannelConverter.unsignedByteToFloat(buffer.get());
        ColorModel color;
        // Any kind byte other than 1 is read as a white, so an unknown kind still takes the next
        // two bytes as a temperature.
        if (buffer.get() == HUE) {
            float hue = ChannelConverter.unsignedByteToFloat(buffer.get());
            color = new HueSaturationColor(hue, ChannelConverter.unsignedByteToFloat(buffer.get()));
        } else {
            // The mask reads the short as unsigned, so the bytes 0xFFFF give 65535 K, not -1.
            color = new ColorTemperature(buffer.getShort() & 0xffff);
        }
        return new Pair<>(color, weight);
    }

    @Override
    public void encode(ColorModel value, float weight, ByteBuffer buffer) {
        buffer.put((byte) ChannelConverter.floatToByte(weight));
        if (value instanceof HueSaturationColor) {
            HueSaturationColor hs = (HueSaturationColor) value;
            buffer.put(HUE);
            buffer.put((byte) ChannelConverter.floatToByte(hs.hue));
            buffer.put((byte) ChannelConverter.floatToByte(hs.saturation));
        } else {
            buffer.put(WHITE);
            // Every colour that is not a HueSaturationColor is written as a white through
            // getTemperature. The cast keeps the low 16 bits, so 4000 K goes out as 0x0FA0.
            buffer.putShort((short) value.getTemperature());
        }
    }
}
