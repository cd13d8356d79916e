/*
 * Wires a CustomToggle to its inflated views. The constructor looks up the title, value and
 * valueProxy views by ID, casts them and stores them in the toggle's fields, and it routes clicks
 * on the value button to nextValue. unbind reverses this and may run only once.
 */
package eu.welsara.welsara.view.edit.dynamicscene;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class CustomToggle_ViewBinding implements Unbinder {
  private CustomToggle target;

  private View valueView;

  public CustomToggle_ViewBinding(CustomToggle target, View source) {
    this.target = target;

    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'textViewTitle'", TextView.class);
    View view;
    // The value view is also kept in valueView so that unbind can remove its click listener later.
    view = Utils.findRequiredView(source, R.id.value, "field 'textViewValue' and method 'nextValue'");
    target.textViewValue = Utils.castView(view, R.id.value, "field 'textViewValue'", Button.class);
    valueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextValue();
      }
    });
    target.textViewValueProxy = Utils.findRequiredViewAsType(source, R.id.valueProxy, "field 'textViewValueProxy'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomToggle target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
    target.textViewValue = null;
    target.textViewValueProxy = null;

    valueView.setOnClickListener(null);
    valueView = null;
  }
}
