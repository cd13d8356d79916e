/*
 * Hint overlay whose label is the glyph_up string resource; placement and tilt come entirely from
 * PaintViewHint.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.content.Context;
import android.util.AttributeSet;

import eu.welsara.welsara.R;

public class PaintViewHintUp extends PaintViewHint {

    public PaintViewHintUp(Context context) {
        super(context);
    }

    public PaintViewHintUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintViewHintUp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PaintViewHintUp(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getHintLabel() {
        // Read once, while the base constructor runs.
        return R.string.glyph_up;
    }
}
