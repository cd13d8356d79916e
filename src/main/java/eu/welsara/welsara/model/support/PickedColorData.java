/*
 * Turns a color model into a flat record for serialization. create picks the subclass by the
 * model's runtime type: white carries a temperature, and hsb carries byte-scaled hue and
 * saturation. Both put an optional byte-scaled weight in b, and cs names which kind the record is.
 */
package eu.welsara.welsara.model.support;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.model.color.ColorModel;
import eu.welsara.welsara.model.color.ColorTemperature;
import eu.welsara.welsara.model.color.HueSaturationColor;
import eu.welsara.welsara.util.ChannelConverter;

@DoNotStrip
public class PickedColorData {
    /**
     * t takes getTemperature() as it is, with no byte scaling.
     */
    @DoNotStrip public static class PickedColorWhiteData extends PickedColorData {
        // color temperature
        public Integer t;

        public PickedColorWhiteData(ColorTemperature color, Float weight) {
            this.cs = "white";
            this.t = color.getTemperature();

            if (weight != null) {
                this.b = ChannelConverter.floatToByte(weight);
            }
        }
    }

    @DoNotStrip public static class PickedColorHSData extends PickedColorData {
        // hue
        public Integer h;
        // saturation
        public Integer s;

        public PickedColorHSData(HueSaturationColor color, Float weight) {
            this.cs = "hsb";
            this.h = ChannelConverter.floatToByte(color.hue);
            this.s = ChannelConverter.floatToByte(color.saturation);

            if (weight != null) {
                this.b = ChannelConverter.floatToByte(weight);
            }
        }
    }

    /**
     * Leaves b null. Any other ColorModel type gives null, so callers may end up storing null
     * entries.
     */
    public static PickedColorData create(ColorModel color) {
        if (color instanceof HueSaturationColor) {
            return new PickedColorHSData((HueSaturationColor) color, null);
        } else if (color instanceof ColorTemperature) {
            return new PickedColorWhiteData((ColorTemperature) color, null);
        }

        return null;
    }

    /**
     * The float is boxed on the way in and is never null, so the returned record always has b set.
     */
    public static PickedColorData create(ColorModel color, float weight) {
        if (color instanceof HueSaturationColor) {
            return new PickedColorHSData((HueSaturationColor) color, weight);
        } else if (color instanceof ColorTemperature) {
            return new PickedColorWhiteData((ColorTemperature) color, weight);
        }

        return null;
    }

    /**
     * Either white or hsb, set by the subclass constructors; it stays null on a bare instance.
     */
    public String cs;
    // weight
    public Integer b = null;
}
