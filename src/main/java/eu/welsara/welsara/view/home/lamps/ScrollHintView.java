/*
 * Hint overlay that, while shown, moves a finger image down and back up to suggest scrolling. Each
 * show builds a fresh four-step sequence from the finger's current width and attaches
 * RestartingAnimatorListener before starting it. hide cancels and discards the sequence, so the
 * next show starts from scratch.
 */
package eu.welsara.welsara.view.home.lamps;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.HintView;
import eu.welsara.welsara.view._custom.RestartingAnimatorListener;

public class ScrollHintView extends HintView {

    @BindView(R.id.scroll_finger)
    View scrollFinger;

    private AnimatorSet animatorSet;

    public ScrollHintView(Context context) {
        super(context);
    }

    public ScrollHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ScrollHintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private AnimatorSet createAnimation() {
        // Travel is half the finger width each way, so a 120 px finger swings from -60 to 60; a
        // width of zero gives no movement.
        float range = scrollFinger.getWidth() / 2;

        AnimatorSet animatorSet = new AnimatorSet();
        // Zero-duration rotations flip the finger to face the direction of travel before each
        // one-second sweep.
        animatorSet.playSequentially(
                ObjectAnimator.ofFloat(scrollFinger, "rotation", -90.0f, 90.0f)
                        .setDuration(0),
                ObjectAnimator.ofFloat(scrollFinger, "translationY", -range, range)
                        .setDuration(1000),
                ObjectAnimator.ofFloat(scrollFinger, "rotation", 90.0f, -90.0f)
                        .setDuration(0),
                ObjectAnimator.ofFloat(scrollFinger, "translationY", range, -range)
                        .setDuration(1000)
        );

        return animatorSet;
    }

    @Override
    public void show() {
        super.show();

        // A set of an earlier show stops before this one starts.
        if(animatorSet != null) animatorSet.cancel();
        animatorSet = createAnimation();
        animatorSet.addListener(new RestartingAnimatorListener());
        animatorSet.start();
    }

    @Override
    public void hide() {
        super.hide();

        // Nulled so that a later show creates a new set.
        if(animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.view_scroll_hint;
    }
}
