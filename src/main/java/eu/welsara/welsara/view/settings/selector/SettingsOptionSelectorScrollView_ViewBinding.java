/*
 * Extends the base scroll view binding by also binding the description switcher. unbind clears
 * that field before the base unbind releases its own bindings.
 */
package eu.welsara.welsara.view.settings.selector;

import android.view.View;

import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.AnimatedTextSwitcher;
import eu.welsara.welsara.view._custom.scrollselector.SelectorScrollView_ViewBinding;

public class SettingsOptionSelectorScrollView_ViewBinding extends SelectorScrollView_ViewBinding {
  private SettingsOptionSelectorScrollView target;

  public SettingsOptionSelectorScrollView_ViewBinding(SettingsOptionSelectorScrollView target,
      View source) {
    // The base bindings are made first, before this class adds its own field.
    super(target, source);

    this.target = target;

    target.textDescriptionSwitcher = Utils.findRequiredViewAsType(source, R.id.textDescriptionSwitcher, "field 'textDescriptionSwitcher'", AnimatedTextSwitcher.class);
  }

  @Override
  public void unbind() {
    SettingsOptionSelectorScrollView target = this.target;
    // This class keeps its own target reference, so a repeated unbind is caught here before the
    // base unbind is reached again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDescriptionSwitcher = null;

    super.unbind();
  }
}
