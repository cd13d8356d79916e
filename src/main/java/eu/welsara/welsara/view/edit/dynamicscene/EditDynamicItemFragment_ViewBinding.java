package eu.welsara.welsara.view.edit.dynamicscene;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import eu.welsara.welsara.R;

/**
 * Binds the single text view, which the layout must provide under ID textView.
 */
public class EditDynamicItemFragment_ViewBinding implements Unbinder {
  private EditDynamicItemFragment target;

  public EditDynamicItemFragment_ViewBinding(EditDynamicItemFragment target, View source) {
    this.target = target;

    target.textView = b_2.a(source, R.id.textView, "field 'textView'", TextView.class);
  }
}
