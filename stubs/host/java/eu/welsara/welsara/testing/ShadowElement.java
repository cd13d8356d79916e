/*
 * Stand-in for the host's renderer (RenderScript, not run under Robolectric): a Robolectric shadow
 * that does the work in plain Java.
 */
package eu.welsara.welsara.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.renderscript.Element;
import android.renderscript.RenderScript;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(Element.class)
public class ShadowElement {
  public static int rgba8888Calls;

  @Implementation
  protected static Element RGBA_8888(RenderScript rs) {
    rgba8888Calls++;
    return reflector(ElementReflector.class).RGBA_8888(rs);
  }

  @ForType(Element.class)
  interface ElementReflector {
    @Static
    @Direct
    Element RGBA_8888(RenderScript rs);
  }
}
