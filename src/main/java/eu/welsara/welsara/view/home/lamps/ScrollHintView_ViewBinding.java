/*
 * Binds ScrollHintView's finger view by id on top of HintView's bindings, and fails at
 * construction if the id is missing. unbind clears it before the parent's, and a repeat unbind
 * throws.
 */
package eu.welsara.welsara.view.home.lamps;

import android.view.View;

import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.HintView_ViewBinding;

public class ScrollHintView_ViewBinding extends HintView_ViewBinding {
  private ScrollHintView target;

  public ScrollHintView_ViewBinding(ScrollHintView target, View source) {
    super(target, source);

    this.target = target;

    target.scrollFinger = Utils.findRequiredView(source, R.id.scroll_finger, "field 'scrollFinger'");
  }

  @Override
  public void unbind() {
    ScrollHintView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollFinger = null;

    super.unbind();
  }
}
