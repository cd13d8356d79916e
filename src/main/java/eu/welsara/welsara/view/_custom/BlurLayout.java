/*
 * Wraps exactly one child and lays an image overlay over it that can fade in a blurred snapshot of
 * that child. After inflation, a full-size ImageView with alpha 0 is appended above the child, and
 * every addView overload rejects further children. showOverlay and hideOverlay share one
 * AnimatorSet field. Each cancels the running set before starting a 250 ms cross-fade between the
 * child's alpha and the overlay's alpha. The blurred bitmap is taken when a show starts and
 * dropped when a hide ends.
 */
package eu.welsara.welsara.view._custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view.MainActivity;

public class BlurLayout extends FrameLayout {

	//region Fields

	/**
	 * Used by <code> hideOverlay</code>/<code>showOverlay</code> to display the blur
	 */
	private ImageView overlay;
	/**
	 * Current animation of the overlay
	 */
	AnimatorSet animatorSet;

	//endregion

	//region Constructor

    public BlurLayout(Context context) {
        super(context);
    }

	public BlurLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlurLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BlurLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	//endregion

	//region Layout Overrides

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Add the <code>overlay</code>
		overlay = new ImageView(getContext());
		overlay.setScaleType(ImageView.ScaleType.FIT_XY);
		overlay.setAlpha(0.0f);
		// Calls super.addView directly, which skips the one-child check below. With one inflated
		// child, the overlay lands at index 1 and so is drawn above it.
		super.addView(overlay, getChildCount(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Throws for a second child during inflation. Because the overlay also counts, it throws
		// for any child added afterwards too.
		if (getChildCount() > 0) {
			throw new IllegalStateException("BlurLayout can host only one direct child");
		}
		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("BlurLayout can host only one direct child");
		}
		super.addView(child, index, params);
	}

	@Override
	public void addView(View child) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("BlurLayout can host only one direct child");
		}
		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("BlurLayout can host only one direct child");
		}
		super.addView(child, index);
	}

	//endregion

	//region Overlay Animation

	/**
	 * Cancels the current animation of the <code>overlay</code>
	 */
	private void cancelAnimation() {
		if (animatorSet != null) {
			animatorSet.cancel();
			animatorSet = null;
		}
	}

	/**
	 * Shows the overlay
	 */
	public void showOverlay() {
		final View child = getChildAt(0);
		if (child != null && overlay != null) {
			// Cancelling leaves both views at their current alpha, and the single-value animators
			// below start from those values. So a reversal midway, say at child alpha 0.5, fades
			// the rest over a full 250 ms.
			cancelAnimation();
			animatorSet = new AnimatorSet();
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(child, "alpha", 0.0f),
					ObjectAnimator.ofFloat(overlay, "alpha", 1.0f)
			);
			animatorSet.setDuration(250);
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					int overlayColor = getResources().getColor(R.color.blur_overlay);
					MainActivity activity = MainActivity.from(getContext());
					// The snapshot is taken as the fade begins, so it shows the child as it looks
					// at that moment. It is passed the blur_overlay colour.
					overlay.setImageBitmap(activity.activityHelper.createBlurredSnapshot(child, overlayColor));
					// A clickable overlay on top consumes touches, so while it is shown, taps do
					// not reach the child underneath.
					overlay.setClickable(true);
				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			animatorSet.start();
		}
	}

	/**
	 * Hides the overlay
	 */
	public void hideOverlay() {
		View child = getChildAt(0);
		if (child != null && overlay != null) {
			cancelAnimation();
			animatorSet = new AnimatorSet();
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(child, "alpha", 1.0f),
					ObjectAnimator.ofFloat(overlay, "alpha", 0.0f)
			);
			animatorSet.setDuration(250);
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Runs only once the fade-out finishes, so the blurred image stays visible
					// while it fades. Afterwards the overlay stops taking touches and its bitmap
					// is replaced by a transparent colour.
					overlay.setClickable(false);
					overlay.setImageResource(android.R.color.transparent);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			animatorSet.start();
		}
	}

	//endregion
}
