/*
 * Butter Knife binding for ColorWheelView. The constructor runs the parent binding, then looks up
 * the five views by id in source and assigns them to the target's fields; the lookup fails if a
 * view is missing or has the wrong type. unbind clears these fields and then calls the parent's
 * unbind. The target reference is dropped first, so a second unbind throws.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.view.View;

import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.dragselector.DragSelectorView_ViewBinding;

public class ColorWheelView_ViewBinding extends DragSelectorView_ViewBinding {
    /**
     * Non-null from construction until unbind, and it serves as the marker that bindings are still
     * in place.
     */
    private ColorWheelView target;

    public ColorWheelView_ViewBinding(ColorWheelView target, View source) {
        super(target, source);

        this.target = target;

        target.colorPreview = Utils.findRequiredViewAsType(source, R.id.colorPreview, "field 'colorPreview'", ColorPreviewView.class);
        target.eraserView = Utils.findRequiredViewAsType(source, R.id.eraserView, "field 'eraserView'", ColorPreviewView.class);
        target.eraserLabel = Utils.findRequiredView(source, R.id.eraserLabel, "field 'eraserLabel'");
        target.previousColorView = Utils.findRequiredViewAsType(source, R.id.previousColorView, "field 'previousColorView'", ColorPreviewView.class);
        target.previousColorLabel = Utils.findRequiredView(source, R.id.previousColorLabel, "field 'previousColorLabel'");
    }

    @Override
    public void unbind() {
        ColorWheelView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.colorPreview = null;
        target.eraserView = null;
        target.eraserLabel = null;
        target.previousColorView = null;
        target.previousColorLabel = null;

        super.unbind();
    }
}
