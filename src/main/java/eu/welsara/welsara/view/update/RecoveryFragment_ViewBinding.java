/*
 * Connects a RecoveryFragment to its inflated layout: the constructor looks up the flipper, the
 * version text and the progress text by id and stores them in the fragment's fields, then routes
 * cancel clicks to onCancel. unbind undoes this once, clearing those fields and the listener so
 * the fragment stops holding the views.
 */
package eu.welsara.welsara.view.update;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class RecoveryFragment_ViewBinding implements Unbinder {
    private RecoveryFragment target;

    private View cancelButton;

    public RecoveryFragment_ViewBinding(final RecoveryFragment target, View source) {
        this.target = target;

        View view;
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
        target.versionInfo = Utils.findRequiredViewAsType(source, R.id.versionInfo, "field 'versionInfo'", TextView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", TextView.class);
        // The cancel button is kept in a field only so unbind can detach its listener later.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
        cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel();
            }
        });
    }

    @Override
    public void unbind() {
        RecoveryFragment target = this.target;
        // A second unbind call throws here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewFlipper = null;
        target.versionInfo = null;
        target.progress = null;

        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
