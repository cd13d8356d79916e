/*
 * Connects the settings layout to the fragment. The constructor finds the required touch
 * interceptor view and cancel button, and makes a debounced click on cancel call onCancel. unbind
 * clears these references and the listener, then lets the superclass clear its own bindings. A
 * second unbind throws IllegalStateException.
 */
package eu.welsara.welsara.view.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view.settings.items.SettingsItemFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends SettingsItemFragment_ViewBinding {
  private SettingsFragment target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View cancelButton;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.touchInterceptor = Utils.findRequiredView(source, R.id.touchInterceptor, "field 'touchInterceptor'");
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.touchInterceptor = null;

    cancelButton.setOnClickListener(null);
    cancelButton = null;

    super.unbind();
  }
}
