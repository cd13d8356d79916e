/*
 * A scalar track sample tagged with its flat index. setValue clamps to 0..1, so 1.4 becomes 1 and
 * -0.2 becomes 0.
 */
package eu.welsara.welsara.model.timeline.keyframe;

public class Keyframe {
    public int index;
    private float value;

    public Keyframe(int index) {
        this.index = index;
        this.value = 0;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = Math.max(0, Math.min(value, 1));
    }
}
