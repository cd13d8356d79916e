/*
 * Supplies the Segments base with two weights, 0.8 and 10, and two sizes, 0 and 16.
 */
package eu.welsara.welsara.model.lamp.lightmodels;

import eu.welsara.welsara.model.source.Segments;

import java.util.Arrays;
import java.util.List;

public class IndirectLightParams extends Segments {
    @Override protected List<Float> getWeights() {
        return Arrays.asList(0.8f, 10f);
    }

    @Override protected List<Integer> getSizes() {
        return Arrays.asList(0, 16);
    }
}
