package eu.welsara.welsara.view.edit.dynamicscene;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import eu.welsara.welsara.R;

/**
 * Binds the toggle's child views by ID and sends clicks on the value button to nextValue.
 */
public class CustomToggle_ViewBinding implements Unbinder {
  private CustomToggle target;

  private View valueView;

  public CustomToggle_ViewBinding(CustomToggle target, View source) {
    this.target = target;

    target.textViewTitle = b_2.a(source, R.id.title, "field 'textViewTitle'", TextView.class);
    View view;
    // The same view is both the bound button and the click source, so tapping the shown value
    // advances the toggle.
    view = b_2.a(source, R.id.value, "field 'textViewValue' and method 'nextValue'");
    target.textViewValue = b_2.b(view, R.id.value, "field 'textViewValue'", Button.class);
    valueView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.nextValue();
      }
    });
    target.textViewValueProxy = b_2.a(source, R.id.valueProxy, "field 'textViewValueProxy'", TextView.class);
  }
}
