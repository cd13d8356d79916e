/*
 * Binds LinkSceneView's linkOverlay on top of the base SceneView bindings, and unbinds it before
 * handing off to the base unbind. A missing linkOverlay id in the item layout throws at bind time.
 */
package eu.welsara.welsara.view.link;

import android.view.View;

import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.SceneView_ViewBinding;

public class LinkLampFragment$LinkSceneView_ViewBinding extends SceneView_ViewBinding {
  private LinkLampFragment.LinkSceneView target;

  public LinkLampFragment$LinkSceneView_ViewBinding(LinkLampFragment.LinkSceneView target,
      View source) {
    super(target, source);

    this.target = target;

    target.linkOverlay = Utils.findRequiredView(source, R.id.linkOverlay, "field 'linkOverlay'");
  }

  @Override
  public void unbind() {
    LinkLampFragment.LinkSceneView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw instead of running the base unbind
    // twice.
    this.target = null;

    target.linkOverlay = null;

    super.unbind();
  }
}
