/*
 * Stand-in for the host's renderer (RenderScript, not run under Robolectric): a Robolectric shadow
 * that does the work in plain Java.
 */
package eu.welsara.welsara.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.renderscript.RenderScript;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Minimal custom shadow: intercepts RenderScript.create(Context), counts the call and runs the
 * real create(), which reaches internalCreate().
 *
 * <p>It must extend Robolectric's own org.robolectric.shadows.ShadowRenderScript: a class gets one
 * shadow only, and without the built-in one's internalCreate()/rsn*Create() the real code runs
 * against stubbed JNI (every native returns 0) and throws RSDriverException("Failed to create RS
 * context.").
 */
@Implements(RenderScript.class)
public class ShadowRenderScript extends org.robolectric.shadows.ShadowRenderScript {
  public static int createCalls;

  @Implementation
  protected static RenderScript create(Context context) {
    createCalls++;
    return reflector(RenderScriptReflector.class).create(context);
  }

  @ForType(RenderScript.class)
  interface RenderScriptReflector {
    @Static
    @Direct
    RenderScript create(Context context);
  }
}
