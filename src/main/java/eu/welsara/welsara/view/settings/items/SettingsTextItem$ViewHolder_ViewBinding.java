/*
 * Connects a SettingsTextItem holder to its layout. The constructor looks up the title,
 * description and value TextViews in the source view, each required, and stores them in the
 * holder's fields. unbind nulls all three and the target, so calling it a second time throws
 * IllegalStateException.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsTextItem$ViewHolder_ViewBinding implements Unbinder {
  private SettingsTextItem.ViewHolder target;

  public SettingsTextItem$ViewHolder_ViewBinding(SettingsTextItem.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsTextItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.value = null;
  }
}
