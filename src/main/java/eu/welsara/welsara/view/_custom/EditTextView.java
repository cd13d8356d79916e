package eu.welsara.welsara.view._custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;
import eu.welsara.welsara.util.AppUtils;

import java.nio.charset.Charset;

/**
 * Text input that checks the byte length of the entered text
 */
public class EditTextView extends FrameLayout {

	//region Field Declaration

	@BindView(R.id.editText)
	protected EditText editText;

	protected Listener listener;

	/**
	 * With the default 0, only empty text passes validation, until setMaxLength is called.
	 */
	private int maxLength = 0;

	//endregion

	//region View Initialization

	public EditTextView(Context context) {
		super(context);
		initView();
	}

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EditTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	protected View inflateLayout() {
		return View.inflate(getContext(), R.layout.view_edit_text, this);
	}

	/**
	 * Setup this view
	 */
	protected void initView() {
		// Called from the constructors, so an overriding inflateLayout runs before the subclass's
		// own fields are initialised. Its layout must contain R.id.editText.
		ButterKnife.bind(this, inflateLayout());

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change, including changes made through setValue, so the listener
				// hears of those as well.
				boolean validated = isWithinLength(s.toString());
				showValidation(validated);
			}
		});
		editText.setOnEditorActionListener(this::onEditorAction);
	}

	//endregion

	//region Validation

	private boolean isWithinLength(String text) {
		// Counts UTF-8 bytes, not characters: "ü" takes 2 bytes, so a limit of 10 admits only 5 of
		// them.
		return text.getBytes(Charset.forName("UTF8")).length <= maxLength;
	}

	protected void showValidation(boolean valid) {
		// A null error removes any message shown earlier.
		editText.setError(valid ? null : getResources().getString(R.string.edit_text_error_too_long));

		// Listener
		if (listener != null) {
			listener.onValidated(valid);
		}
	}

	//endregion

	//region Submission

	private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Search and Done editor actions submit; other actions are ignored.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
			// Check if text is valid
			String text = editText.getText().toString();
			// Text over the limit is not submitted; its error is already showing from the text
			// watcher.
			if (this.isWithinLength(text)) {
				this.submit(text);
			}
		}
		// Returning false leaves the action unconsumed, so the platform's default handling still
		// runs.
		return false;
	}

	/**
	 * Submits the entered text and informs the <code>listener</code> (if not <code>null</code>)
	 */
	protected void submit(String newName) {
		// Listener
		if (listener != null) {
			listener.onSubmitted(newName);
		}

		// Input stays disabled after a submit; nothing in this class enables it again.
		disableInput();
	}

	/**
	 * Disables the input field
	 */
	public void disableInput() {
		editText.clearFocus();
		editText.setEnabled(false);
		AppUtils.hideKeyboardFromView(editText);
	}

	//endregion

	/**
	 * Focuses the edit field and shows keyboard
	 */
	public void getFocus() {
		editText.requestFocus();
		AppUtils.showKeyboard(getContext(), editText);
	}

	public String getValue() {
		return editText.getText().toString();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setMaxLength(int maxLengthInBytes) {
		this.maxLength = maxLengthInBytes;
	}

	public void setValue(String value) {
		editText.setText(value);
	}

	//region Listener

	public interface Listener {
		/**
		 * Called when the user submits a text
		 *
		 * @param text Text in the edit text
		 */
		void onSubmitted(String text);

		/**
		 * Called when the text has been validated.
		 * This might happen more often than <code>onSubmitted</code>
		 *
		 * @param valid Boolean whether the entered text is valid or not
		 */
		void onValidated(boolean valid);
	}

	//endregion
}
