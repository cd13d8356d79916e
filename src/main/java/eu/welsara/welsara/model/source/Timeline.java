/*
 * Base type for a light track laid out by a Segments instance. Subclasses keep one value per
 * index, serialize the values to a ByteBuffer, and update them from a LightState either all at
 * once (applyGlobal) or at one index scaled by intensity (applyStep).
 */
package eu.welsara.welsara.model.source;

import eu.welsara.welsara.model.color.LightState;

import java.nio.ByteBuffer;

public abstract class Timeline {
    public interface Easing {
        float execute(float value);
    }
    public Segments segments;
    public abstract ByteBuffer toBuffer();
    public abstract void applyParams(LightState state);
    public abstract void applyStep(LightState inputState, float intensity, int stepIndex);
    public abstract void applyGlobal(LightState inputState);
    public abstract float getMin();
    public abstract float getMax();
    public abstract float[] getValues(int index);
    public abstract float getValue(int index);
    public abstract int getPacked(int index);
}
