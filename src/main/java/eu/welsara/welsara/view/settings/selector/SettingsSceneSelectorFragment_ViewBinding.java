/*
 * Wires the scene selector fragment's view by assigning the preview and selector fields and
 * attaching debounced click listeners to cancel and save that call onCancel and onSave. unbind is
 * allowed once; it clears both fields and detaches both listeners.
 */
package eu.welsara.welsara.view.settings.selector;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.AnimatedScenePreview;

public class SettingsSceneSelectorFragment_ViewBinding implements Unbinder {
  private SettingsSceneSelectorFragment target;

  private View cancelView;

  private View saveView;

  public SettingsSceneSelectorFragment_ViewBinding(final SettingsSceneSelectorFragment target, View source) {
    this.target = target;

    // Both lookups are required, so binding fails here if the layout lacks either id or holds a
    // view of another type.
    target.scenePreview = Utils.findRequiredViewAsType(source, R.id.scenePreview, "field 'scenePreview'", AnimatedScenePreview.class);
    target.selector = Utils.findRequiredViewAsType(source, R.id.selector, "field 'selector'", SettingsSceneSelectorScrollView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    // The button is kept so unbind can remove its listener later.
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onSave'");
    saveView = view;
    // Debouncing drops a click that comes right after another, so a double tap on save does not
    // deliver the scene id twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSave();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsSceneSelectorFragment target = this.target;
    // The target is cleared right after this check, so any further unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scenePreview = null;
    target.selector = null;

    // Detaching the listeners drops their references to the fragment.
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
