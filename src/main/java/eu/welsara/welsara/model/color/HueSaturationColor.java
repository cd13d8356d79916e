/*
 * Stores a colour by hue and saturation: toFloatArray sends weight, hue and saturation, and toArgb
 * draws it as HSV at full value.
 */
package eu.welsara.welsara.model.color;

/**
 * A colour by hue and saturation, both 0..1.
 */
public class HueSaturationColor extends ColorModel {
    public float hue;
    public float saturation;

    public HueSaturationColor(float hue, float saturation) {
        this.hue = hue;
        this.saturation = saturation;
    }

    @Override
    public float[] toFloatArray(float weight) {
        return new float[] {weight, hue, saturation};
    }

    @Override
    public int toArgb(float weight) {
        // HSV with full value
        float h = ((hue % 1) + 1) % 1 * 6;
        // The hue is wrapped into 0..1, even when negative, then scaled to six sectors. Hue 0.25
        // gives h 1.5, sector 1 and f 0.5, so with saturation 1 the colour is (0.5, 1, 0).
        int sector = (int) h;
        float f = h - sector;
        float p = 1 - saturation, q = 1 - saturation * f, t = 1 - saturation * (1 - f);
        switch (sector) {
            case 0: return argb(weight, 1, t, p);
            case 1: return argb(weight, q, 1, p);
            case 2: return argb(weight, p, 1, t);
            case 3: return argb(weight, p, q, 1);
            case 4: return argb(weight, t, p, 1);
            default: return argb(weight, 1, p, q);
        }
    }
}
