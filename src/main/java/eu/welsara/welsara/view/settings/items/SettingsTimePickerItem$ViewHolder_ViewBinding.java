/*
 * Connects a SettingsTimePickerItem holder to its layout. The constructor finds the required
 * TimePicker in the source view and stores it in the holder. unbind nulls that field and the
 * target, so a repeated unbind throws IllegalStateException.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.View;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsTimePickerItem$ViewHolder_ViewBinding implements Unbinder {
  private SettingsTimePickerItem.ViewHolder target;

  public SettingsTimePickerItem$ViewHolder_ViewBinding(SettingsTimePickerItem.ViewHolder target,
      View source) {
    this.target = target;

    target.timePicker = Utils.findRequiredViewAsType(source, R.id.timePicker, "field 'timePicker'", TimePicker.class);
  }

  @Override
  public void unbind() {
    SettingsTimePickerItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timePicker = null;
  }
}
