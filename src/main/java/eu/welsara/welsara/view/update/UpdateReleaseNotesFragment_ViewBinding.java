/*
 * Binds the release-notes fragment's list and cancel button: the constructor stores the
 * RecyclerView in the fragment and sends debounced cancel clicks to onCancel; unbind clears both,
 * and only once.
 */
package eu.welsara.welsara.view.update;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class UpdateReleaseNotesFragment_ViewBinding implements Unbinder {
    private UpdateReleaseNotesFragment target;

    private View cancelButton;

    public UpdateReleaseNotesFragment_ViewBinding(final UpdateReleaseNotesFragment target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
        // Kept so unbind can remove the listener, since the fragment itself has no field for this
        // button.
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
        UpdateReleaseNotesFragment target = this.target;
        // A repeated unbind throws because target is already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;

        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
