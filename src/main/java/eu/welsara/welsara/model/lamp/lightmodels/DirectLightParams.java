/*
 * Supplies the Segments base with eight weights and eight sizes; the first weight is 0.5 and the
 * others are 1, and the sizes rise by 3 from 0.
 */
package eu.welsara.welsara.model.lamp.lightmodels;

import eu.welsara.welsara.model.source.Segments;

import java.util.Arrays;
import java.util.List;

public class DirectLightParams extends Segments {
    @Override protected List<Float> getWeights() {
        return Arrays.asList(0.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f);
    }

    @Override protected List<Integer> getSizes() {
        return Arrays.asList(0, 3, 6, 9, 12, 15, 18, 21);
    }
}
