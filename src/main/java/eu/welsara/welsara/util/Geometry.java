/*
 * Small float helpers for angles and 2D vectors; the vector functions return new PointF objects
 * and leave their inputs unchanged.
 */
package eu.welsara.welsara.util;

import android.graphics.PointF;

public class Geometry {

    public static float log2(float num) {
        return (float)(Math.log(num) / Math.log(2));
    }

    public static float clamp(float a, float min, float max) {
        return Math.max(min, Math.min(a, max));
    }

    /**
     * The result lies in [0, 360): 370 becomes 10 and -30 becomes 330.
     */
    public static float wrapDegrees360(float degrees) {
        while (degrees >= 360) degrees -= 360;
        while (degrees < 0) degrees += 360;
        return degrees;
    }

    /**
     * The result lies in (-180, 180]: 190 becomes -170 and -180 becomes 180.
     */
    public static float wrapDegrees180(float degrees) {
        while (degrees > 180) degrees -= 360;
        while (degrees <= -180) degrees += 360;
        return degrees;
    }

    public static float toRadians(float degrees) {
        return (float)(degrees * 0.017453292519943295);
    }

    public static float length(final PointF v) {
        return (float)Math.sqrt(v.x * v.x + v.y * v.y);
    }

    /**
     * A zero-length vector is scaled by 1, so it comes back as a new (0, 0) instead of causing a
     * division by zero.
     */
    public static PointF normalize(final PointF v) {
        final float l = length(v);

        return scale(v, (l != 0.0f) ? (1.0f / l) : 1.0f
        );
    }

    public static PointF scale(final PointF v, final float s) {
        return new PointF(v.x * s, v.y * s);
    }

    public static PointF subtract(final PointF a, final PointF b) {
        return new PointF(a.x - b.x, a.y - b.y);
    }

}
