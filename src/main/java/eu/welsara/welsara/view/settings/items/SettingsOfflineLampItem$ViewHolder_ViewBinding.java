/*
 * Wires a SettingsOfflineLampItem holder to its layout. The constructor looks up the required
 * lampName TextView in the source view and stores it in the holder, and unbind clears that field
 * again. unbind may run only once; a second call throws IllegalStateException because target is
 * already null.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsOfflineLampItem$ViewHolder_ViewBinding implements Unbinder {
  private SettingsOfflineLampItem.ViewHolder target;

  public SettingsOfflineLampItem$ViewHolder_ViewBinding(SettingsOfflineLampItem.ViewHolder target,
      View source) {
    this.target = target;

    target.lampName = Utils.findRequiredViewAsType(source, R.id.lampName, "field 'lampName'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsOfflineLampItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lampName = null;
  }
}
