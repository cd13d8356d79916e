/*
 * Stand-in for the host's renderer (RenderScript, not run under Robolectric): a Robolectric shadow
 * that does the work in plain Java.
 */
package eu.welsara.welsara.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** A plain-Java box blur standing in for the RenderScript intrinsic. */
@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
  public float radius = 5f;
  private ShadowAllocation input;

  @Implementation
  protected static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
    return reflector(BlurReflector.class).create(rs, e);
  }

  @Implementation
  protected void setRadius(float radius) {
    // Out-of-range radii raise a plain IllegalArgumentException here, whereas Android's
    // ScriptIntrinsicBlur throws RSIllegalArgumentException, a RuntimeException that is not an
    // IllegalArgumentException, so a catch written for one type misses the other.
    if (radius <= 0 || radius > 25) throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
    this.radius = radius;
  }

  @Implementation
  protected void setInput(Allocation ain) {
    input = Shadow.extract(ain);
  }

  @Implementation
  protected void forEach(Allocation aout) {
    ShadowAllocation out = Shadow.extract(aout);
    int w = input.width, h = input.height, r = Math.round(radius);
    int[] src = input.pixels;
    int[] dst = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        long a = 0, red = 0, g = 0, b = 0, n = 0;
        for (int yy = Math.max(0, y - r); yy <= Math.min(h - 1, y + r); yy++) {
          for (int xx = Math.max(0, x - r); xx <= Math.min(w - 1, x + r); xx++) {
            int c = src[yy * w + xx];
            a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
          }
        }
        dst[y * w + x] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
      }
    }
    System.arraycopy(dst, 0, out.pixels, 0, Math.min(dst.length, out.pixels.length));
  }

  @ForType(ScriptIntrinsicBlur.class)
  interface BlurReflector {
    @Static
    @Direct
    ScriptIntrinsicBlur create(RenderScript rs, Element e);
  }
}
