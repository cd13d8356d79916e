/*
 * Takes a snapshot of a view's width, height and screen position when built; later layout changes
 * are not seen unless measure() runs again.
 */
package eu.welsara.welsara.view._custom.anchor;

import android.view.View;

public class ViewAnchor<T extends View> {

    T view;
    private int[] location = new int[2];
    private float width;
    private float height;

    ViewAnchor(T view) {
        this.view = view;
        measure();
    }

    void measure() {
        width = view.getWidth();
        height = view.getHeight();
        view.getLocationOnScreen(location);
    }

    public float getCenterY() {
        // Example: a top edge at y 100 and a height of 50 give a centre of 125.
        return location[1] + height / 2;
    }

}
