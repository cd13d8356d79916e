/*
 * Plays a repeating two-step tutorial over the colour picker. show() builds one long animator
 * sequence: a zero-length reset of both hint groups, the first hint, a 400 ms pause, the second
 * hint and another pause. In the first hint a button grows and a finger slides diagonally across
 * it. In the second hint a finger slides sideways while a trace stretches behind it. Each step's
 * label brightens from the resting alpha read from ApiConfig and then dims back. show() and hide()
 * share hintAnimation so either one can stop the running sequence.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import eu.welsara.welsara.ApiConfig;
import eu.welsara.welsara.R;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.view._custom.HintView;
import eu.welsara.welsara.view._custom.RestartingAnimatorListener;

public class ColorPickerHintView extends HintView {

    @BindView(R.id.color_picker_hint_1) View hint1;
    @BindView(R.id.color_picker_hint_1_bg) View hint1_BG;
    @BindView(R.id.color_picker_hint_1_finger) View hint1_finger;
    @BindView(R.id.color_picker_hint_label_1) View hint1_label;
    @BindView(R.id.color_picker_hint_2) View hint2;
    @BindView(R.id.color_picker_hint_2_background) View hint2_BG;
    @BindView(R.id.color_picker_hint_2_finger_trace_middle) View hint2_fingerTraceMiddle;
    @BindView(R.id.color_picker_hint_2_finger_trace_right) View hint2_fingerTraceRight;
    @BindView(R.id.color_picker_hint_2_finger_container) View hint2_fingerContainer;
    @BindView(R.id.color_picker_hint_2_finger) View hint2_finger;
    @BindView(R.id.color_picker_hint_label_2) View hint2_label;

    /**
     * The sequence that is playing, or null after hide(). It is kept so that a later show or hide
     * can cancel it.
     */
    private AnimatorSet hintAnimation;

    public ColorPickerHintView(Context context) {
        super(context);
    }

    public ColorPickerHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPickerHintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Keeps alpha at 1 for the given time, used as a pause in the sequence
    private Animator fadeAnimator(int duration) {
        return ObjectAnimator
                .ofFloat(this, "alpha", 1.f, 1.f)
                .setDuration(duration);
    }

    /**
     * Length of one pass: 0 + 1250 + 400 + 1150 + 400 = 3200 ms.
     */
    private AnimatorSet buildSequence() {
        AnimatorSet fullAnimation = new AnimatorSet();
        fullAnimation.playSequentially(
                buildInitialState(),
                buildHint1Animation(),
                fadeAnimator(400),
                buildHint2Animation(),
                fadeAnimator(400));
        return fullAnimation;
    }

    /**
     * Zero-duration animators that snap both hint groups invisible and both labels to the resting
     * alpha, so every pass starts from the same state.
     */
    private AnimatorSet buildInitialState() {
        float defaultAlphaLabel = ApiConfig.readAlpha(getContext());

        AnimatorSet initialState = new AnimatorSet();
        initialState.playTogether(
                ObjectAnimator.ofFloat(hint1, "alpha", 0.f, 0.f),
                ObjectAnimator.ofFloat(hint1_label, "alpha", defaultAlphaLabel, defaultAlphaLabel),
                ObjectAnimator.ofFloat(hint2, "alpha", 0.f, 0.f),
                ObjectAnimator.ofFloat(hint2_label, "alpha", defaultAlphaLabel, defaultAlphaLabel)
        );
        initialState.setDuration(0);
        return initialState;
    }

    private AnimatorSet buildHint1Animation() {
        float defaultAlphaLabel = ApiConfig.readAlpha(getContext());

        // Resets the first hint's button to zero size and hides the finger at its start position
        // before anything plays.
        AnimatorSet hint1sceneChange = new AnimatorSet();
        hint1sceneChange.playTogether(
                ObjectAnimator.ofFloat(hint1_BG, "scaleX", 0.f, 0.f),
                ObjectAnimator.ofFloat(hint1_BG, "scaleY", 0.f, 0.f),
                ObjectAnimator.ofFloat(hint1_finger, "alpha", 0.f, 0.f),
                ObjectAnimator.ofFloat(hint1_finger, "translationX", 0.f, 0.f),
                ObjectAnimator.ofFloat(hint1_finger, "translationY", 0.f, 0.f)
        );

        AnimatorSet hintSceneChange = new AnimatorSet();
        // Switches at once from the second hint group to the first.
        hintSceneChange.playTogether(
                ObjectAnimator.ofFloat(hint1, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(hint2, "alpha", 1.f, 0.f)
        );

        Animator showLabel = ObjectAnimator.ofFloat(hint1_label, "alpha", defaultAlphaLabel, 1.f);

        AnimatorSet showButton = new AnimatorSet();
        showButton.playTogether(
                ObjectAnimator.ofFloat(hint1_BG, "scaleX", 0.f, 1.f),
                ObjectAnimator.ofFloat(hint1_BG, "scaleY", 0.f, 1.f)
        );

        Animator showFinger = ObjectAnimator.ofFloat(hint1_finger, "alpha", 0.f, 1.f);

        // A quarter of the button background's width, read when the sequence is built. For a 200
        // px background the finger moves 50 px right and 50 px up. Before layout the width is 0,
        // so the finger does not move.
        float fromXY = hint1_BG.getWidth() * 0.25f;
        AnimatorSet slideFinger = new AnimatorSet();
        slideFinger.playTogether(
                ObjectAnimator.ofFloat(hint1_finger, "translationX", 0.f, fromXY),
                ObjectAnimator.ofFloat(hint1_finger, "translationY", 0.f, -fromXY)
        );

        AnimatorSet hideLabel = new AnimatorSet();
        hideLabel.playTogether(
                ObjectAnimator.ofFloat(hint1_label, "alpha", 1.f, defaultAlphaLabel),
                ObjectAnimator.ofFloat(hint1, "alpha", 1.f, 0.f)
        );

        AnimatorSet combined = new AnimatorSet();
        // Runs step by step for 0 + 0 + 250 + 250 + 100 + 400 + 250 = 1250 ms. setDuration on an
        // AnimatorSet applies to every child of that set.
        combined.playSequentially(
                hint1sceneChange.setDuration(0),
                hintSceneChange.setDuration(0),
                showLabel.setDuration(250),
                showButton.setDuration(250),
                showFinger.setDuration(100),
                slideFinger.setDuration(400),
                hideLabel.setDuration(250)
        );
        return combined;
    }

    private AnimatorSet buildHint2Animation() {
        float defaultAlphaLabel = ApiConfig.readAlpha(getContext());

        AnimatorSet hint2sceneChange = new AnimatorSet();
        // Puts the second hint's background, finger and both trace parts back at their hidden,
        // unstretched start values.
        hint2sceneChange.playTogether(
                ObjectAnimator.ofFloat(hint2_BG, "alpha", 0.f, 0.f),
                ObjectAnimator.ofFloat(hint2_fingerContainer, "alpha", 0.f, 0.f),
                ObjectAnimator.ofFloat(hint2_finger, "translationX", 0.f, 0.f),
                ObjectAnimator.ofFloat(hint2_fingerTraceMiddle, "scaleX", 0.f, 0.f),
                ObjectAnimator.ofFloat(hint2_fingerTraceRight, "translationX", 0.f, 0.f)
        );

        AnimatorSet hintSceneChange = new AnimatorSet();
        hintSceneChange.playTogether(
                ObjectAnimator.ofFloat(hint2, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(hint1, "alpha", 1.f, 0.f)
        );

        Animator showLabel = ObjectAnimator.ofFloat(hint2_label, "alpha", defaultAlphaLabel, 1.f);

        AnimatorSet showButton = new AnimatorSet();
        showButton.playTogether(
                ObjectAnimator.ofFloat(hint2_BG, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(hint2_fingerContainer, "alpha", 0.f, 1.f)
        );

        // The distance from the finger's rest position to the container's right edge: a 300 px
        // container with a 60 px finger gives 240 px. The right trace moves by the same amount
        // while the middle trace scales from 0 to full width, so the trace keeps up with the
        // finger.
        float fromX = hint2_fingerContainer.getWidth() - hint2_finger.getWidth();
        AnimatorSet slideFinger = new AnimatorSet();
        slideFinger.playTogether(
                ObjectAnimator.ofFloat(hint2_finger, "translationX", 0.f, fromX).setDuration(400),
                ObjectAnimator.ofFloat(hint2_fingerTraceMiddle, "scaleX", 0.f, 1.f).setDuration(400),
                ObjectAnimator.ofFloat(hint2_fingerTraceRight, "translationX", 0.f, fromX).setDuration(400)
        );

        AnimatorSet hideLabel = new AnimatorSet();
        hideLabel.playTogether(
                ObjectAnimator.ofFloat(hint2_label, "alpha", 1.f, defaultAlphaLabel),
                ObjectAnimator.ofFloat(hint2, "alpha", 1.f, 0.f)
        );

        AnimatorSet combined = new AnimatorSet();
        // Follows the same pattern as the first hint but without a separate finger fade, for 1150
        // ms in all. The 400 ms set on slideFinger also covers each of its children.
        combined.playSequentially(
                hint2sceneChange.setDuration(0),
                hintSceneChange.setDuration(0),
                showLabel.setDuration(250),
                showButton.setDuration(250),
                slideFinger.setDuration(400),
                hideLabel.setDuration(250)
        );
        return combined;
    }

    @Override
    public void show() {
        super.show();

        // A sequence of an earlier show stops before this one starts.
        if (hintAnimation != null) hintAnimation.cancel();
        // Rebuilt on every show so that the slide distances use the current view widths.
        hintAnimation = buildSequence();
        hintAnimation.addListener(new RestartingAnimatorListener());
        hintAnimation.start();

        Analytics.logEvent("ColorPickerTutorialShown");
    }

    @Override
    public void hide() {
        super.hide();
        // Cleared so the next show starts with nothing to cancel.
        if (hintAnimation != null) {
            hintAnimation.cancel();
            hintAnimation = null;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.view_colorpicker_hint;
    }
}
