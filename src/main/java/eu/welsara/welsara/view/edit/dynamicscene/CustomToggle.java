/*
 * Shows a title and a value button that steps through a list of string resource IDs, one per
 * click. A second proxy text view repeats the new value and plays a toggle animation over it.
 * Callers set the title and the option list, and the position goes back to the first option
 * whenever the list is replaced.
 */
package eu.welsara.welsara.view.edit.dynamicscene;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;

import java.util.ArrayList;
import java.util.List;

public class CustomToggle extends FrameLayout {

    @BindView(R.id.title) TextView textViewTitle;
    @BindView(R.id.value) Button textViewValue;
    @BindView(R.id.valueProxy) TextView textViewValueProxy;

    Animation animation;

    List<Integer> values = new ArrayList<>();
    int valueIndex = 0;

    public CustomToggle(Context context) {
        super(context);
        initView(context);
    }

    public CustomToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomToggle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Runs from every constructor and calls getLayout() here, so a subclass override decides which
     * layout is inflated. Children may draw outside this view's bounds, which lets the proxy
     * animation reach past it. The animation is loaded once and reused on every click.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(getLayout(), this, true);
        ButterKnife.bind(this);
        setClipChildren(false);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.toggle);
    }

    /**
     * Each entry is a string resource ID, so setText resolves it to text. The proxy gets the value
     * and the animation only when animated is true, which is on clicks and not when a new list is
     * set.
     */
    private void showValue(boolean animated) {
        if (!values.isEmpty()) {
            int value = values.get(valueIndex);
            textViewValue.setText(value);
            if (animated) {
                textViewValueProxy.setText(value);
                textViewValueProxy.startAnimation(animation);
            }
        }
    }

    protected int getLayout() {
        return R.layout.view_custom_toggle;
    }

    @OnClick
    public void nextValue() {
        if (!values.isEmpty()) {
            // Wraps around: with 4 values and the index at 3, the index becomes 4 % 4 = 0. An
            // empty list leaves the index unchanged.
            valueIndex = ++valueIndex % values.size();
            showValue(true);
        }
    }

    public void setTitle(String title) {
        textViewTitle.setText(title);
    }

    public void setValues(List<Integer> values) {
        this.values = values;
        this.valueIndex = 0;
        showValue(false);
    }
}
