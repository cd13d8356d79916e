/*
 * Assigns the recyclerView field of any SettingsItemFragment subclass from the layout id
 * recyclerView. It fails if the view is missing or of another type. unbind clears the field and
 * may run only once.
 */
package eu.welsara.welsara.view.settings.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsItemFragment_ViewBinding implements Unbinder {
  private SettingsItemFragment target;

  public SettingsItemFragment_ViewBinding(SettingsItemFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SettingsItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
