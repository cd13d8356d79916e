/*
 * Connects an option adapter ViewHolder to the TextView in its row layout, and drops that
 * reference again on unbind.
 */
package eu.welsara.welsara.view.settings.selector;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsOptionSelectorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SettingsOptionSelectorAdapter.ViewHolder target;

  public SettingsOptionSelectorAdapter$ViewHolder_ViewBinding(SettingsOptionSelectorAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A required lookup, so binding fails at once if the row layout has no TextView with this id,
    // rather than leaving a null field behind.
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsOptionSelectorAdapter.ViewHolder target = this.target;
    // The target is cleared right after this check, so any second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
