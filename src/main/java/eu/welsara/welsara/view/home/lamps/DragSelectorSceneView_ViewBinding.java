/*
 * Attaches the link, unlink and edit views and their labels of a DragSelectorSceneView after the
 * base binding has run, and clears them again on unbind before the base bindings are released.
 */
package eu.welsara.welsara.view.home.lamps;

import android.view.View;

import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.dragselector.DragSelectorView_ViewBinding;

public class DragSelectorSceneView_ViewBinding extends DragSelectorView_ViewBinding {
    private DragSelectorSceneView target;

    public DragSelectorSceneView_ViewBinding(DragSelectorSceneView target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing from source, so the scene layout must define all
        // six.
        target.link = Utils.findRequiredView(source, R.id.link, "field 'link'");
        target.linkLabel = Utils.findRequiredView(source, R.id.linkLabel, "field 'linkLabel'");
        target.unlink = Utils.findRequiredView(source, R.id.unlink, "field 'unlink'");
        target.unlinkLabel = Utils.findRequiredView(source, R.id.unlinkLabel, "field 'unlinkLabel'");
        target.edit = Utils.findRequiredView(source, R.id.edit, "field 'edit'");
        target.editLabel = Utils.findRequiredView(source, R.id.editLabel, "field 'editLabel'");
    }

    @Override
    public void unbind() {
        DragSelectorSceneView target = this.target;
        // A second unbind fails here because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.link = null;
        target.linkLabel = null;
        target.unlink = null;
        target.unlinkLabel = null;
        target.edit = null;
        target.editLabel = null;

        // The subclass fields are nulled before the base class releases its own.
        super.unbind();
    }
}
