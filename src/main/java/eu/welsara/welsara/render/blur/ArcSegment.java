/*
 * Builds a closed ring-sector outline centred on the origin from a ring radius, half its
 * thickness, and a sweep and start angle in radians.
 */
package eu.welsara.welsara.render.blur;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class ArcSegment {
    public PointF center;
    public float radius;
    public float halfWidth;
    public float angle;
    public float sweep;

    public Path toPath() {
        float outer = radius + halfWidth;
        float inner = radius - halfWidth;

        // radians to degrees
        float arcAngle = sweep * 57.295776F;
        RectF outerRect = new RectF(-outer, -outer, outer, outer);
        RectF innerRect = new RectF(-inner, -inner, inner, inner);

        Path path = new Path();
        // The outer arc runs from 0 to -sweep degrees and the inner arc runs back to 0, and close
        // joins their ends into a band.
        path.arcTo(outerRect, 0, -arcAngle);
        path.arcTo(innerRect, -arcAngle, arcAngle);
        path.close();

        float startAngle = sweep / 4 - angle;
        Matrix rot = new Matrix();
        rot.setRotate(startAngle * 57.295776F);
        path.transform(rot);
        return path;
    }
}
