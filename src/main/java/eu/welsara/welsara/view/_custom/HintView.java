/*
 * Base for hint overlays that fade in and out. Each constructor inflates the subclass's layout
 * through getLayout, binds it, and sets alpha to 0. show and hide run 400 ms alpha fades on the
 * view's property animator. Visibility switches at the start of a show and at the end of a hide.
 * Optional cancel and OK buttons in the layout both call hide.
 */
package eu.welsara.welsara.view._custom;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

public abstract class HintView extends FrameLayout {

	//region Constructor

	public HintView(Context context) {
		super(context);
		initView();
	}

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public HintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	protected void initView() {
		// getLayout and initView run inside the constructor, before a subclass's own fields are
		// initialized, so overrides must not rely on those fields.
		View inflatedView = View.inflate(getContext(), getLayout(), this);
		ButterKnife.bind(this, inflatedView);
		animate().alpha(0.0f).setDuration(0).start();
	}

	/**
	 * Returns the layout resource to be inflated
	 *
	 * @return resource ID of the layout to be inflated
	 */
	protected abstract int getLayout();

	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}

	//endregion

	//region Show/Hide

	public void show() {
		animate()
				.alpha(1.0f)
				.setDuration(400)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						// Made visible before the fade begins so that the fade-in can be seen.
						HintView.this.setVisibility(VISIBLE);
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
				})
				.start();
	}

	public void hide() {
		animate()
				.alpha(0.0f)
				.setDuration(400)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Set only after the fade completes. INVISIBLE keeps the view's space in
						// the layout, unlike GONE.
						HintView.this.setVisibility(INVISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				})
				.start();
	}

	@OnClick
	@Optional
	public void onCancel() {
		hide();
	}

	@OnClick
	@Optional
	public void onOK() {
		hide();
	}

	//endregion
}
