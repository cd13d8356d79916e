/*
 * Fills the debug fragment's recyclerView field from the layout and routes btn_cancel clicks to
 * onClose; unbind reverses both steps.
 */
package eu.welsara.welsara.view.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view.settings.items.SettingsItemFragment_ViewBinding;

public class SettingsDebugFragment_ViewBinding extends SettingsItemFragment_ViewBinding {

    private SettingsDebugFragment target;

    private View closeButton;

    public SettingsDebugFragment_ViewBinding(final SettingsDebugFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Throws if the view is missing or is not a RecyclerView, instead of leaving the field
        // null.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // The debug layout reuses the btn_cancel id, here for closing the screen.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClose'");
        closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        SettingsDebugFragment target = this.target;
        // A second unbind throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the field on the local copy of target, because this.target is already null at
        // this point.
        target.recyclerView = null;

        closeButton.setOnClickListener(null);
        closeButton = null;

        super.unbind();
    }
}
