/*
 * Connects the alarm layout's cancel and save buttons to onCancel and onSave through debouncing
 * click listeners, and detaches them again in unbind.
 */
package eu.welsara.welsara.view.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view.settings.items.SettingsItemFragment_ViewBinding;

public class SettingsAlarmFragment_ViewBinding extends SettingsItemFragment_ViewBinding {

    private SettingsAlarmFragment target;

    private View cancelButton;

    private View saveButton;

    public SettingsAlarmFragment_ViewBinding(final SettingsAlarmFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Utils.findRequiredView throws if btn_cancel is absent from the layout; the string names
        // the method in that error.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
        cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_save, "method 'onSave'");
        saveButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSave();
            }
        });
    }

    @Override
    public void unbind() {
        SettingsAlarmFragment target = this.target;
        // unbind may run only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing the listeners drops the anonymous classes that hold the fragment, before the
        // views are released.
        cancelButton.setOnClickListener(null);
        cancelButton = null;
        saveButton.setOnClickListener(null);
        saveButton = null;

        // The superclass clears its own bindings after this class has cleared its own.
        super.unbind();
    }
}
