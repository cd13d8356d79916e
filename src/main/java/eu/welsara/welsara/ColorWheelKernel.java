package eu.welsara.welsara;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import eu.welsara.welsara.model.color.HueSaturationColor;

/**
 * Renders the hue wheel the colour picker shows: the hue turns with the angle (as
 * ColorWheelViewUp reads it), the saturation grows from the centre to the rim.
 */
public class ColorWheelKernel {
    private int size;

    public ColorWheelKernel(RenderScript renderScript) {
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** Fills the square RGBA_8888 allocation. */
    public void render(Allocation out) {
        WheelPixels.render(out, size, (x, y, distance) -> {
            float hue = (float) ((Math.atan2(y, x) + Math.PI / 6 + Math.PI) / (2 * Math.PI)) % 1;
            return new HueSaturationColor(hue, distance).toArgb(1f);
        });
    }
}
