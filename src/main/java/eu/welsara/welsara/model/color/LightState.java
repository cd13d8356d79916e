package eu.welsara.welsara.model.color;

/**
 * The brush that paints a scene: a colour and a brightness. With {@code on} set it is the eraser,
 * which takes light away.
 */
public class LightState {
    public boolean on;
    public ColorModel color;
    public float brightness;

    public LightState(boolean on, ColorModel color, float brightness) {
        this.on = on;
        this.color = color;
        this.brightness = brightness;
    }

    public static LightState create(ColorModel color, float brightness) {
        return new LightState(false, color, brightness);
    }

    public static LightState ofColor(ColorModel color) {
        return create(color, 1f);
    }

    public static LightState ofWarm() {
        return ofColor(new ColorTemperature(ColorTemperature.WARM));
    }

    public static LightState ofNeutral() {
        return ofColor(new HueSaturationColor(0f, 0f));
    }

    /** The eraser. */
    public static LightState defaultState() {
        return new LightState(true, new ColorTemperature(ColorTemperature.WARM), 0f);
    }
}
