package eu.welsara.welsara.model.cache;

/**
 * Change to an intensity channel.
 */
public class IntensityChange extends PendingChange {
    /**
     * frame is the animation speed recordChange uses as the batch key.
     */
    public IntensityChange(int frame, float[] value, float flag) {
        super(frame, value, flag);
    }
}
