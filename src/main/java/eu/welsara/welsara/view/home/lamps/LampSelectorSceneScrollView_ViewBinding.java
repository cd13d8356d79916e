/*
 * Binds the two views LampSelectorSceneScrollView needs from its inflated layout, on top of the
 * parent class's bindings. Construction fails if either id is missing or the list view has the
 * wrong type. unbind clears these fields before the parent's, and a second unbind throws.
 */
package eu.welsara.welsara.view.home.lamps;

import android.view.View;

import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.scrollselector.SelectorScrollView_ViewBinding;

public class LampSelectorSceneScrollView_ViewBinding extends SelectorScrollView_ViewBinding {
  private LampSelectorSceneScrollView target;

  public LampSelectorSceneScrollView_ViewBinding(LampSelectorSceneScrollView target, View source) {
    super(target, source);

    this.target = target;

    target.mainUI = Utils.findRequiredView(source, R.id.mainUI, "field 'mainUI'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", LampSelectorSceneRecyclerView.class);
  }

  @Override
  public void unbind() {
    LampSelectorSceneScrollView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated call hits the check above.
    this.target = null;

    target.mainUI = null;
    target.recyclerView = null;

    super.unbind();
  }
}
