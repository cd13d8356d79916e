/*
 * Callbacks a DragSelectorView fires when a press begins and when it is released, either as a
 * selection or as a cancel.
 */
package eu.welsara.welsara.view._custom.dragselector;

public interface DragSelectorListener {

    void onDragStarted(DragSelectorView view);

    /**
     * target is null when the finger is released inside the circle or on no target.
     */
    void onTargetSelected(DragSelectorView view, DragTarget target);

    void onDragCancelled(DragSelectorView dragSelectorView);

}
