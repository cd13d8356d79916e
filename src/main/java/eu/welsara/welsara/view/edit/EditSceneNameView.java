/*
 * An inline rename panel. It starts hidden with its input disabled. beginEdit copies the label
 * text into the input, fades the panel in, and animates a proxy TextView from the label's size and
 * position to the input's; once that animation ends, the input is enabled and focused. submit runs
 * the proxy back onto the label. Cancel tells a NameEditListener and fades the panel out.
 * setTextView must supply the label before beginEdit: the animations and the enabling of the input
 * happen only when it is set.
 */
package eu.welsara.welsara.view.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view._custom.EditTextView;
import eu.welsara.welsara.view._custom.anchor.TextAnchor;

public class EditSceneNameView extends EditTextView {

    @BindView(R.id.mainContainer)
    View mainContainer;
    @BindView(R.id.animationProxy)
    TextView editTextProxy;
    @BindView(R.id.btn_save)
    Button buttonSave;
    private TextView textView;

    public EditSceneNameView(Context context) {
        super(context);
    }

    public EditSceneNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSceneNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View inflateLayout() {
        return View.inflate(getContext(), R.layout.view_edit_scene_name, this);
    }

    /**
     * This is the vertical distance from the input's centre to the label's centre. For example, a
     * label centred at 300 and an input at 500 give −200, so the proxy starts 200 px higher and
     * slides down to 0.
     */
    private float getOffsetY() {
        if (textView != null) {
            TextAnchor anchorText = new TextAnchor(textView);
            TextAnchor anchorInput = new TextAnchor(editText);

            return anchorText.getCenterY() - anchorInput.getCenterY();
        }
        // Without a label there is no offset.
        return 0f;

    }

    /**
     * This is the label's text size as a multiple of the input's. For example, 32 over 16 gives 2,
     * so the proxy starts at double size and shrinks to 1.
     */
    private float getScale() {
        if (textView != null) {
            TextAnchor anchorText = new TextAnchor(textView);
            TextAnchor anchorInput = new TextAnchor(editText);

            return (anchorText.getTextSize() / anchorInput.getTextSize());
        }
        return 1f;
    }

    public void beginEdit(TextView text) {
        String value = text.getText().toString();

        editText.setText(value);
        // The caret is placed after the last character.
        editText.setSelection(value.length());

        AppUtils.fadeInDefault(mainContainer);

        if (textView != null) {
            editTextProxy.setText(value);
            editTextProxy.setScaleX(getScale());
            editTextProxy.setScaleY(getScale());
            editTextProxy.setTranslationY(getOffsetY());

            // The proxy begins at the label's size and position, set just above, and animates over
            // 250 ms to the input's. BeginAnimationListener then enables the input.
            editTextProxy.animate().scaleX(1f).scaleY(1f).translationY(0f).setDuration(250).setListener(new BeginAnimationListener()).start();
        }
    }

    @Override
    protected void submit(String value) {
        super.submit(value);

        if (textView != null) {
            editTextProxy.setText(value);
            // This is the reverse of beginEdit: the proxy shows the submitted text and moves from
            // the input back to the label.
            editTextProxy.animate().scaleX(getScale()).scaleY(getScale()).translationY(getOffsetY()).setDuration(250).setListener(new SaveAnimationListener()).start();
        }
    }

    @Override
    protected void showValidation(boolean valid) {
        super.showValidation(valid);
        // The save button is available only while the current input is valid.
        buttonSave.setEnabled(valid);
    }

    @Override
    protected void initView() {
        super.initView();
        // override focus logic for this view
        editText.setEnabled(false);

        // The panel starts fully transparent and invisible, so the first fade-in starts from
        // nothing.
        mainContainer.setAlpha(0f);
        mainContainer.setVisibility(INVISIBLE);
    }

    @Override
    public void disableInput() {
        super.disableInput();
        AppUtils.fadeOutDefault(mainContainer);
    }

    @OnClick
    public void onCancel() {
        // The listener hears about the cancel only if it implements NameEditListener.
        if (listener != null && listener instanceof NameEditListener) {
            ((NameEditListener) listener).onRenameCancelled();
        }
        disableInput();
    }

    @OnClick
    public void onSave() {
        // Saving submits the raw input text.
        submit(editText.getText().toString());
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public interface NameEditListener extends EditTextView.Listener {
        void onRenameCancelled();
    }

    private class BeginAnimationListener extends ProxyAnimationListener {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // trigger focus on edit field
            editText.setEnabled(true);
            // The input is enabled only after the entry animation, so focus is not requested while
            // the proxy is still moving.
            getFocus();
        }
    }

    /**
     * This adds nothing to ProxyAnimationListener; only the visibility swap runs when the exit
     * animation ends.
     */
    private class SaveAnimationListener extends ProxyAnimationListener {
    }

    private class ProxyAnimationListener extends AnimatorListenerAdapter {

        /**
         * When the animation ends, the label and the input are shown again and the proxy is
         * hidden.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            textView.setVisibility(VISIBLE);
            editText.setVisibility(VISIBLE);
            editTextProxy.setVisibility(INVISIBLE);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);

            // During the animation, only the proxy is visible, so the text does not appear twice.
            textView.setVisibility(INVISIBLE);
            editText.setVisibility(INVISIBLE);
            editTextProxy.setVisibility(VISIBLE);
        }
    }
}
