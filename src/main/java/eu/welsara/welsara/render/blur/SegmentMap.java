/*
 * Lays out concentric rings of arc segments from a Segments model and finds which segment a point
 * lies in. The constructor places the rings outward from the origin using the widths from
 * model.scaleTo(1f), stores one ArcSegment per model index and records each ring's outer radius.
 * Hit testing converts a point to polar form, then picks the ring by those radii and the segment
 * by angle. collectAlongLine walks a line through this lookup and reports every segment it
 * touches.
 */
package eu.welsara.welsara.render.blur;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eu.welsara.welsara.model.source.Segments;

public class SegmentMap {
    private Segments model;
    private List<Float> boundaries = new ArrayList<>();
    private Map<Integer, ArcSegment> segmentsById;

    public SegmentMap(Segments model) {
        this.model = model;

        // Determine the distances between rings
        List<Float> ringWidths = model.scaleTo(1f);

        // Determine the location of and build all the segments
        segmentsById = new HashMap<>();
        float lastRadius = 0;
        // Ring i is centred halfway through its own width past the earlier rings; for example,
        // widths 0.2 and 0.3 give centre radii 0.1 and 0.35.
        for (int i = 0; i < model.getGroupCount(); i++) {
            List<Integer> pindexes = model.getIndices(i);
            float width = ringWidths.get(i);
            float radius = lastRadius + width / 2;
            segmentsById.putAll(buildSegments(i, pindexes, radius, width));
            lastRadius += width;
        }

        // Determine the boundaries between rings
        float last = 0;
        // Cumulative outer radii, 0.2 and 0.5 for that example, read by ringIndex.
        for (float width: ringWidths) {
            last += width;
            boundaries.add(last);
        }
    }

    // Internal helper methods

    private int ringIndex(Polar p) {
        // Returns the first ring whose outer radius exceeds the point's radius. With bounds 0.2
        // and 0.5, radius 0.25 gives ring 1 and 0.5 or more gives -1.
        for (int i = 0; i < boundaries.size(); ++i) {
            if (p.radius < boundaries.get(i)) {
                return i;
            }
        }
        // Point not within any ring
        return -1;
    }

    private Polar toPolar(PointF p) {
        Polar pl = new Polar();
        pl.radius = p.length();
        // Dividing both arguments by the radius leaves the atan2 angle unchanged, and the result
        // lies in -π to π. Radius zero takes angle 0 to avoid dividing by zero.
        if (pl.radius != 0)
            pl.angle = (float) Math.atan2(p.y / pl.radius, p.x / pl.radius);
        else
            pl.angle = 0;
        return pl;
    }

    private final float diagonalStep = (float) Math.sqrt(2);

    private List<PointF> neighborPoints(PointF point, float step) {
        // Diagonal samples move step·√2 along each axis, so they lie 2·step from the point.
        float step2 = step * diagonalStep;
        return Arrays.asList(
                point,
                new PointF(point.x, point.y - step),
                new PointF(point.x, point.y + step),
                new PointF(point.x - step, point.y),
                new PointF(point.x + step, point.y),

                new PointF(point.x - step2, point.y - step2),
                new PointF(point.x + step2, point.y + step2),
                new PointF(point.x - step2, point.y + step2),
                new PointF(point.x + step2, point.y - step2)
        );
    }

    private Map<Integer, ArcSegment> buildSegments(int ring, List<Integer> pindexes, float radius, float width) {
        Map<Integer, ArcSegment> result = new HashMap<>();
        if (!pindexes.isEmpty()) {

            // Segments split the full circle evenly in the order of the model's indices, each
            // starting arcTheta after the previous one.
            float arcTheta = (float) (2 * Math.PI) / pindexes.size();
            int item = 0;
            for (Integer pindex : pindexes) {
                float starta = arcTheta * item;
                float x = radius * (float) Math.cos(starta);
                float y = radius * (float) Math.sin(starta);

                ArcSegment segment = new ArcSegment();
                segment.center = new PointF(x, y);
                segment.halfWidth = width / 2;
                segment.radius = radius;
                segment.angle = starta;
                segment.sweep = arcTheta;

                result.put(pindex, segment);
                item++;
            }
        }
        return result;
    }

    private Set<Integer> collectIds(List<PointF> points) {
        Set<Integer> ids = new HashSet<>();
        for (PointF point : points) {
            Integer id = segmentAt(point);
            if (id != null)
                ids.add(id);
        }
        return ids;
    }

    private Integer segmentAt(PointF point) {
        Polar polar = toPolar(point);
        int ring = ringIndex(polar);
        // Ring 0 and points past the outermost ring never yield a segment.
        if (ring <= 0) {
            // No ring or ring 0
            return null;
        }

        // The result adds an offset to this first index, so the ring's ids must run consecutively
        // from it.
        Integer base = model.getIndex(ring, 0);
        float sweep = segmentsById.get(base).sweep;

        // Shifts by a quarter sweep, as ArcSegment.toPath does. For example, with four segments
        // the sweep is π/2, so angle -π/2 becomes -3π/8, wraps to 13π/8, and floor(3.25) gives
        // base+3.
        polar.angle += sweep / 4;
        if (polar.angle < 0) {
            polar.angle += 2 * Math.PI;
        }

        int segment = (int)Math.floor(polar.angle / sweep);

        return base + segment;
    }

    // API

    public int segmentCount() {
        return segmentsById.size();
    }

    public ArcSegment getSegment(int id) {
        return segmentsById.get(id);
    }

    public abstract static class SegmentCallback {
        public abstract void onSegment(int index, float state);
    }

    public void collectAlongLine(PointF start, PointF end, SegmentCallback callback) {
        PointF delta = new PointF(end.x - start.x, end.y - start.y);
        float distance = delta.length();
        PointF deltaNormalized = new PointF(delta.x / distance, delta.y / distance);

        // Offset of the neighbour samples taken at each step, so segments bordering the line also
        // count.
        final float fill = 0.05f;

        float traveled = 0;
        Set<Integer> all = new HashSet<>(5);
        // Each step advances by the current segment's half width, so narrow rings are sampled more
        // densely. The walk stops early when the point leaves every ring or enters ring 0. start
        // is moved in place, so the caller's point ends where the walk stopped.
        while (traveled <= distance) {
            all.addAll(collectIds(neighborPoints(start, fill)));

            Integer id = segmentAt(start);
            if (id == null) {
                break;
            }
            all.add(id);
            ArcSegment segment = segmentsById.get(id);
            traveled += segment.halfWidth;
            start.x += deltaNormalized.x * segment.halfWidth;
            start.y += deltaNormalized.y * segment.halfWidth;
        }

        // Each touched segment is reported once with state 1, in set iteration order.
        for (Integer id: all) {
            callback.onSegment(id, 1);
        }
    }


    private class Polar {
        public float radius;
        public float angle;
    }
}
