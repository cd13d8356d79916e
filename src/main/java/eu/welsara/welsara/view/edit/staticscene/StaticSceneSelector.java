/*
 * Abstract drag target whose getLabel always returns null; each subclass reports, through
 * getSelectedColor, the light state currently selected in it.
 */
package eu.welsara.welsara.view.edit.staticscene;

import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.view._custom.dragselector.DragTarget;

public abstract class StaticSceneSelector extends DragTarget {

    @Override
    public String getLabel() {
        return null;
    }

    public abstract LightState getSelectedColor();
}
