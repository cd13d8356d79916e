/*
 * One sample of an encoded track, pairing a color with a weight that setWeight keeps in 0..1.
 * interpolate resets the frame and feeds two neighbours through accumulate in turn, weighted by 1
 * - alpha and alpha.
 */
package eu.welsara.welsara.model.timeline.encoded;

import eu.welsara.welsara.model.color.ColorModel;
import eu.welsara.welsara.model.color.ColorTemperature;

public class Frame {
    public int index;
    public ColorModel value;
    private float weight;
    public Frame(int i) {
        this.index = i;
        this.value = new ColorTemperature(0);
        this.weight = 0.0f;
    }
    private void accumulate(Frame input, float alpha) {
        // An empty frame takes the input's color outright, and inputs with zero weight are skipped
        // after that. Weights are added without clamping: weights 0.8 and 0.4 at alpha 0.25 give
        // 0.6 + 0.1 = 0.7.
        if (this.weight == 0) {
            this.value = input.value;
            this.weight = input.weight * alpha;
        } else {
            if (input.weight > 0) {
                this.value = ColorModel.interpolate(this.value, input.value, alpha);
                this.weight += input.weight * alpha;
            }
        }
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = Math.max(0, Math.min(weight, 1f));
    }
    public void setValue(ColorModel color) {
        this.value = color;
    }

    public void interpolate(Frame a, Frame b, float alpha) {
        this.value = new ColorTemperature(0);
        this.weight = 0.0f;
        this.accumulate(a, 1 - alpha);
        this.accumulate(b, alpha);
    }
}
