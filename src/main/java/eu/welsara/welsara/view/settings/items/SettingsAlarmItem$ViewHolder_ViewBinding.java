/*
 * Binds SettingsAlarmItem.ViewHolder to its row layout. It assigns title, description,
 * activeToggle, hintDelete and main, sends checked changes of activeToggle to onToggle, and sends
 * clicks on container to onClick. Both listener views are kept so that unbind can detach them
 * after clearing the holder's fields. unbind may run only once.
 */
package eu.welsara.welsara.view.settings.items;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class SettingsAlarmItem$ViewHolder_ViewBinding implements Unbinder {
  private SettingsAlarmItem.ViewHolder target;

  private View activeToggleView;

  private View containerView;

  public SettingsAlarmItem$ViewHolder_ViewBinding(final SettingsAlarmItem.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activeToggle, "field 'activeToggle' and method 'onToggle'");
    // activeToggle is both a field and the source of checked changes, so a single lookup serves
    // both.
    target.activeToggle = Utils.castView(view, R.id.activeToggle, "field 'activeToggle'", SwitchCompat.class);
    activeToggleView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onToggle(button, checked);
      }
    });
    target.hintDelete = Utils.findRequiredViewAsType(source, R.id.hintDelete, "field 'hintDelete'", FrameLayout.class);
    target.main = Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", FrameLayout.class);
    // container is bound only as a click target; no holder field points to it.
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
    SettingsAlarmItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.activeToggle = null;
    target.hintDelete = null;
    target.main = null;

    ((CompoundButton) activeToggleView).setOnCheckedChangeListener(null);
    activeToggleView = null;
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
