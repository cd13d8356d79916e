/*
 * Connects SettingsLampNameFragment to its layout. The constructor finds editTextView and
 * btn_save, stores them in the fragment's fields, and sends clicks on btn_save and btn_cancel to
 * onSave and onCancel through debouncing listeners. unbind undoes this by clearing the fields and
 * removing both listeners, and it may run only once.
 */
package eu.welsara.welsara.view.settings;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.EditTextView;

public class SettingsLampNameFragment_ViewBinding implements Unbinder {
  private SettingsLampNameFragment target;

  private View saveView;

  private View cancelView;

  public SettingsLampNameFragment_ViewBinding(final SettingsLampNameFragment target, View source) {
    this.target = target;

    View view;
    target.editTextView = Utils.findRequiredViewAsType(source, R.id.editTextView, "field 'editTextView'", EditTextView.class);
    // btn_save is looked up once and serves both as the buttonSave field and as the click source
    // for onSave.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'buttonSave' and method 'onSave'");
    target.buttonSave = Utils.castView(view, R.id.btn_save, "field 'buttonSave'", Button.class);
    saveView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not start
    // two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsLampNameFragment target = this.target;
    // A second unbind throws instead of doing nothing. Target is cleared first to mark the binding
    // as used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextView = null;
    target.buttonSave = null;

    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
