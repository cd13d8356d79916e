package eu.welsara.welsara.model.cache;

/**
 * Change to a color channel.
 */
public class ColorChange extends PendingChange {
    /**
     * index is the segment recordChange uses as the batch key.
     */
    public ColorChange(int index, float[] values, float level) {
        super(index, values, level);
    }
}
