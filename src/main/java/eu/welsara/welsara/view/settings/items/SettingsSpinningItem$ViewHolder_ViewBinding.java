/*
 * Connects a SettingsSpinningItem holder to its layout. The constructor fetches the title and
 * description TextViews from the source view, each required to be present, and stores them in the
 * holder. unbind nulls both fields and the target, so a second unbind throws
 * IllegalStateException.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsSpinningItem$ViewHolder_ViewBinding implements Unbinder {
  private SettingsSpinningItem.ViewHolder target;

  public SettingsSpinningItem$ViewHolder_ViewBinding(SettingsSpinningItem.ViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsSpinningItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
  }
}
