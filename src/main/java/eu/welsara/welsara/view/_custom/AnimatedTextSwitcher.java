package eu.welsara.welsara.view._custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;

/**
 * Wraps the ViewSwitcher from the inflated layout. Each setText writes into the hidden child and
 * then switches to it.
 */
public class AnimatedTextSwitcher extends FrameLayout {

	@BindView(R.id.viewSwitcher)
	ViewSwitcher viewSwitcher;

	//region View Initialization

	public AnimatedTextSwitcher(Context context) {
		super(context);
		initViews(context);
	}

	public AnimatedTextSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_animated_text_switcher, this, true);
		// Must follow the inflate, because the binding looks up viewSwitcher among the inflated
		// children.
		ButterKnife.bind(this);
	}

	//endregion

	//region Switching

	/**
	 * Shows the given string in the next view of the switcher
	 *
	 * @param stringRes resource ID of the string to display
	 */
	public void setText(int stringRes) {
		TextView textView = (TextView) viewSwitcher.getNextView();
		// getNextView is null when the switcher has fewer than two children. The text is then
		// dropped and nothing switches.
		if (textView != null) {
			textView.setText(stringRes);
			viewSwitcher.showNext();
		}
	}

	/**
	 * Shows the given text in the next view of the switcher
	 *
	 * @param text string to display
	 */
	public void setText(String text) {
		TextView textView = (TextView) viewSwitcher.getNextView();
		if (textView != null) {
			textView.setText(text);
			viewSwitcher.showNext();
		}
	}

	//endregion
}
