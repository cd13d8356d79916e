/*
 * Connects the about row's company link and email views to the click handlers of
 * SettingsAboutItem.ViewHolder. It keeps the two views so unbind can remove their listeners. No
 * holder fields are assigned; only methods are bound.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsAboutItem$ViewHolder_ViewBinding implements Unbinder {
  private SettingsAboutItem.ViewHolder target;

  private View companyUrlView;

  private View companyEmailView;

  public SettingsAboutItem$ViewHolder_ViewBinding(final SettingsAboutItem.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Both ids must exist in the layout. findRequiredView fails with the quoted description if
    // either one is missing.
    view = Utils.findRequiredView(source, R.id.company_url, "method 'onCompanyURLClick'");
    companyUrlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCompanyURLClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.company_email, "method 'onCompanyEmailClick'");
    companyEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCompanyEmailClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsAboutItem.ViewHolder target = this.target;
    // A second unbind throws. Removing the listeners means the views no longer hold a reference to
    // the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    companyUrlView.setOnClickListener(null);
    companyUrlView = null;
    companyEmailView.setOnClickListener(null);
    companyEmailView = null;
  }
}
