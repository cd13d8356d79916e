package eu.welsara.welsara.model.cache;

/**
 * Change to an intensity channel.
 */
public class IntensityChange extends PendingChange {
    /**
     * index is the segment recordChange uses as the batch key.
     */
    public IntensityChange(int index, float[] values, float level) {
        super(index, values, level);
    }
}
