package eu.welsara.welsara;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import eu.welsara.welsara.model.color.ColorTemperature;

/**
 * Renders the white wheel the temperature picker shows: warm (2700 K) on the left to neutral
 * (4000 K) on the right, as ColorWheelViewDown reads it, brighter towards the rim.
 */
public class SceneKernel {
    private int size;

    public SceneKernel(RenderScript renderScript) {
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** Fills the square RGBA_8888 allocation. */
    public void render(Allocation out) {
        WheelPixels.render(out, size, (x, y, distance) -> {
            float mix = (float) Math.abs(Math.atan2(y, -x) / Math.PI);
            return new ColorTemperature((int) (mix * (ColorTemperature.NEUTRAL - ColorTemperature.WARM)
                    + ColorTemperature.WARM)).toArgb(0.25f + 0.75f * distance);
        });
    }
}
