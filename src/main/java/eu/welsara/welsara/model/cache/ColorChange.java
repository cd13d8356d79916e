package eu.welsara.welsara.model.cache;

/**
 * Change to a color channel.
 */
public class ColorChange extends PendingChange {
    /**
     * frame is the animation speed recordChange uses as the batch key.
     */
    public ColorChange(int frame, float[] encoded, float value) {
        super(frame, encoded, value);
    }
}
