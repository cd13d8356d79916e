/*
 * Maps groups of consecutive flat indices, where each group's size comes from the subclass's
 * getSizes list and a group starts right after the sum of all earlier sizes. Subclasses also
 * supply weights, which scaleTo rescales proportionally to a chosen total.
 */
package eu.welsara.welsara.model.source;

import java.util.ArrayList;
import java.util.List;

public abstract class Segments {
    /**
     * Adds up the sizes of every earlier group, so with sizes [3, 5, 2] group 2 starts at 8; the
     * loop runs once per preceding group on each call.
     */
    private int startOf(int group) {
        int start = 0;
        for (int i = 0; i < group; i++) {
            start += getSizes().get(i);
        }
        return start;
    }
    public int getLength(int group) {
        return getSizes().get(group);
    }
    public int getIndex(int group, int offset) {
        return startOf(group) + offset;
    }
    protected abstract List<Float> getWeights();
    // scales the weights so that they add up to newTotal
    public List<Float> scaleTo(float newTotal) {
        List<Float> weights = getWeights();
        float total = 0;
        for (Float width : weights) {
            total += width;
        }
        // Weights that sum to zero make the float division yield Infinity or NaN, and every
        // returned weight follows.
        float scale = newTotal / total;
        List<Float> newWidths = new ArrayList<>();
        for (Float width : weights) {
            newWidths.add(width * scale);
        }
        return newWidths;
    }

    protected abstract List<Integer> getSizes();
    /**
     * With sizes [3, 5, 2], group 1 yields [3, 4, 5, 6, 7], and an empty group yields an empty
     * list.
     */
    public List<Integer> getIndices(int group) {
        int length = getSizes().get(group);
        int start = startOf(group);
        List<Integer> indices = new ArrayList<>();
        for (int i = start; i < start + length; i++) {
            indices.add(i);
        }
        return indices;
    }
    public int getGroupCount() {
        return getSizes().size();
    }
}
