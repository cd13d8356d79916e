package eu.welsara.welsara.model.color;

/**
 * The colour of a segment: a white of some temperature, or a hue.
 */
public abstract class ColorModel {
    /**
     * Blends a into b by alpha (0 gives a, 1 gives b). Two colours of different kinds are not
     * mixed: the nearer one is taken.
     */
    public static ColorModel interpolate(ColorModel a, ColorModel b, float alpha) {
        if (a instanceof ColorTemperature && b instanceof ColorTemperature) {
            int ta = a.getTemperature();
            return new ColorTemperature(Math.round(ta + (b.getTemperature() - ta) * alpha));
        }
        if (a instanceof HueSaturationColor && b instanceof HueSaturationColor) {
            HueSaturationColor ha = (HueSaturationColor) a;
            HueSaturationColor hb = (HueSaturationColor) b;
            // hue is circular: go the short way round
            float delta = hb.hue - ha.hue;
            if (delta > 0.5f) delta -= 1;
            if (delta < -0.5f) delta += 1;
            float hue = (ha.hue + delta * alpha + 1) % 1;
            return new HueSaturationColor(hue, ha.saturation + (hb.saturation - ha.saturation) * alpha);
        }
        return alpha < 0.5f ? a : b;
    }

    /** The channel values of this colour at the given weight, the weight first. */
    public abstract float[] toFloatArray(float weight);

    /** Opaque colour, with the weight (0..1) as its alpha. */
    public abstract int toArgb(float weight);

    /** The white temperature in kelvin that this colour stands for. */
    public int getTemperature() {
        return ColorTemperature.WARM;
    }

    static int argb(float weight, float r, float g, float b) {
        return (Math.round(Math.max(0, Math.min(weight, 1)) * 255) << 24)
                | (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }
}
