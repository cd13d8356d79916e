package eu.welsara.welsara;

import android.renderscript.Allocation;

/**
 * Fills a square RGBA_8888 allocation with a disc: each pixel inside it gets the colour a function
 * gives for its position (x, y in -1..1, y up) and its distance from the centre.
 */
final class WheelPixels {
    interface Shader {
        int argb(float x, float y, float distance);
    }

    private WheelPixels() {
    }

    static void render(Allocation out, int size, Shader shader) {
        byte[] rgba = new byte[size * size * 4];
        float radius = size / 2f;
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                float x = (column + 0.5f - radius) / radius;
                float y = (radius - row - 0.5f) / radius;
                float distance = (float) Math.sqrt(x * x + y * y);
                int argb = distance <= 1 ? shader.argb(x, y, distance) : 0;
                int i = (row * size + column) * 4;
                rgba[i] = (byte) (argb >> 16);
                rgba[i + 1] = (byte) (argb >> 8);
                rgba[i + 2] = (byte) argb;
                rgba[i + 3] = (byte) (argb >>> 24);
            }
        }
        out.copyFrom(rgba);
    }
}
