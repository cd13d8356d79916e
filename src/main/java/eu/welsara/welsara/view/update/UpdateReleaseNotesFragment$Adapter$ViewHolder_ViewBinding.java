/*
 * Fills a release-note row's version number and notes text views from the row's view by id, and
 * clears them on unbind, which may run only once. No click handlers are bound for rows.
 */
package eu.welsara.welsara.view.update;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class UpdateReleaseNotesFragment$Adapter$ViewHolder_ViewBinding implements Unbinder {
    private UpdateReleaseNotesFragment.Adapter.ViewHolder target;

    public UpdateReleaseNotesFragment$Adapter$ViewHolder_ViewBinding(UpdateReleaseNotesFragment.Adapter.ViewHolder target,
            View source) {
        this.target = target;

        // Both lookups throw if the row layout lacks the id or the view found is not a TextView.
        target.versionNumber = Utils.findRequiredViewAsType(source, R.id.versionNumber, "field 'versionNumber'", TextView.class);
        target.versionNotes = Utils.findRequiredViewAsType(source, R.id.versionNotes, "field 'versionNotes'", TextView.class);
    }

    @Override
    public void unbind() {
        UpdateReleaseNotesFragment.Adapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.versionNumber = null;
        target.versionNotes = null;
    }
}
