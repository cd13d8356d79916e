/*
 * Stand-in for the host's renderer (RenderScript, not run under Robolectric): a Robolectric shadow
 * that does the work in plain Java.
 */
package eu.welsara.welsara.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** An Allocation backed by an int[] of ARGB pixels instead of RenderScript memory. */
@Implements(Allocation.class)
public class ShadowAllocation {
  @RealObject Allocation realAllocation;
  int width;
  int height;
  int[] pixels;

  @Implementation
  protected static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
    Allocation a = reflector(AllocationReflector.class).createFromBitmap(rs, b); // real object, stub handles
    ShadowAllocation s = Shadow.extract(a);
    s.width = b.getWidth();
    s.height = b.getHeight();
    s.pixels = new int[s.width * s.height];
    s.copyFrom(b);
    return a;
  }

  @Implementation
  protected void copyFrom(Bitmap b) {
    b.getPixels(pixels, 0, width, 0, 0, width, height);
  }

  /** RGBA_8888 bytes, four a pixel, as a kernel writes them. */
  @Implementation
  protected void copyFrom(byte[] rgba) {
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = (rgba[i * 4 + 3] & 0xff) << 24 | (rgba[i * 4] & 0xff) << 16 | (rgba[i * 4 + 1] & 0xff) << 8 | (rgba[i * 4 + 2] & 0xff);
    }
  }

  @Implementation
  protected void copyTo(Bitmap b) {
    b.setPixels(pixels, 0, width, 0, 0, width, height);
  }

  /** Nothing to free: the pixels are plain Java memory. */
  @Implementation
  protected void destroy() {
  }

  @ForType(Allocation.class)
  interface AllocationReflector {
    @Static
    @Direct
    Allocation createFromBitmap(RenderScript rs, Bitmap b);
  }
}
