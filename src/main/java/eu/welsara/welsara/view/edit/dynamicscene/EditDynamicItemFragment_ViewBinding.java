/*
 * Binds the page fragment's single text view by ID in the constructor and clears it in unbind,
 * which throws if the binding was already cleared.
 */
package eu.welsara.welsara.view.edit.dynamicscene;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class EditDynamicItemFragment_ViewBinding implements Unbinder {
  private EditDynamicItemFragment target;

  public EditDynamicItemFragment_ViewBinding(EditDynamicItemFragment target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    EditDynamicItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
