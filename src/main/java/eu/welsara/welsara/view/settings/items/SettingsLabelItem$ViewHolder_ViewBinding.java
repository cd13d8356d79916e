/*
 * Puts the label row's text TextView into SettingsLabelItem.ViewHolder and removes it on unbind.
 * No listeners are involved, so unbind only sets that field to null, and it throws if it already
 * ran.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsLabelItem$ViewHolder_ViewBinding implements Unbinder {
  private SettingsLabelItem.ViewHolder target;

  public SettingsLabelItem$ViewHolder_ViewBinding(SettingsLabelItem.ViewHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsLabelItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
