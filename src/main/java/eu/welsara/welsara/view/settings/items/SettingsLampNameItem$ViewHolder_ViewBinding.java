/*
 * Binds SettingsLampNameItem.ViewHolder. The view with id button becomes the holder's button
 * field, and its debounced clicks call onClick. unbind clears the field, removes the listener, and
 * throws if it is called again.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsLampNameItem$ViewHolder_ViewBinding implements Unbinder {
  private SettingsLampNameItem.ViewHolder target;

  private View buttonView;

  public SettingsLampNameItem$ViewHolder_ViewBinding(final SettingsLampNameItem.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves as both the field and the click source.
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onClick'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsLampNameItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
