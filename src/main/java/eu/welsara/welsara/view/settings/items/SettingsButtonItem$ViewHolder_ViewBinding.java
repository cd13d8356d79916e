/*
 * Binds SettingsButtonItem.ViewHolder. It assigns the title and description text views and sends
 * debounced clicks on the container to onClick. The container is kept so that unbind can remove
 * its listener after clearing both fields. unbind throws if it is called a second time.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsButtonItem$ViewHolder_ViewBinding implements Unbinder {
  private SettingsButtonItem.ViewHolder target;

  private View containerView;

  public SettingsButtonItem$ViewHolder_ViewBinding(final SettingsButtonItem.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    // The whole container, not a single text view, is the click target for the row.
    view = Utils.findRequiredView(source, R.id.container, "method 'onClick'");
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsButtonItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;

    containerView.setOnClickListener(null);
    containerView = null;
  }
}
