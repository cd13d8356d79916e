/*
 * Adds the cancel button to the settings list binding. The constructor lets the parent bind first,
 * then routes debounced clicks on btn_cancel to onCancel. unbind clears this class's own listener
 * before handing the rest to the parent, and a second call throws.
 */
package eu.welsara.welsara.view.troubleshooting;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view.settings.items.SettingsItemFragment_ViewBinding;

public class SettingsTroubleshootingFragment_ViewBinding extends SettingsItemFragment_ViewBinding {
    private SettingsTroubleshootingFragment target;
    private View cancelView;

    public SettingsTroubleshootingFragment_ViewBinding(SettingsTroubleshootingFragment target, View source) {
        // The parent binds its views before this class adds its own.
        super(target, source);
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
        cancelView = view;
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCancel();
            }
        });
    }

    @Override
    public void unbind() {
        SettingsTroubleshootingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        cancelView.setOnClickListener(null);
        cancelView = null;

        super.unbind();
    }
}
