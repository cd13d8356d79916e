/*
 * Adds the text view's text size to the size and position snapshot that ViewAnchor takes when it
 * is built.
 */
package eu.welsara.welsara.view._custom.anchor;

import android.widget.TextView;

public class TextAnchor extends ViewAnchor<TextView> {

    /**
     * Set by measure() during the super constructor; it has no initializer, so that value is not
     * overwritten afterwards.
     */
    private float textSize;

    public TextAnchor(TextView view) {
        super(view);
    }

    @Override
    void measure() {
        super.measure();
        textSize = view.getTextSize();
    }

    public float getTextSize() {
        return textSize;
    }
}
