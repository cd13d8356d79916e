package eu.welsara.welsara.model.cache;

/**
 * One segment's change, waiting to be sent to the lamp.
 */
public abstract class PendingChange {
    /** Segment index of the change. */
    public final int index;
    /** The segment's channel values after the change. */
    public final float[] values;
    private final float level;

    public PendingChange(int index, float[] values, float level) {
        this.index = index;
        this.values = values;
        this.level = level;
    }

    public float getLevel() {
        return level;
    }
}
