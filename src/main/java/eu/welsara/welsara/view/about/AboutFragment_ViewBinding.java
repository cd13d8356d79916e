/*
 * Connects AboutFragment's cancel button to onCancel after the base class has bound its own views,
 * and undoes both in unbind.
 */
package eu.welsara.welsara.view.about;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view.settings.items.SettingsItemFragment_ViewBinding;

public class AboutFragment_ViewBinding extends SettingsItemFragment_ViewBinding {
  private AboutFragment target;

  private View viewCancel;

  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    // Base bindings run first; if the layout has no btn_cancel, findRequiredView fails with a
    // message naming onCancel.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // A second unbind call throws, because the first one clears target; super.unbind runs last,
    // after this class has removed its own listener.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;

    super.unbind();
  }
}
