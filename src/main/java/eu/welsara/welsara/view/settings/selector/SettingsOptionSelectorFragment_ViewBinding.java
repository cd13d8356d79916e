/*
 * Wires the option selector fragment's view by assigning the selector field and attaching click
 * listeners to the cancel and save buttons that call onCancel and onSave. unbind clears the field
 * and detaches both listeners, and it may run only once.
 */
package eu.welsara.welsara.view.settings.selector;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsOptionSelectorFragment_ViewBinding implements Unbinder {
  private SettingsOptionSelectorFragment target;

  private View cancelView;

  private View saveView;

  public SettingsOptionSelectorFragment_ViewBinding(final SettingsOptionSelectorFragment target, View source) {
    this.target = target;

    // A required lookup, so binding fails at once if the layout lacks a view with this id or it
    // has a different type.
    target.selector = Utils.findRequiredViewAsType(source, R.id.selector, "field 'selector'", SettingsOptionSelectorScrollView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    // The button is kept so unbind can detach its listener.
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onSave'");
    saveView = view;
    // DebouncingOnClickListener ignores a click that comes right after another debounced click, so
    // a double tap does not run onSave twice and report the value twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSave();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsOptionSelectorFragment target = this.target;
    // The target is cleared right after this check, so any later unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selector = null;

    // Detaching the listeners drops their references to the fragment.
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
