/*
 * Extends the fading hint with a pulsing alpha animation and a thin gray line under the centred
 * label of the TextView given through setButton. show fades in through the parent and starts a
 * two-second pulse, one second in and one out. hide fades out and drops the pulse.
 */
package eu.welsara.welsara.view._custom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import eu.welsara.welsara.R;

/**
 * Hint that pulses and underlines the text of the set button
 */
public class ButtonHighlight extends HintView {

	//region View Initialization

	public ButtonHighlight(Context context) {
		super(context);
	}

	public ButtonHighlight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonHighlight(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ButtonHighlight(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	//endregion

	//region Animation

	Paint paint;

	//endregion

	//region Overrides

	@Override
	public void show() {
		super.show();

		// A pulse of an earlier show stops before this one starts.
		if (pulseAnimator != null) pulseAnimator.cancel();
		pulseAnimator = new AnimatorSet();
		pulseAnimator.playSequentially(
				ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f).setDuration(1000),
				ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f).setDuration(1000)
		);
		pulseAnimator.setTarget(this);
		pulseAnimator.addListener(new RestartingAnimatorListener());
		pulseAnimator.start();
	}

	@Override
	public void hide() {
		super.hide();
		if (pulseAnimator != null) {
			pulseAnimator.cancel();
			pulseAnimator = null;
		}
	}

	@Override
	protected void initView() {
		super.initView();

		// Layout containers skip onDraw by default, so without this the underline would never be
		// drawn.
		setWillNotDraw(false);
		// Runs from the HintView constructor, before this class's field initializers. paint and
		// strokeWidth have no initializer, so these values survive; adding an initializer to
		// either would overwrite them.
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.gray));
		// One density-independent pixel expressed in screen pixels, e.g. 2 px at density 2.
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
	}

	@Override
	protected int getLayout() {
		return R.layout.view_editname_hint;
	}

	//endregion

	Rect textBounds = new Rect();
	RectF highlightBounds = new RectF();
	float strokeWidth;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (button != null) {
			String label = button.getText().toString();
			button.getPaint().getTextBounds(label, 0, label.length(), textBounds);
			// x and y place a box the size of the button's text, centred in this view, with y as
			// its bottom edge. For a 200x48 view and 80x20 text: x = 60, y = 34.
			float x = (getWidth() - textBounds.width()) / 2;
			float y = (getHeight() + textBounds.height()) / 2;

			// The line sits 8 strokes below y and is one stroke thick. With strokeWidth 2 it spans
			// x 60 to 140 and y 50 to 52.
			highlightBounds.set(x, y + 8 * strokeWidth, x + textBounds.width(), y + 9 * strokeWidth);
			canvas.drawRect(highlightBounds, paint);
		}
	}

	//region Button

	private TextView button;
	private AnimatorSet pulseAnimator;

	public void setButton(TextView button) {
		this.button = button;
	}

	//endregion
}
