/*
 * Binds the brightness scale item holder's innerView child, and clears it again on unbind; a
 * second unbind throws because target is already null.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class EditToolBrightness$RecyclerViewHolder_ViewBinding implements Unbinder {
  private EditToolBrightness.RecyclerViewHolder target;

  public EditToolBrightness$RecyclerViewHolder_ViewBinding(EditToolBrightness.RecyclerViewHolder target,
      View source) {
    this.target = target;

    // Throws if the item layout has no view with this id.
    target.innerView = Utils.findRequiredView(source, R.id.innerView, "field 'innerView'");
  }

  @Override
  public void unbind() {
    EditToolBrightness.RecyclerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.innerView = null;
  }
}
