/*
 * Tests SegmentMap as built from DirectLightParams: how many arc segments it holds, their radius
 * and sweep, and which ones a stroke finds. stroke runs collectAlongLine between two points in the
 * map's coordinates, where 1 is the lamp's rim, and gathers the reported segment indices.
 */
package eu.welsara.welsara.render.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import eu.welsara.welsara.model.lamp.lightmodels.DirectLightParams;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentMapTest {
    private static Set<Integer> stroke(SegmentMap map, PointF start, PointF end) {
        // A TreeSet keeps the indices sorted so a failure message lists them in order; the
        // callback's state is not used.
        Set<Integer> ids = new TreeSet<>();
        map.collectAlongLine(start, end, new SegmentMap.SegmentCallback() {
            @Override public void onSegment(int index, float state) {
                ids.add(index);
            }
        });
        return ids;
    }

    @Test
    public void ringsHoldTheirGroupsSegments() {
        SegmentMap map = new SegmentMap(new DirectLightParams());
        // Groups start at 0, 3, 9, 18, 30, 45 and 63, holding 3, 6, …, 21 segments, and 3 + 6 + …
        // + 21 = 84.
        assertEquals(84, map.segmentCount());
        // widths 0.5:1:...:1 scaled to 1; the group of 3 is the first ring with segments
        ArcSegment first = map.getSegment(0);
        // The radius is the middle of the first ring: the 0.5-wide centre plus half the ring's own
        // width of 1, out of 7.5.
        assertEquals(0.5f / 7.5f + 0.5f / 7.5f, first.radius, 1e-5);
        // Three segments split the first ring into sweeps of 2π/3; segment 63 is in the outer
        // group of 21.
        assertEquals((float) (2 * Math.PI / 3), first.sweep, 1e-5);
        assertEquals((float) (2 * Math.PI / 21), map.getSegment(63).sweep, 1e-5);
    }

    @Test
    public void strokeReachesTheOuterRing() {
        SegmentMap map = new SegmentMap(new DirectLightParams());
        // from the first ring out to the rim along the x axis: segment 0 of each group
        Set<Integer> ids = stroke(map, new PointF(0.1f, 0), new PointF(0.99f, 0));
        // Each start index is segment 0 of its group, the one the positive x axis crosses.
        for (int start : new int[] {0, 3, 9, 18, 30, 45, 63}) {
            assertTrue(ids + " lacks " + start, ids.contains(start));
        }
    }

    @Test
    public void strokeOutsideTheLampFindsNothing() {
        SegmentMap map = new SegmentMap(new DirectLightParams());
        assertTrue(stroke(map, new PointF(1.2f, 0), new PointF(1.5f, 0)).isEmpty());
    }
}
