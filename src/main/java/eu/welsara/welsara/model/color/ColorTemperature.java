/*
 * Stores a white as kelvin: toFloatArray sends the weight and the raw kelvin, and toArgb turns it
 * into a preview colour.
 */
package eu.welsara.welsara.model.color;

/**
 * A white, from warm (2700 K) to neutral (4000 K).
 */
public class ColorTemperature extends ColorModel {
    public static final int WARM = 2700;
    public static final int NEUTRAL = 4000;

    private int temperature;

    public ColorTemperature(int kelvin) {
        this.temperature = kelvin;
    }

    @Override
    public int getTemperature() {
        return temperature;
    }

    @Override
    public float[] toFloatArray(float weight) {
        return new float[] {weight, temperature};
    }

    @Override
    public int toArgb(float weight) {
        // warm white (255, 167, 87) to neutral white (255, 206, 166)
        float mix = Math.max(0, Math.min((temperature - WARM) / (float) (NEUTRAL - WARM), 1));
        // Red stays full; at 3350 K mix is 0.5, giving green 186.5/255 and blue 126.5/255 before
        // rounding, and anything past 4000 K clamps to mix 1.
        return argb(weight, 1f, (167 + 39 * mix) / 255f, (87 + 79 * mix) / 255f);
    }
}
