/*
 * Assigns the header row's title TextView into SettingsHeaderItem.ViewHolder and clears it again
 * on unbind. There are no listeners, so unbind only sets the field to null. It throws if the
 * binding was already cleared.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsHeaderItem$ViewHolder_ViewBinding implements Unbinder {
  private SettingsHeaderItem.ViewHolder target;

  public SettingsHeaderItem$ViewHolder_ViewBinding(SettingsHeaderItem.ViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsHeaderItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
