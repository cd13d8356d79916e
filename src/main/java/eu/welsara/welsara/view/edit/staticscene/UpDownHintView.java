/*
 * Hint view that inflates view_up_down_hint, has its two PaintViewHint children bound by the
 * matching binding class, and hides itself 500 ms after each show.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindView;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.HintView;

public class UpDownHintView extends HintView {

    /**
     * Package-private so that the binding class can assign these fields.
     */
    @BindView(R.id.up) PaintViewHint up;
    @BindView(R.id.down) PaintViewHint down;

    public UpDownHintView(Context context) {
        super(context);
    }

    public UpDownHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpDownHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public UpDownHintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void show() {
        super.show();

        // Each call queues its own hide on the view's handler, so repeated shows each schedule a
        // hide 500 ms later.
        postDelayed(this::hide, 500);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_up_down_hint;
    }
}
