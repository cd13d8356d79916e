/*
 * Works the same as CustomToggle except for the layout: getLayout() returns a different layout
 * resource, which the parent's constructor inflates. All state, click handling and value cycling
 * come from the parent unchanged.
 */
package eu.welsara.welsara.view.edit.dynamicscene;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import eu.welsara.welsara.R;

public class CustomToggleGlyph extends CustomToggle {

    public CustomToggleGlyph(Context context) {
        super(context);
    }

    public CustomToggleGlyph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToggleGlyph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomToggleGlyph(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_custom_toggle_glyph;
    }
}
