/*
 * Connects the settings, add-scene and trash views and their labels of a DragSelectorLampView to
 * views found in the source view, after the base binding has done its own work, and undoes this on
 * unbind.
 */
package eu.welsara.welsara.view.home.lamps;

import android.view.View;

import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.dragselector.DragSelectorView_ViewBinding;

public class DragSelectorLampView_ViewBinding extends DragSelectorView_ViewBinding {
    private DragSelectorLampView target;

    public DragSelectorLampView_ViewBinding(DragSelectorLampView target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredView throws if the id is absent from source, so a layout missing any of
        // these six fails at bind time.
        target.settings = Utils.findRequiredView(source, R.id.settings, "field 'settings'");
        target.settingsLabel = Utils.findRequiredView(source, R.id.settingsLabel, "field 'settingsLabel'");
        target.addScene = Utils.findRequiredView(source, R.id.addScene, "field 'addScene'");
        target.addSceneLabel = Utils.findRequiredView(source, R.id.addSceneLabel, "field 'addSceneLabel'");
        target.trash = Utils.findRequiredView(source, R.id.trash, "field 'trash'");
        target.trashLabel = Utils.findRequiredView(source, R.id.trashLabel, "field 'trashLabel'");
    }

    @Override
    public void unbind() {
        DragSelectorLampView target = this.target;
        // Clearing target before the fields makes a second unbind throw here instead of repeating
        // the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.settings = null;
        target.settingsLabel = null;
        target.addScene = null;
        target.addSceneLabel = null;
        target.trash = null;
        target.trashLabel = null;

        // The base bindings are released last, the reverse of the constructor's order.
        super.unbind();
    }
}
